package com.eldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.astuetz.PagerSlidingTabStrip;

import com.eldarex.activities.ActivityMain;
import com.eldarex.activities.R;
import com.eldarex.data_holders.Event;
import com.eldarex.fragments.FragmentEventSummary;
import com.eldarex.fragments.FragmentFeed;
import com.eldarex.fragments.PagerFragmentAll;
import com.eldarex.fragments.PagerFragmentEventsAttending;
import com.eldarex.fragments.PagerFragmentEventsHosting;
import com.eldarex.tasks.GetFullEventObject;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Tests of the My events screen: its All, Attending and Hosting tabs, its search and the screens
 * its rows open.
 */
public class MyEventsTest extends AppTest {

    @Test
    public void hostSeesHostedAndAttendedEventsInTabsSearchesAndOpensThem() throws Exception {
        logIn(launch());
        // The nanoTime suffix makes the names unique to this run, so lookups by name find only the
        // events made here.
        long n = System.nanoTime();
        String hosting = "Hosting " + n, ended = "Hosted ended " + n, attending = "Attending " + n;
        // 86400000 ms is one day: this event starts tomorrow, and the ended one started three days
        // ago.
        hostedEvent(hosting, 86400000L);
        hostedEvent(ended, -3 * 86400000L);
        attend(attending, "580000029");
        // Relaunching makes the app load the new events in its start-up check.
        closeApp();

        ActivityMain app = launch(); // the user opens the app again and goes to My events
        List<String> all = names(openMyEvents(app));
        assertTrue(all + "", all.containsAll(Arrays.asList(hosting, ended, attending)));
        List<String> attendingTab = names(tab(app, 1));
        assertTrue(attendingTab + "", attendingTab.contains(attending) && !attendingTab.contains(hosting));
        List<String> hostingTab = names(tab(app, 2));
        assertTrue(hostingTab + "", hostingTab.containsAll(Arrays.asList(hosting, ended)) && !hostingTab.contains(attending));
        // the user-events callback rebuilds the Hosting list with the hosted events
        PagerFragmentEventsHosting.getInstance().onUserEventsGetComplete();
        assertEquals(hostingTab, names(tab(app, 2)));

        // search (by association) in the All tab
        ListView list = tab(app, 0);
        app.findViewById(R.id.action_bar_right_icon).performClick();
        ((EditText) app.findViewById(R.id.action_bar_search_editText)).setText("Children");
        idle(500);
        List<String> found = names(list);
        assertTrue(found + "", found.contains(attending) && !found.contains(hosting));
        // Clearing the search restores the full lists before rows are tapped by name.
        app.findViewById(R.id.action_bar_cancel).performClick();
        ((EditText) app.findViewById(R.id.action_bar_search_editText)).setText("");
        idle(500);

        // Hosting: an upcoming event opens the editable page, an ended one its summary.
        openRow(tab(app, 2), hosting);
        assertEquals(hosting, title(app));
        assertEquals(View.VISIBLE, app.findViewById(R.id.action_bar_right_icon).getVisibility()); // edit
        back(app);
        openRow(tab(app, 2), ended);
        assertEquals("Event Summary", title(app));
        assertEquals(ended, text(app.getWindow().getDecorView(), R.id.event_title));
        back(app);
        // Attending: the summary.
        openRow(tab(app, 1), attending);
        assertEquals("Event Summary", title(app));
        // Kept so it can be compared with the instance after the app is closed.
        FragmentEventSummary summary = FragmentEventSummary.getInstance();
        assertEquals(attending, text(app.getWindow().getDecorView(), R.id.event_title));
        back(app);
        // All: an attended event opens its page without the edit button.
        openRow(tab(app, 0), attending);
        assertEquals(attending, title(app));
        assertEquals(View.INVISIBLE, app.findViewById(R.id.action_bar_right_icon).getVisibility());
        closeApp(); // the next activity gets a summary of its own, not one holding this one's views
        assertNotSame(summary, FragmentEventSummary.getInstance());
    }

    @Test
    public void aRowTappedAfterASearchOpensThatEvent() throws Exception {
        logIn(launch());
        String hosting = "Hosting " + System.nanoTime(), attending = "Attending " + System.nanoTime();
        hostedEvent(hosting, 86400000L); // listed before the attended one, and not found by the search
        attend(attending, "580000029");
        closeApp();

        ActivityMain app = launch();
        ListView list = openMyEvents(app);
        app.findViewById(R.id.action_bar_right_icon).performClick();
        ((EditText) app.findViewById(R.id.action_bar_search_editText)).setText("Hope");
        idle(500);
        // The position is looked up in the filtered adapter, so the tapped row has to open the
        // event it shows.
        openRow(list, attending);
        assertEquals(attending, title(app));
    }

