/*
 * Checks a guest's first launch. The feed shows an introduction row and starts VideoIntroActivity
 * once, which does not restart on returning from the welcome screen. When the clip ends, the video
 * finishes and starts TutorialActivity, and tapping a second video instance starts nothing. The
 * tutorial has three pages and the skip button closes it. The test builds each later activity from
 * the intent the previous one started, so the steps must run in this order.
 */
package com.eldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.VideoView;

import com.eldarex.activities.ActivityMain;
import com.eldarex.activities.R;
import com.eldarex.activities.TutorialActivity;
import com.eldarex.activities.VideoIntroActivity;
import com.eldarex.general.App;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GuestTest extends AppTest {

    @Test
    public void guestSeesTheIntroductionTheIntroVideoOnceThenTheTutorial() {
        // Static flag that lets the intro and tutorial flow run.
        App.showTutorial = true;
        ActivityMain main = launch();
        ListView feed = (ListView) main.findViewById(R.id.feed_listView);
        assertTrue(feed.findViewWithTag("intoduction") != null);

        Intent intro = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoIntroActivity.class.getName(), intro.getComponent().getClassName());
        // back on the feed from the welcome screen: the intro does not play again
        main.findViewById(R.id.login_button).performClick();
        main.onBackPressed();
        idle(500);
        assertNull(shadowOf(main).getNextStartedActivity());

        // the clip ends: the tutorial follows, once
        Activity video = Robolectric.buildActivity(VideoIntroActivity.class, intro).setup().get();
        // The VideoView is the first child of the activity's content view.
        VideoView clip = (VideoView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
        // Calls the completion listener directly, as the end of the clip would.
        shadowOf(clip).getOnCompletionListener().onCompletion(null);
        assertTrue(video.isFinishing());
        Intent tutorial = shadowOf(video).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        Activity again = Robolectric.buildActivity(VideoIntroActivity.class, intro).setup().get();
        ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertNull(shadowOf(again).getNextStartedActivity());

        // three pages, and skip closes it
        Activity pages = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
        // The tutorial's ViewPager adapter must hold exactly three pages.
        assertEquals(3, ((ViewPager) pages.findViewById(R.id.tutorial_activity_viewpager)).getAdapter().getCount());
        pages.findViewById(R.id.skip_btn).performClick();
        assertTrue(pages.isFinishing());
    }
}
