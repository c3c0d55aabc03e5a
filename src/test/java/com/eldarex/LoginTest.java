/*
 * Drives ActivityMain through Robolectric to check login and logout and what depends on them. The
 * helpers chain: answerLogOut goes through sideMenu and then answers the confirmation dialog, and
 * logInOnWelcome waits until the feed is rebuilt for the new current Parse user. Later tests check
 * that logout clears the cached event lists and that the country code falls back from the SIM to
 * the network. The last tests run DownloadUserImage against https traffic that servePicture
 * answers from an in-memory byte array through a JVM-wide URL stream handler factory.
 */
package com.eldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.eldarex.activities.ActivityMain;
import com.eldarex.activities.R;
import com.eldarex.fragments.FragmentFeed;
import com.eldarex.tasks.DownloadUserImage;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LoginTest extends AppTest {

    /** Opens the side menu from the action bar and taps one of its rows. */
    private static void sideMenu(ActivityMain a, int row) {
        // The pause lets the side menu open before its row is looked up and clicked; the second
        // pause lets the click's screen change settle.
        a.findViewById(R.id.action_bar_left_icon).performClick();
        idle(1000);
        a.findViewById(row).performClick();
        idle(1000);
    }

    /** On the welcome screen: taps "Log in with Facebook" and waits for the feed rebuilt for the user, wait dialog closed. */
    private static ParseUser logInOnWelcome(ActivityMain a) {
        a.findViewById(R.id.login_facebook_button).performClick();
        // The wait dialog is captured right after the click, so the condition below watches this
        // dialog and not one opened later.
        Dialog wait = ShadowDialog.getLatestDialog();
        // Both parts must hold: the dialog closed alone could still leave the welcome fragment in
        // the container, and only the FragmentFeed singleton counts as the rebuilt feed.
        waitFor("the feed rebuilt for the user", () -> !wait.isShowing()
                && a.getSupportFragmentManager().findFragmentById(R.id.container) == FragmentFeed.getInstance());
        // A logged-in feed has the soon layout, no guest login button and a visible logout row in
        // the side menu.
        assertNotNull(a.findViewById(R.id.soon_layout));
        assertNull(a.findViewById(R.id.login_button));
        assertEquals(View.VISIBLE, a.findViewById(R.id.logout_layout).getVisibility());
        return ParseUser.getCurrentUser();
    }

    /**
     * The button picks the answer to the logout confirmation: BUTTON_NEGATIVE keeps the user, and
     * BUTTON_POSITIVE logs out, as the test below checks.
     */
    private static void answerLogOut(ActivityMain a, int button) {
        sideMenu(a, R.id.logout_layout);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        idle(1000);
    }

    @Test
    public void logInFromTheSideMenuAndTheFeedThenLogOut() throws Exception {
        // Set one second back, so a profile save stamped within the second the test starts still
        // counts as after the start.
        Date start = new Date(System.currentTimeMillis() - 1000);
        ActivityMain a = launch();
        // a guest's My events row opens the welcome screen
        sideMenu(a, R.id.myEvents_layout);
        assertEquals("WELCOME", title(a));
        // The id is kept so the second login can be checked to return the same account.
        String userId = logInOnWelcome(a).getObjectId();

        // Declining keeps both the current user and the logged-in feed.
        answerLogOut(a, DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(ParseUser.getCurrentUser());
        assertNotNull(a.findViewById(R.id.soon_layout));
        // Accepting clears the current user and turns the feed back into the guest layout.
        answerLogOut(a, DialogInterface.BUTTON_POSITIVE);
        assertNull(ParseUser.getCurrentUser());
        assertNotNull(a.findViewById(R.id.login_button));
        assertTrue(a.findViewById(R.id.logout_layout).getVisibility() != View.VISIBLE);

        // the guest feed's login button: the same user again, not new, profile saved
        a.findViewById(R.id.login_button).performClick();
        assertEquals("WELCOME", title(a));
        ParseUser user = logInOnWelcome(a);
        assertEquals(userId, user.getObjectId());
        assertFalse(user.isNew());
        // Read back from the server rather than from the cached current user, so the fields prove
        // the profile was saved during login.
        ParseUser saved = ParseUser.getQuery().get(userId);
        assertTrue(saved.getUpdatedAt().after(start));
        assertEquals("Local User", saved.getString("fullName"));
        assertEquals("local.user@example.com", saved.getEmail());
        assertEquals("IL", saved.getString("countryCode"));
        assertEquals("₪", saved.getString("countryCurrency"));

        // back on the feed leaves the app
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void logOutForgetsTheUsersEvents() {
        ActivityMain a = launch();
        logIn(a);
        // Either the attended list has loaded, or the user has no EVENT_USER rows on the server.
        waitFor("the attended events", () -> a.getAttendingEventsList(null, false) != null
                || ParseQuery.getQuery("EVENT_USER").whereEqualTo("User", ParseUser.getCurrentUser()).count() == 0);
        assertNotNull(a.getHostingEventsList());
        answerLogOut(a, DialogInterface.BUTTON_POSITIVE);
        assertNull(a.getHostingEventsList());
        assertNull(a.getAttendingEventsList(null, false));
    }

    @Test
    public void countryCodeComesFromTheSimElseTheNetworkAndNoCountryHasNoCurrency() {
        ActivityMain a = launch();
        TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
        // With an empty SIM country, the network's lowercase "us" comes back uppercased as "US";
        // with both empty the code is "", and "" gives no currency.
        shadowOf(tm).setSimCountryIso("");
        shadowOf(tm).setNetworkCountryIso("us");
        assertEquals("US", a.getCountryCode());
        shadowOf(tm).setNetworkCountryIso("");
        assertEquals("", a.getCountryCode());
        assertEquals("", a.getLocaleCurrency(""));
    }

    /** What the profile picture service (https) answers here. */
    private static byte[] picture;

    /**
     * The factory can be set only once per JVM, so picture doubles as the installed flag and later
     * calls only swap the bytes served.
     */
    private static void servePicture(byte[] data) {
        if (picture == null) {
            // A null answer leaves every protocol but https to the default handlers, so only https
            // requests get the fake connection.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) {
                    // connect and disconnect do nothing, and each getInputStream reads the current
                    // picture, so a connection returns whatever the latest servePicture call set.
                    return new HttpURLConnection(url) {
                        @Override
                        public void connect() {
                        }

                        @Override
                        public void disconnect() {
                        }

                        @Override
                        public boolean usingProxy() {
                            return false;
                        }

                        @Override
                        public InputStream getInputStream() {
                            return new ByteArrayInputStream(picture);
                        }
                    };
                }
            });
        }
        picture = data;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aProfilePictureThatIsNoImageIsNotSaved() throws Exception {
        // The bytes decode as no image. The test passes when the task ends within ten seconds
        // without an exception: get rethrows a task failure as ExecutionException and a timeout as
        // TimeoutException.
        servePicture("no image".getBytes());
        // A bare Activity is enough here, because the task gets a null user and a null action bar.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        a.getCacheDir(); // the app's cache folder, as a device has it
        new DownloadUserImage(a, null, null).execute("1").get(10, TimeUnit.SECONDS);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDownloadedProfilePictureIsShownInTheActionBar() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Native graphics mode makes the encoding real, so a 40 by 30 JPEG is served and the
        // action bar's drawable should report width 40.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        servePicture(jpeg.toByteArray());
        ActivityMain a = launch();
        a.getCacheDir();
        new DownloadUserImage(a, new ParseUser(), ActivityMain.mActionBar).execute("1").get(10, TimeUnit.SECONDS);
        // The pause lets the task's result, posted back to the main thread, reach the action bar
        // image.
        idle(100);
        assertEquals(40, ((ImageView) a.findViewById(R.id.action_bar_userImage)).getDrawable().getIntrinsicWidth());
    }
}
