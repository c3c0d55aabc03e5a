/*
 * Drives the Contact Us screen of the running app through Robolectric and checks the CONTACT
 * objects saved on the Parse backend. Each test opens the side menu, then Settings and then its
 * first row. It types a message made unique with System.nanoTime, so a query on ContactText finds
 * only that row, and presses Send in the action bar. The cases are a signed-in sender, a guest,
 * pressing back while the save runs, and a failed save forced by routing every connection through
 * an unreachable proxy.
 */
package com.eldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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

import com.eldarex.dialogs.OneButtonDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

public class SettingsTest extends AppTest {

    @Test
    public void contactUsSavesTheMessageOfTheUserAndGoesBackToSettings() throws Exception {
        ActivityMain a = launch();
        // Signs in first so the saved message can be tied to a user.
        a.findViewById(R.id.login_button).performClick();
        a.findViewById(R.id.login_facebook_button).performClick();
        // The login has finished once the latest dialog is closed and FragmentFeed's instance
        // fills the container.
        waitFor("the user's feed", () -> !ShadowDialog.getLatestDialog().isShowing()
                && a.getSupportFragmentManager().findFragmentById(R.id.container) == FragmentFeed.getInstance());

        // The left action-bar icon opens the side menu, whose settings entry leads to the Settings
        // list.
        a.findViewById(R.id.action_bar_left_icon).performClick();
        idle(1000);
        a.findViewById(R.id.settings_layout).performClick();
        idle(1000);
        assertEquals("Settings", title(a));
        ListView settings = (ListView) a.findViewById(R.id.settings_listView);
        assertEquals("Contact Us", text(settings.getChildAt(0), R.id.setting_title));
        // Contact Us is the first row of the settings list.
        settings.performItemClick(settings.getChildAt(0), 0, 0);
        idle(500);
        assertEquals("Contact Us", title(a));

        TextView send = (TextView) a.findViewById(R.id.action_bar_next);
        EditText message = (EditText) a.findViewById(R.id.et_contact_us);
        assertEquals("Send", send.getText().toString());
        // performClick returns true only if a click listener ran. False here shows that Send
        // doesn't react while the message is empty.
        assertFalse(send.performClick());
        // Typing and then clearing checks that Send goes back to not reacting once the text is
        // empty again.
        message.setText("x");
        message.setText("");
        assertFalse(send.performClick());

        // nanoTime makes the text unique, so the CONTACT query below matches this run's message
        // alone.
        String text = "Please add events in Haifa " + System.nanoTime();
        message.setText(text);
        assertTrue(send.performClick());
        // Success means the Contact Us field is gone and the settings list is back.
        waitFor("back to Settings", () -> a.findViewById(R.id.et_contact_us) == null && a.findViewById(R.id.settings_listView) != null);
        assertEquals("Settings", title(a));
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        assertEquals("Thank you for your Feedback", text(thanks.getWindow().getDecorView(), R.id.tv_message));

        // Reads the saved row back from the server. ParseQuery.getFirst throws if nothing matches.
        ParseObject contact = ParseQuery.getQuery("CONTACT").whereEqualTo("ContactText", text).getFirst();
        // A signed-in sender's message carries a pointer to that user in ContactUser.
        assertEquals(ParseUser.getCurrentUser().getObjectId(), contact.getParseUser("ContactUser").getObjectId());
    }

    @Test
    public void aGuestsMessageIsSavedWithoutAUser() throws Exception {
        String text = "A guest asks about Haifa " + System.nanoTime();
        // No login happens on this path, so the message is sent as a guest.
        ActivityMain a = contactUs(text);
        assertTrue(a.findViewById(R.id.action_bar_next).performClick());
        waitFor("back to Settings", () -> a.findViewById(R.id.et_contact_us) == null && a.findViewById(R.id.settings_listView) != null);
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        assertEquals("Thank you for your Feedback", text(thanks.getWindow().getDecorView(), R.id.tv_message));
        ParseObject contact = ParseQuery.getQuery("CONTACT").whereEqualTo("ContactText", text).getFirst();
        // A guest's message has no ContactUser at all.
        assertNull(contact.get("ContactUser"));
    }

    /** A guest's Contact Us screen with the text typed. */
    private static ActivityMain contactUs(String text) {
        // Follows the same menu path as the signed-in test but without logging in. It returns with
        // the text typed and not yet sent.
        ActivityMain a = launch();
        a.findViewById(R.id.action_bar_left_icon).performClick();
        idle(1000);
        a.findViewById(R.id.settings_layout).performClick();
        idle(1000);
        ListView settings = (ListView) a.findViewById(R.id.settings_listView);
        settings.performItemClick(settings.getChildAt(0), 0, 0);
        idle(500);
        ((EditText) a.findViewById(R.id.et_contact_us)).setText(text);
        return a;
    }

    @Test
    public void backWhileSendingLeavesSettingsAndTheMessageSaved() throws Exception {
        String text = "Back while sending " + System.nanoTime();
        ActivityMain a = contactUs(text);
        a.findViewById(R.id.action_bar_next).performClick();
        // Back is pressed right after Send, while the save is still running. The test expects the
        // save to complete and the thank-you to show anyway.
        a.onBackPressed(); // what back on the wait dialog does
        // A count of exactly 1 shows the message was saved once even though the user left.
        waitFor("the message", () -> ParseQuery.getQuery("CONTACT").whereEqualTo("ContactText", text).count() == 1);
        // Gives the UI two seconds to settle before Settings and the thank-you dialog are checked.
        idle(2000);
        assertEquals("Settings", title(a));
        assertEquals("Thank you for your Feedback", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_message));
    }

    @Test
    public void aMessageThatWasNotSentIsNotThankedForAndStaysOnScreen() throws Exception {
        ActivityMain a = contactUs("Not sent " + System.nanoTime());
        // The default selector is kept and restored in finally, because ProxySelector is global to
        // the JVM and later tests need a working network.
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() { // the network is down
            public List<Proxy> select(URI uri) {
                // Every URI is routed to an HTTP proxy on a local port, so no request reaches the
                // server and the save fails.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }
            // Connection failures are ignored here, so the app only sees its own request fail.
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            a.findViewById(R.id.action_bar_next).performClick();
            // Polls for up to 60 seconds, idling the looper and sleeping 50 ms each round, until
            // the latest dialog is a OneButtonDialog.
            for (long end = System.currentTimeMillis() + 60000; !(ShadowDialog.getLatestDialog() instanceof OneButtonDialog)
                    && System.currentTimeMillis() < end; Thread.sleep(50)) {
                idle(100);
            }
        } finally {
            ProxySelector.setDefault(direct);
        }
        // The dialog that showed isn't the thank-you. The screen stays on Contact Us with the
        // typed text still in the field.
        assertNotEquals("Thank you for your Feedback", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_message));
        assertEquals("Contact Us", title(a));
        assertTrue(text(a.getWindow().getDecorView(), R.id.et_contact_us).startsWith("Not sent "));
    }
}
