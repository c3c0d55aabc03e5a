package com.eldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.eldarex.activities.ActivityMain;
import com.eldarex.activities.R;
import com.eldarex.adapters.FeedAdapter;
import com.eldarex.fragments.FragmentEventPage;
import com.eldarex.fragments.FragmentFeed;
import com.eldarex.fragments.FragmentLoginWelcome;
import com.eldarex.fragments.MyMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * The event page opened from the feed: its details, map and share, a hidden place, and a lookup
 * that fails or is left before it answers.
 */
public class EventPageTest extends AppTest {

    /**
     * An event (newEvent) hosted by another user, signed up on the server with the given full name;
     * readable by all, as the hosted Parse made users (Parse Server 8 makes them private by default).
     */
    static ParseObject hostedEvent(String name, long startsInMillis, String hostName) throws Exception {
        // nanoTime keeps each username unique across runs. Public read lets the logged-in user
        // read the host's fullName.
        String id = post("users", "{\"username\":\"host-" + System.nanoTime() + "\",\"password\":\"pw\",\"fullName\":\""
                + hostName + "\",\"ACL\":{\"*\":{\"read\":true}}}");
        ParseObject event = newEvent(name, startsInMillis);
        event.put("EventUser", ParseUser.createWithoutData(ParseUser.class, id));
        event.save();
        return event;
    }

