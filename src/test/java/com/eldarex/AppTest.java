package com.eldarex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.eldarex.activities.ActivityMain;
import com.eldarex.activities.R;

import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

/** Base of the app's tests: runs the app the way Android launches it and waits on its background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static because launch is static; closeApp ends it and clears it.
     */
    private static ActivityController<ActivityMain> app;

    /** Ends the test's activity as Android does, so the screens' singletons start afresh next time. */
    @After
    public void closeApp() {
        if (app != null) {
            // what the test set going (server answers) lands while the app is still up
            long end = System.currentTimeMillis() + 2000;
            while (System.currentTimeMillis() < end) {
                idle(100);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            app.pause().stop().destroy();
            app = null;
        }
    }

    /** Launches ActivityMain as the launcher does, on an Israeli SIM, and waits out the splash. */
    public static ActivityMain launch() {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Set before the activity is built, so the SIM country is "il" from the first lifecycle
        // call.
        shadowOf(tm).setSimCountryIso("il");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        app = Robolectric.buildActivity(ActivityMain.class, intent).setup();
        // Looper time, not real time: delayed messages due within three seconds run.
        idle(3000);
        return app.get();
    }

    /**
     * Logs in with Facebook (the local account) and waits until the app has handled it: the
     * profile saved and the user's events loaded, which the app records as userHaveEvents.
     */
    public static void logIn(ActivityMain activity) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        waitFor("the start-up queries", () -> sp.contains("userHaveEvents"));
        // Removed so the next wait sees only the login's write; commit, not apply, finishes the
        // removal before the login begins.
        sp.edit().remove("userHaveEvents").commit();
        activity.loginWithFacebook();
        waitFor("the login", () -> sp.contains("userHaveEvents"));
    }

    /** Lets the main looper run for the given time of the app's clock. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (background work goes on meanwhile). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                idle(100);
                // Real time for background threads, which idle alone does not give.
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            // Rethrown as is so a timeout keeps its message; other exceptions from the condition
            // or the sleep are wrapped.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String title(ActivityMain activity) {
        return text(activity.getWindow().getDecorView(), R.id.action_bar_text_title);
    }

    /** Saves an event the way the app stores one (test data made straight on the server). */
    public static ParseObject newEvent(String name, long startsInMillis) throws Exception {
        // An AMUTOT row with this company_number and a CURENCY row for ILS must exist; getFirst
        // throws otherwise.
        ParseObject amuta = ParseQuery.getQuery("AMUTOT").whereEqualTo("company_number", "580000011").getFirst();
        ParseObject currency = ParseQuery.getQuery("CURENCY").whereEqualTo("CurencyShort", "ILS").getFirst();
        ParseObject event = new ParseObject("EVENT");
        event.put("EventName", name);
        event.put("EventDescription", "About " + name);
        // Relative to now: 3600000 starts in an hour, a negative value gives a past event.
        event.put("EventDate", new Date(System.currentTimeMillis() + startsInMillis));
        event.put("EventAddress", "Dizengoff St 50, Tel Aviv");
        event.put("EventLocationName", "Dizengoff Center");
        event.put("EventGeoLocation", new ParseGeoPoint(32.075, 34.775));
        event.put("EventAmountPerParticipant", "40");
        event.put("EventQuanityOfGuests", 10);
        event.put("EventCurrentParticipantsCount", 10);
        event.put("EventType", "Event_Gathering");
        event.put("EventUserNumOfEvents", 1);
        event.put("countryCode", "IL");
        event.put("canceledByHost", false);
        event.put("eventHideLocation", false);
        event.put("EventAmutot", amuta);
        event.put("EventCurrencyID", currency);
        event.save();
        return event;
    }
}