    @Test
    public void aUserWithNoEventsGetsTheMessageAndItsLinkToTheFeed() {
        ActivityMain app = launch();
        logIn(app);
        // What the start-up check records for a user with no events (the one local account has some).
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("userHaveEvents", false).commit();
        menu(app, R.id.myEvents_layout);
        assertEquals("My Events", title(app));
        assertTrue(app.findViewById(R.id.not_participant_message).isShown());
        assertFalse(app.findViewById(R.id.tabs).isShown());
        app.findViewById(R.id.go_to_event_feed_textView).performClick();
        idle(500);
        assertTrue(FragmentFeed.getInstance().isVisible());
    }

    /** An event of the logged-in user, with an image as every event made by the app has. */
    static ParseObject hostedEvent(String name, long startsInMillis) throws Exception {
        ParseObject event = newEvent(name, startsInMillis);
        // Three bytes: any content will do, as only the file's presence is needed here.
        ParseFile image = new ParseFile("event.jpg", new byte[] {1, 2, 3});
        image.save();
        event.put("eventImage", image);
        event.put("EventUser", ParseUser.getCurrentUser());
        event.save();
        return event;
    }

    /** The system back button. */
    static void back(ActivityMain activity) {
        activity.onBackPressed();
        idle(500);
    }

    /** Opens the side menu with the action bar's menu icon and taps an item in it. */
    static void menu(ActivityMain activity, int item) {
        activity.findViewById(R.id.action_bar_left_icon).performClick();
        idle(500);
        activity.findViewById(item).performClick();
        idle(500);
    }

    /**
     * Once the app's start-up check of the user's hosted and attended events has answered, opens My
     * events from the side menu and returns the All tab's list once it is filled.
     */
    static ListView openMyEvents(ActivityMain activity) {
        // Opening My events before both lists have answered would show incomplete tabs.
        waitFor("the user's events", () -> activity.getHostingEventsList() != null && activity.getAttendingEventsList(null, false) != null);
        menu(activity, R.id.myEvents_layout);
        ListView list = (ListView) PagerFragmentAll.getInstance().getView().findViewById(R.id.events_listView);
        waitFor("my events", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** Taps the row of the named event (scrolling to it first). */
    static void openRow(ListView list, String name) {
        int pos = position(list.getAdapter(), name);
        // Scrolling first makes the row one of the list's children; its child index is its
        // position minus the first visible one.
        list.setSelection(pos);
        idle(500);
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
        idle(500);
    }

    /** Another user's event that the logged-in user has ordered two tickets to. */
    static ParseObject attend(String name, String companyNumber) throws Exception {
        // Two days ahead, so the event is upcoming.
        ParseObject event = newEvent(name, 2 * 86400000L);
        event.put("EventAmutot", ParseQuery.getQuery("AMUTOT").whereEqualTo("company_number", companyNumber).getFirst());
        event.save();
        orderTwoTickets(event);
        return event;
    }

    /** The logged-in user's order of two tickets to the event. */
    static void orderTwoTickets(ParseObject event) throws Exception {
        ParseObject order = new ParseObject("EVENT_USER");
        // The same event goes under both keys; the orders query in ReserveTest matches on "Event".
        order.put("Event", event);
        order.put("EventId", event);
        order.put("User", ParseUser.getCurrentUser());
        // At 40 ₪ a ticket, ReserveTest expects 80 ₪ for these two.
        order.put("NumOfTicketsOrdered", 2);
        order.save();
    }

    /** Taps the tab (0 All, 1 Attending, 2 Hosting) and returns its list once it has rows. */
    static ListView tab(ActivityMain activity, int position) {
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) activity.findViewById(R.id.tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        idle(500);
        Fragment page = position == 0 ? PagerFragmentAll.getInstance()
                : position == 1 ? PagerFragmentEventsAttending.getInstance() : PagerFragmentEventsHosting.getInstance();
        ListView list = (ListView) page.getView().findViewById(R.id.events_listView);
        waitFor("the tab's rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Event) list.getAdapter().getItem(i)).eventName);
        }
        return names;
    }

    static int position(ListAdapter adapter, String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((Event) adapter.getItem(i)).eventName)) {
                return i;
            }
        }
        // A missing row fails the test and names the event, rather than returning an index that
        // taps the wrong row.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void fullEventsLeaveOutRowsWithoutTheirEvent() throws Exception {
        ActivityMain app = launch();
        // One row with a stored event, one with no "Event" key, and one pointing at an EVENT id
        // that does not exist.
        ParseObject row = new ParseObject("EVENT_USER"), noEvent = new ParseObject("EVENT_USER"), deleted = new ParseObject("EVENT_USER");
        row.put("Event", newEvent("Full " + System.nanoTime(), 3600000L));
        deleted.put("Event", ParseObject.createWithoutData("EVENT", "deletedEvent"));
        for (ParseObject missing : new ParseObject[] {noEvent, deleted}) {
            ListView list = new ListView(app);
            // The broken row comes first; a count of one shows it is skipped and the valid row
            // that follows is still listed.
            new GetFullEventObject(Arrays.asList(missing, row), list, app, app).execute().get(10, TimeUnit.SECONDS);
            idle(500);
            assertEquals(1, list.getAdapter().getCount());
        }
    }
}