    /** Makes a row on the server as another client does (with the master key, as an operator), and returns its id. */
    static String post(String path, String json) throws Exception {
        // The local Parse Server's REST endpoint.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APP_ID");
        c.setRequestProperty("X-Parse-Master-Key", "local-master-key");
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            // The "\\A" delimiter reads the whole response as one token, and the regex keeps only
            // the objectId value. A body with no objectId comes back whole.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next().replaceAll(".*\"objectId\":\"([^\"]+)\".*", "$1");
        }
    }

    /** Waits for the logged-in feed to list the event, then taps its row as a user does. */
    static void tapFeedRow(ActivityMain activity, String name) {
        // The feed list may not exist yet, or may not have its adapter yet.
        waitFor("the feed to list " + name, () -> activity.findViewById(R.id.feed_listView) != null
                && ((ListView) activity.findViewById(R.id.feed_listView)).getAdapter() != null
                && FeedTest.names(FeedTest.feed(activity)).contains(name));
        final ListView list = (ListView) activity.findViewById(R.id.feed_listView);
        FeedAdapter adapter = FeedTest.feed(activity);
        // The feed adapter's index plus the list's header rows gives the ListView position.
        int position = FeedTest.names(adapter).indexOf(name) + list.getHeaderViewsCount();
        // Scrolls the row into view, because getChildAt counts only the visible rows.
        list.setSelection(position);
        idle(500);
        assertTrue("row is clickable", list.getAdapter().isEnabled(position));
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle(500);
    }

    /** Waits for the event page and its participation lookup's answer (RSVP armed, or the "you are in" row). */
    static View eventPage(ActivityMain activity) {
        waitFor("the event page", () -> FragmentEventPage.getInstance().isVisible());
        View page = FragmentEventPage.getInstance().getView();
        // These are the lookup's two outcomes. RSVP gets its listener when the user has not
        // joined, and the order details show when they have.
        waitFor("the participation lookup", () -> page.findViewById(R.id.event_page_rsvp).hasOnClickListeners()
                || page.findViewById(R.id.view_order_details).getVisibility() == View.VISIBLE);
        return page;
    }

    @Test
    public void eventPageShowsDetailsParticipationMapAndShares() throws Exception {
        String name = "Page " + System.nanoTime(), host = "Host " + System.nanoTime();
        // Three hours ahead, so the event is upcoming and listed in the feed.
        hostedEvent(name, 3 * 3600000L, host);
        ActivityMain activity = launch();

        // A guest who taps the row is asked to log in first; the Facebook button logs in.
        tapFeedRow(activity, name);
        waitFor("the welcome screen", () -> FragmentLoginWelcome.getInstance().isVisible());
        FragmentLoginWelcome.getInstance().getView().findViewById(R.id.login_facebook_button).performClick();
        waitFor("logged in", () -> ParseUser.getCurrentUser() != null);

        tapFeedRow(activity, name);
        View page = eventPage(activity);
        assertEquals(name, text(page, R.id.event_title));
        assertEquals(host, text(page, R.id.hostedBy_textView));
        assertEquals("About " + name, text(page, R.id.event_page_description));
        assertEquals("10/10", text(page, R.id.event_page_participants));
        assertEquals("Dizengoff Center", text(page, R.id.event_page_location));
        assertEquals("RSVP for 40 ₪", text(page, R.id.event_page_rsvp));
        assertEquals("\"Good Neighbours Food Bank\"", text(page, R.id.amuta_name));
        assertEquals("not joined yet", View.GONE, page.findViewById(R.id.view_order_details).getVisibility());

        // The location row opens the map on the event's place, with its marker.
        page.findViewById(R.id.event_location_layout).performClick();
        idle(500);
        GoogleMap map = MyMapFragment.getInstance().getMap();
        assertEquals(new LatLng(32.075, 34.775), map.getCameraTarget());
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(32.075, 34.775), map.getMarkers().get(0).getPosition());
        assertEquals(name, title(activity));

        // Back returns to the event page; its share button offers the event as text.
        activity.onBackPressed();
        eventPage(activity);
        // Drains the activities started earlier, so the next one taken is the share chooser.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // activities started before (the guest's intro video)
        }
        activity.findViewById(R.id.action_bar_right_icon).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String shared = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text starts with the name line and ends with the place line and the
        // association line.
        assertTrue(shared, shared.startsWith(name + "\n") && shared.endsWith("\nDizengoff Center\nDonating to Good Neighbours Food Bank"));
    }

    @Test
    public void aHiddenPlaceStaysHiddenOnceTheParticipationLookupAnswers() throws Exception {
        String name = "Hidden " + System.nanoTime();
        ParseObject event = hostedEvent(name, 3 * 3600000L, "Host " + System.nanoTime());
        event.put("eventHideLocation", true);
        event.save();
        ActivityMain activity = launch();
        logIn(activity);
        tapFeedRow(activity, name);
        View page = eventPage(activity); // the lookup answered: not joined
        // Waits a further second, so a late update that rewrote the place would show.
        idle(1000);
        String place = text(page, R.id.event_page_location);
        assertTrue(place, place.endsWith(" km from your location"));
        // performClick returns false when the row has no click listener.
        assertFalse("the row opens no map", page.findViewById(R.id.event_location_layout).performClick());
        assertTrue(FragmentEventPage.getInstance().isVisible());
    }

    @Test
    public void theWaitDialogClosesWhenTheEventIsGoneAndLeavingBeforeTheAnswerIsSafe() throws Exception {
        String gone = "Gone " + System.nanoTime(), joined = "Joined " + System.nanoTime();
        ParseObject removed = hostedEvent(gone, 3 * 3600000L, "Host " + System.nanoTime());
        ParseObject booked = hostedEvent(joined, 3 * 3600000L, "Host " + System.nanoTime());
        ActivityMain activity = launch();
        logIn(activity);
        MyEventsTest.orderTwoTickets(booked);
        // the event is removed from the server after the feed listed it: its lookup fails
        waitFor("the feed", () -> FeedTest.names(FeedTest.feed(activity)).contains(gone));
        // The event is deleted only after the feed has listed it, so its row is still there but
        // its lookup fails.
        removed.delete();
        tapFeedRow(activity, gone);
        eventPage(activity);
        // The latest dialog is the wait dialog the event page opened.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertFalse("the wait dialog is hidden", wait.isShowing());
        activity.onBackPressed();
        idle(500);

        // the user taps a booked event and leaves with back at once, before its lookup answers
        ListView list = (ListView) activity.findViewById(R.id.feed_listView);
        int position = FeedTest.names(FeedTest.feed(activity)).indexOf(joined) + list.getHeaderViewsCount();
        list.setSelection(position);
        idle(500);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        // The tap opened a new wait dialog, and it is showing.
        assertTrue(ShadowDialog.getLatestDialog() != wait && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().onBackPressed();
        // Lets about three seconds pass so the lookup's answer arrives after the user has left.
        // That late answer must not take the user away from the feed.
        for (int i = 0; i < 30; i++) {
            idle(100);
            Thread.sleep(30);
        }
        assertTrue(FragmentFeed.getInstance().isVisible());
    }
}
