/*
 * Tests the event feed and gives other test classes two helpers. feed waits for the feed list and
 * unwraps its FeedAdapter, and names lists the adapter's event names in display order. The tests
 * check soonest-first order, that past events are left out, how far scrolling hides the action
 * bar, the empty-feed message for an association manager with no events, and a row timer's
 * countdown.
 */
package com.eldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldarex.activities.ActivityMain;
import com.eldarex.activities.R;
import com.eldarex.adapters.FeedAdapter;
import com.eldarex.data_holders.Event;
import com.eldarex.holders.FeedHolder;
import com.eldarex.tasks.MyTimerTask;
import com.eldarex.utils.MyActionBar;
import com.eldarex.utils.PermissionsManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedTest extends AppTest {

    static FeedAdapter feed(ActivityMain activity) {
        final ListView list = (ListView) activity.findViewById(R.id.feed_listView);
        // The list has header views, so its adapter is a HeaderViewListAdapter; the wait ends only
        // once it wraps a FeedAdapter.
        waitFor("the feed", () -> list.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof FeedAdapter);
        return (FeedAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static List<String> names(FeedAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getItem(i).eventName);
        }
        return names;
    }

    @Test
    public void startShowsUpcomingEventsFromTheServerSoonestFirst() throws Exception {
        String later = "Feed later " + System.nanoTime(), sooner = "Feed sooner " + System.nanoTime();
        // The later event is stored first, so its place after the sooner one comes from sorting by
        // date, not from insertion order.
        newEvent(later, 4 * 3600000L);
        newEvent(sooner, 3 * 3600000L);
        ActivityMain activity = launch();
        List<String> names = names(feed(activity));
        assertTrue(names + "", names.indexOf(sooner) >= 0 && names.indexOf(sooner) < names.indexOf(later));
        assertEquals("Eldarex", title(activity));
        // the side menu's feed row on the feed keeps the feed
        activity.findViewById(R.id.eventFeed_layout).performClick();
        idle(1000);
        assertTrue(names(feed(activity)).contains(sooner));
    }

    @Test
    public void scrollingHidesTheBarNoFurtherThanItsHeight() {
        ActivityMain a = launch();
        // Hides far more often than any scroll would, to show the top margin stops falling. It
        // must end below 0 and no lower than minus the bar's height minus 1.
        for (int i = 0; i < 1000; i++) {
            a.hide();
        }
        int top = ((ViewGroup.MarginLayoutParams) a.findViewById(R.id.actionBar).getLayoutParams()).topMargin;
        assertTrue(top + " / " + MyActionBar.actionBarHeight, top < 0 && top >= -MyActionBar.actionBarHeight - 1);
    }

    @Test
    public void eventsOfThePastAreNotInTheFeed() throws Exception {
        String past = "Feed past " + System.nanoTime();
        // Three days in the past.
        newEvent(past, -3 * 86400000L);
        List<String> names = names(feed(launch()));
        assertTrue(names + "", !names.contains(past));
    }

    @Test
    public void aUserWhoseFeedIsEmptySeesTheNoEventsMessage() throws Exception {
        SortSearchTest.signedIn();
        // an association's manager, whose association has no events yet
        PermissionsManager.setManagmentMode(true);
        PermissionsManager.setPermission(PermissionsManager.PERMISSION_ASSOCIATION);
        PermissionsManager.AMUTA_TABLE = "EventAmutot";
        PermissionsManager.AMUTA_ID = "noEventsYet";
        try {
            ActivityMain activity = launch();
            assertEquals(0, feed(activity).getCount());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.no_events_msg).getVisibility());
        } finally {
            PermissionsManager.setManagmentMode(false);
            PermissionsManager.setPermission(PermissionsManager.PERMISSION_NONE);
        }
    }

    @Test
    public void aRowTimerShowsTheTimeLeftToItsEvent() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        FeedHolder row = new FeedHolder();
        row.days = new TextView(a);
        row.hours = new TextView(a);
        row.min = new TextView(a);
        row.sec = new TextView(a);
        Event event = new Event();
        // 86400000 + 3600000 + 60000 + 1500 ms. The extra half second keeps the time spent before
        // run() from dropping a unit.
        event.eventDate = new Date(System.currentTimeMillis() + 90061500L); // 1 day 1 h 1 min 1.5 s
        MyTimerTask timer = new MyTimerTask(a);
        timer.setEvent(event);
        timer.setHolder(row);
        // run() is called directly, so the countdown is computed once, synchronously, on this
        // thread.
        timer.run();
        assertEquals("1 1 1", row.days.getText() + " " + row.hours.getText() + " " + row.min.getText());
        assertEquals("valid", event.status);
    }
}
