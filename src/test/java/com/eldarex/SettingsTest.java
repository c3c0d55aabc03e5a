package com.eldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldarex.activities.ActivityMain;
import com.eldarex.activities.R;
import com.eldarex.fragments.FragmentFeed;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTest {

    @Test
    public void contactUsSavesTheMessageOfTheUserAndGoesBackToSettings() throws Exception {
        ActivityMain a = launch();
        a.findViewById(R.id.login_button).performClick();
        a.findViewById(R.id.login_facebook_button).performClick();
        waitFor("the user's feed", () -> !ShadowDialog.getLatestDialog().isShowing()
                && a.getSupportFragmentManager().findFragmentById(R.id.container) == FragmentFeed.getInstance());

        a.findViewById(R.id.action_bar_left_icon).performClick();
        idle(1000);
        a.findViewById(R.id.settings_layout).performClick();
        idle(1000);
        assertEquals("Settings", title(a));
        ListView settings = (ListView) a.findViewById(R.id.settings_listView);
        assertEquals("Contact Us", text(settings.getChildAt(0), R.id.setting_title));
        settings.performItemClick(settings.getChildAt(0), 0, 0);
        idle(500);
        assertEquals("Contact Us", title(a));

        TextView send = (TextView) a.findViewById(R.id.action_bar_next);
        EditText message = (EditText) a.findViewById(R.id.et_contact_us);
        assertEquals("Send", send.getText().toString());
        assertFalse(send.performClick());
        message.setText("x");
        message.setText("");
        assertFalse(send.performClick());

        String text = "Please add events in Haifa " + System.nanoTime();
        message.setText(text);
        assertTrue(send.performClick());
        waitFor("back to Settings", () -> a.findViewById(R.id.et_contact_us) == null && a.findViewById(R.id.settings_listView) != null);
        assertEquals("Settings", title(a));
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        assertEquals("Thank you for your Feedback", text(thanks.getWindow().getDecorView(), R.id.tv_message));

        ParseObject contact = ParseQuery.getQuery("CONTACT").whereEqualTo("ContactText", text).getFirst();
        assertEquals(ParseUser.getCurrentUser().getObjectId(), contact.getParseUser("ContactUser").getObjectId());
    }

    @Test
    public void aGuestsMessageIsSavedWithoutAUser() throws Exception {
        ActivityMain a = launch();
        a.findViewById(R.id.action_bar_left_icon).performClick();
        idle(1000);
        a.findViewById(R.id.settings_layout).performClick();
        idle(1000);
        ListView settings = (ListView) a.findViewById(R.id.settings_listView);
        settings.performItemClick(settings.getChildAt(0), 0, 0);
        idle(500);

        String text = "A guest asks about Haifa " + System.nanoTime();
        ((EditText) a.findViewById(R.id.et_contact_us)).setText(text);
        assertTrue(a.findViewById(R.id.action_bar_next).performClick());
        waitFor("back to Settings", () -> a.findViewById(R.id.et_contact_us) == null && a.findViewById(R.id.settings_listView) != null);
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        assertEquals("Thank you for your Feedback", text(thanks.getWindow().getDecorView(), R.id.tv_message));
        ParseObject contact = ParseQuery.getQuery("CONTACT").whereEqualTo("ContactText", text).getFirst();
        assertNull(contact.get("ContactUser"));
    }
}
