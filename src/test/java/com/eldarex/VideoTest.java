/*
 * Exercises the live-video flow. Pushes open VideoPlayerActivity as host or guest, the host counts
 * down and broadcasts, and the guests get a push. Leaving the player leads back to the event
 * summary in ActivityMain. Activities are stepped by hand through Robolectric ActivityControllers
 * kept in two static fields. closeActivities tears them down after each test and before each push
 * launch, so their lifecycles move in the order the system would use. Pushes are JSON placed in
 * the com.parse.Data extra. recordedPush reads the pushes the backend stored from a local test
 * endpoint. The last two tests run CountDownTask and ParticipantsCountTask on their own.
 */
package com.eldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.eldarex.activities.ActivityMain;
import com.eldarex.activities.R;
import com.eldarex.activities.VideoPlayerActivity;
import com.eldarex.tasks.CountDownTask;
import com.eldarex.tasks.ParticipantsCountTask;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class VideoTest extends AppTest {

    /**
     * Controllers of the open activities, null when closed. They are static so the static helpers
     * can share them between calls.
     */
    private static ActivityController<ActivityMain> main;
    private static ActivityController<VideoPlayerActivity> player;

    @After
    public void closeAll() {
        closeActivities();
    }

    private static void closeActivities() {
        // The player is closed before ActivityMain, each through pause, stop and destroy. Nulling
        // the fields makes a second call do nothing.
        if (player != null) {
            player.pause().stop().destroy();
            player = null;
        }
        if (main != null) {
            main.pause().stop().destroy();
            main = null;
        }
    }

    /**
     * Opens the app as ParsePushBroadcastReceiver does for a tapped push (as the launcher does for
     * none), and waits out the splash. An open ActivityMain is closed first (FLAG_ACTIVITY_CLEAR_TOP).
     */
    private static ActivityMain launchPush(JSONObject push) {
        closeActivities();
        // A SIM country ISO is set on the shadow TelephonyManager before every start of the app.
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("il");
        // Without a push, the intent is the launcher's main intent.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (push != null) {
            // With a push, the payload goes as a JSON string in the com.parse.Data extra, with
            // NEW_TASK and CLEAR_TOP set.
            intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class)
                    .putExtra("com.parse.Data", push.toString())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        main = Robolectric.buildActivity(ActivityMain.class, intent).setup();
        idle(3000);
        return main.get();
    }

    /** Opens the player the app started (ActivityMain goes to the background meanwhile). */
    private static View openPlayer() {
        // Intents ActivityMain started are taken in order, skipping any that aren't the player. A
        // player intent must be among them, or the loop reaches null and fails.
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        while (!started.getComponent().getClassName().equals(VideoPlayerActivity.class.getName())) {
            started = shadowOf(main.get()).getNextStartedActivity(); // the intro video for guests came later
        }
        // ActivityMain pauses before the player is created and stops after it, the order the
        // system uses when one activity covers another.
        main.pause();
        player = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup();
        main.stop();
        return player.get().findViewById(R.id.videoplayer_frame);
    }

    /** The player closed itself: ActivityMain comes back to the front. */
    private static ActivityMain backToApp() {
        idle(100); // what the click posted runs before the system pauses the finishing player
        assertTrue(player.get().isFinishing());
        // Reverses openPlayer's order: the player pauses, ActivityMain restarts and resumes, and
        // then the player is stopped and destroyed.
        player.pause();
        main.restart().resume();
        player.stop().destroy();
        player = null;
        // Gives ActivityMain a second to settle before the caller checks what it shows.
        idle(1000);
        return main.get();
    }

    private static JSONObject push(ParseObject event, String streamId, String type) throws Exception {
        // Host and guest payloads share this shape. A host push also needs a startDate, which
        // callers add; without one, no player opens.
        return new JSONObject().put("alert", "live").put("uriAndroid", "launchVideoPlayer").put("streamId", streamId)
                .put("name", event.getString("EventName")).put("eventId", event.getObjectId()).put("type", type);
    }

    private static ParseObject liveEvent(String name) throws Exception {
        // A live-video event an hour ahead, made unique by nanoTime and saved before it is
        // returned.
        ParseObject event = newEvent(name + " " + System.nanoTime(), 3600000);
        event.put("EventType", "Event_Live_Video");
        event.save();
        return event;
    }

    private static JSONObject recordedPush(String streamId) throws Exception {
        // Fetches every recorded push from the local test server as one JSON array. The \A
        // delimiter makes Scanner return the whole stream.
        try (InputStream in = new URL("http://127.0.0.1:1337/test/pushes").openStream()) {
            JSONArray pushes = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < pushes.length(); i++) {
                JSONObject data = pushes.getJSONObject(i).optJSONObject("data");
                // Matches on the streamId inside each push's data object, but returns the whole
                // push so callers can read both data and where.
                if (data != null && streamId.equals(data.optString("streamId"))) {
                    return pushes.getJSONObject(i);
                }
            }
        }
        // Stays null until a push with that stream id is recorded, which is what waitFor polls on.
        return null;
    }

    @Test
    public void hostPushCountsDownBroadcastsPushesTheGuestsAndEndsInTheSummary() throws Exception {
        final ParseObject event = liveEvent("Video host");
        ParseUser guest = new ParseUser();
        guest.setUsername("video-guest-" + System.nanoTime());
        guest.setPassword("secret");
        guest.signUp();
        // Logs out after signUp so the app starts without the guest signed in.
        ParseUser.logOut();
        // A one-ticket booking that links the guest to the event, so the host's broadcast should
        // push to this guest.
        ParseObject order = new ParseObject("EVENT_USER");
        order.put("Event", event);
        order.put("EventId", event);
        order.put("User", guest);
        order.put("NumOfTicketsOrdered", 1);
        order.save();
        final String streamId = "host-stream-" + System.nanoTime();

        // The host has the app open when the push comes (a first start here takes longer than the
        // countdown); tapping the push starts ActivityMain afresh.
        launchPush(null);
        // The host push sets the start 20 seconds ahead, so the countdown shows before the
        // broadcast begins.
        launchPush(push(event, streamId, "host").put("startDate", System.currentTimeMillis() + 20000));
        final View screen = openPlayer();
        // The countdown is running once its seconds read something other than 00, and the timer
        // layout stays hidden until the broadcast.
        waitFor("the countdown", () -> !text(screen, R.id.videoCountDownSeconds).equals("00"));
        assertEquals(View.GONE, screen.findViewById(R.id.timerLayout).getVisibility());

        // The timer layout appearing marks the start of the broadcast.
        waitFor("the broadcast", () -> screen.findViewById(R.id.timerLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.haveFunTextView).getVisibility());
        waitFor("the guests' push", () -> recordedPush(streamId) != null);
        JSONObject guestPush = recordedPush(streamId);
        assertEquals("guest", guestPush.getJSONObject("data").getString("type"));
        assertEquals(event.getObjectId(), guestPush.getJSONObject("data").getString("eventId"));
        // The guest push's where query must contain the guest's object id.
        assertTrue(guestPush.getJSONObject("where") + "", guestPush.getJSONObject("where").toString().contains(guest.getObjectId()));
        // The backend's event must be marked as broadcasting.
        waitFor("EventIsBroadcasting", () -> ParseQuery.getQuery("EVENT").get(event.getObjectId()).getBoolean("EventIsBroadcasting"));

        waitFor("the event's name", () -> text(screen, R.id.eventName).equals(event.getString("EventName")));
        // Ending the event shows a "Stopped." toast and closes the player, and ActivityMain then
        // shows this event's summary.
        screen.findViewById(R.id.endEventLayout).performClick();
        ActivityMain app = backToApp();
        assertEquals("Stopped.", ShadowToast.getTextOfLatestToast());
        assertEquals("Event Summary", title(app));
        assertEquals(event.getString("EventName"), text(app.getWindow().getDecorView(), R.id.event_title));
    }

    @Test
    public void theHostsCountdownStopsWithItsScreen() throws Exception {
        ParseObject event = liveEvent("Video countdown");
        // The player is started directly with the host extras and a start an hour away, so its
        // countdown is still running when it is destroyed.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("type", "host")
                .putExtra("name", event.getString("EventName")).putExtra("streamId", "countdown-" + System.nanoTime())
                .putExtra("eventId", event.getObjectId()).putExtra("startDate", System.currentTimeMillis() + 3600000L);
        player = Robolectric.buildActivity(VideoPlayerActivity.class, i).setup();
        TextView seconds = (TextView) player.get().findViewById(R.id.video_countdown_seconds);
        idle(2000);
        player.pause().stop().destroy();
        player = null;
        // The text is overwritten after destroy. A countdown still running would write its seconds
        // back within the 3 seconds idled next.
        seconds.setText("gone");
        idle(3000);
        assertEquals("gone", seconds.getText().toString());
    }

    @Test
    public void guestPushPlaysTheVideoAndBackLeadsToTheSummary() throws Exception {
        final ParseObject event = liveEvent("Video guest");
        // This guest push has no startDate, and the test expects playback without any countdown.
        launchPush(push(event, "guest-stream-" + System.nanoTime(), "guest"));
        final View screen = openPlayer();
        waitFor("playback", () -> screen.findViewById(R.id.haveFunTextView).getVisibility() == View.VISIBLE);
        // Once playback shows, the progress bar is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.videoProgressBar).getVisibility());
        waitFor("the event's name", () -> text(screen, R.id.eventName).equals(event.getString("EventName")));

        // The guest's back button closes the player, and the test expects the same summary the
        // host's end button leads to.
        screen.findViewById(R.id.guestBackBtn).performClick();
        ActivityMain app = backToApp();
        assertEquals("Event Summary", title(app));
        assertEquals(event.getString("EventName"), text(app.getWindow().getDecorView(), R.id.event_title));
    }

    @Test
    public void pushesThatAreNoVideoToStartOpenNoPlayer() throws Exception {
        // A host push without its start date, and a plain message push (the admins' new-guest push).
        JSONObject noStartDate = push(liveEvent("Video no start"), "no-start-" + System.nanoTime(), "host");
        // A host push with no startDate and an alert-only push. Neither may start the player.
        for (JSONObject push : new JSONObject[] {noStartDate, new JSONObject().put("alert", "A new guest joined")}) {
            ActivityMain app = launchPush(push);
            // Drains every intent ActivityMain started, and none may be the player.
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                assertTrue(started + "", !started.getComponent().getClassName().equals(VideoPlayerActivity.class.getName()));
            }
            // The app stays on its main screen title.
            assertEquals("Eldarex", title(app));
        }
    }

    @Test
    public void aHostWhoLeavesBeforeTheStartBroadcastsNothing() throws Exception {
        final ParseObject event = liveEvent("Video left");
        launchPush(null); // a first start takes longer than the countdown
        // The start time is kept so the wait below can run until 8 seconds past it.
        long start = System.currentTimeMillis() + 20000;
        launchPush(push(event, "left-" + System.nanoTime(), "host").put("startDate", start));
        final View screen = openPlayer();
        waitFor("the countdown", () -> !text(screen, R.id.videoCountDownSeconds).equals("00"));
        // Destroying the player during the countdown must keep the broadcast from ever starting.
        player.pause().stop().destroy(); // the host leaves the screen
        player = null;
        // Idles and sleeps until 8 seconds past the start, time enough for a broadcast that wasn't
        // stopped to set EventIsBroadcasting.
        while (System.currentTimeMillis() < start + 8000) {
            idle(100);
            Thread.sleep(20);
        }
        assertFalse(ParseQuery.getQuery("EVENT").get(event.getObjectId()).getBoolean("EventIsBroadcasting"));
    }

    @Test
    public void aCountdownReportsItsEndAtTheDueDateAndThenStops() throws Exception {
        // A one-element array lets the anonymous listener count how many times the end is
        // reported.
        final int[] ends = {0};
        // Due one second from now. The per-tick onCount is ignored.
        new CountDownTask(new Date(System.currentTimeMillis() + 1000), new CountDownTask.OnCountDownListener() {
            @Override
            public void onCount(String days, String hours, String minutes, String seconds) {
            }

            @Override
            public void onCountCompleted() {
                ends[0]++;
            }
        }).start();
        Thread.sleep(1200); // the due date passes
        idle(3000);
        // The count taken after the due date must be above 0 and stay unchanged over five more
        // seconds, so the end is reported and the task then stops.
        int atTheEnd = ends[0];
        idle(5000);
        assertTrue(atTheEnd > 0);
        assertEquals(atTheEnd, ends[0]);
    }

    @Test
    public void participantsCountTasksRunOneAfterAnotherOnOneThreadAndEndWhenStopped() throws Exception {
        // A single worker thread means the second task runs only after the first has ended. If
        // stop didn't end a task, get would time out after 5 seconds.
        ExecutorService thread = Executors.newSingleThreadExecutor();
        for (int i = 0; i < 2; i++) {
            ParticipantsCountTask task = new ParticipantsCountTask("stream-" + i, null);
            // start is called before the task is queued on the worker thread, and stop is called
            // after it has run for 3 seconds.
            task.start();
            task.executeOnExecutor(thread);
            Thread.sleep(3000);
            task.stop();
            task.get(5, TimeUnit.SECONDS);
        }
    }
}
