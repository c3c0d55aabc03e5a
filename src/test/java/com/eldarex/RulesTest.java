/*
 * Checks, without a server, the rules behind feed rows, event ending, sorting, order timing and
 * the payment sum. Events are built in memory with start times relative to now and wrapped in a
 * FeedAdapter. The adapter's listener is a dynamic proxy that answers only the attending list.
 * Every row is bound through getView, which leaves each event's status and isEnable set, and the
 * tests then read those fields and the one visible status layout. The other tests call
 * Utils.checkIfEnded, Collections.sort and the Order and Zooz constructors directly; the Zooz test
 * first needs an anonymous Parse login.
 */
package com.eldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.eldarex.activities.R;
import com.eldarex.adapters.FeedAdapter;
import com.eldarex.data_holders.Event;
import com.eldarex.data_holders.Order;
import com.eldarex.data_holders.Zooz;
import com.eldarex.fragments.MainFragmentListener;
import com.eldarex.holders.FeedHolder;
import com.eldarex.utils.Utils;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;

import bolts.Task;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The rules the feed, the event page and the payment rest on. */
public class RulesTest extends AppTest {

    /**
     * Durations in milliseconds: 60,000 per minute, 3,600,000 per hour and 86,400,000 per day.
     * Negative multiples put an event's start in the past.
     */
    private static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    /**
     * Builds an event that starts startsInMillis from now, or in the past if negative. Its name
     * equals its id and its price is fixed at 50 in ILS, so every price text the tests expect
     * reads "50 ₪".
     */
    private static Event event(String id, long startsInMillis, String type) {
        Event e = new Event();
        e.id = id;
        e.eventName = id;
        e.eventDate = new Date(System.currentTimeMillis() + startsInMillis);
        e.type = type;
        e.eventAmountPerParticipant = "50";
        e.eventCurrencySymbol = "₪";
        e.eventCurrencyShor = "ILS";
        return e;
    }

    /** A feed adapter over the events, in the given mode, for a user attending the given ones. */
    private static FeedAdapter adapter(String mode, List<Event> events, Event... attending) {
        // The varargs are wrapped in an ArrayList, and the proxy hands back that same list on
        // every getAttendingEventsList call.
        final ArrayList<Event> attendingList = new ArrayList<>(Arrays.asList(attending));
        // Every other listener method gets null from the proxy. Per java.lang.reflect.Proxy, null
        // returned for a primitive return type throws, so only methods returning objects or void
        // can be answered this way.
        MainFragmentListener listener = (MainFragmentListener) Proxy.newProxyInstance(RulesTest.class.getClassLoader(),
                new Class<?>[] {MainFragmentListener.class},
                (proxy, method, args) -> method.getName().equals("getAttendingEventsList") ? attendingList : null);
        // A real Activity from Robolectric serves as the adapter's context. The events are copied
        // into a new list before they are handed over.
        return new FeedAdapter(Robolectric.setupActivity(Activity.class), new ArrayList<>(events), mode, listener, null);
    }

    /** Binds every row, as the list does when it shows them. */
    private static List<View> rows(FeedAdapter adapter) {
        // getView is given a ListView on the adapter's own context as the parent each row is
        // inflated for.
        ListView parent = new ListView(adapter.getContext());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // convertView is null on every call, so each row is inflated and bound afresh. That
            // binding is what sets the status and isEnable the tests read.
            rows.add(adapter.getView(i, null, parent));
            // The adapter's isEnabled for each position must agree with the isEnable flag that
            // binding left on the event.
            assertEquals(adapter.getItem(i).isEnable, adapter.isEnabled(i));
        }
        return rows;
    }

    /** The tag of the one status layout the row shows. */
    private static String shownStatus(View row) {
        String shown = null;
        // Walks the row's status layouts from its FeedHolder tag. The assertion fails if two are
        // visible, and null is returned if none is.
        for (View status : ((FeedHolder) row.getTag()).statuses) {
            if (status.getVisibility() == View.VISIBLE) {
                assertEquals("one status layout only", null, shown);
                shown = (String) status.getTag();
            }
        }
        return shown;
    }

    @Test
    public void feedRowStatusFollowsTheStartTimeAndTheUsersBookings() {
        // Start times are a day ahead and 30 minutes ahead here. The next lines add 90 minutes
        // ago, 3 hours ago and 25 hours ago, and last a group event a day ahead.
        Event valid = event("valid", DAY, "Event_Gathering"), soon = event("soon", 30 * MINUTE, "Event_Gathering");
        Event started = event("started", -90 * MINUTE, "Event_Gathering"), ended = event("ended", -3 * HOUR, "Event_Gathering");
        Event endedYesterday = event("yesterday", -25 * HOUR, "Event_Gathering"), in = event("in", DAY, "Event_Group");
        // Only in is passed as attending, so it alone can get the youAreIn status.
        List<View> rows = rows(adapter("MODE_MAIN_FEED", Arrays.asList(valid, soon, started, ended, endedYesterday, in), in));

        assertEquals("valid", valid.status);
        assertEquals("valid", shownStatus(rows.get(0)));
        assertEquals("RSVP", text(rows.get(0), R.id.event_rsvp_text));
        assertEquals("50 ₪", text(rows.get(0), R.id.regular_event_price_textView));
        // An event starting in 30 minutes is still "valid".
        assertEquals("valid", soon.status);
        // An event 90 minutes past its start is started, and one 3 hours past it is ended. This
        // fits the two-hour rule tested below.
        assertEquals("started", started.status);
        assertEquals("started", shownStatus(rows.get(2)));
        // A started row shows its price in price_textView, not in the regular_event_price_textView
        // the valid row uses.
        assertEquals("50 ₪", text(rows.get(2), R.id.price_textView));
        assertEquals("ended", ended.status);
        assertEquals("ended", shownStatus(rows.get(3)));
        assertEquals("ended", endedYesterday.status);
        // A booked event counts down like a valid one, with "You're in!" in place of the price.
        assertEquals("youAreIn", in.status);
        assertEquals("valid", shownStatus(rows.get(5)));
        assertEquals("You're in!", text(rows.get(5), R.id.event_rsvp_text));
        assertEquals(View.GONE, rows.get(5).findViewById(R.id.regular_event_price_textView).getVisibility());
    }

    @Test
    public void feedRowIsClickableUnlessSoldOutEndedOrAStartedEventThatIsNotALiveVideo() {
        Event valid = event("valid", DAY, "Event_Gathering"), in = event("in", DAY, "Event_Gathering");
        // started and live both began 30 minutes ago and differ only in type, which alone decides
        // whether the row can be clicked.
        Event started = event("started", -30 * MINUTE, "Event_Gathering"), live = event("live", -30 * MINUTE, "Event_Live_Video");
        Event ended = event("ended", -3 * HOUR, "Event_Gathering"), soldOut = event("soldOut", DAY, "Event_Gathering");
        FeedAdapter adapter = adapter("MODE_MAIN_FEED", Arrays.asList(valid, in, started, live, ended, soldOut), in);
        List<View> rows = rows(adapter);
        assertTrue(valid.isEnable);
        assertTrue(in.isEnable);
        assertFalse(started.isEnable);
        assertTrue("a live video on air can be joined", live.isEnable);
        assertFalse(ended.isEnable);

        // No time makes a status "soldOut": the status set on the event is shown when its countdown ends.
        soldOut.status = "soldOut";
        // The row's own FeedHolder, taken from its tag, is passed in, and the test expects that
        // row to switch to the soldOut layout.
        adapter.onTimeEnd((FeedHolder) rows.get(5).getTag(), soldOut);
        assertFalse(soldOut.isEnable);
        assertEquals("soldOut", shownStatus(rows.get(5)));

        // In My events every row opens, whatever its status.
        Event myEnded = event("myEnded", -3 * HOUR, "Event_Gathering"), myStarted = event("myStarted", -30 * MINUTE, "Event_Group");
        // No attending events are given here, yet both past rows are still enabled.
        rows(adapter("MODE_MY_EVENTS", Arrays.asList(myEnded, myStarted)));
        assertTrue(myEnded.isEnable && "ended".equals(myEnded.status));
        assertTrue(myStarted.isEnable && "started".equals(myStarted.status));
    }

    @Test
    public void aStartedEventWithNoTypeIsADisabledRow() {
        // A null type on a started event gives a disabled row, the same as a started event that
        // isn't a live video.
        Event untyped = event("untyped", -30 * MINUTE, null);
        rows(adapter("MODE_MAIN_FEED", Arrays.asList(untyped)));
        assertFalse(untyped.isEnable);
    }

    @Test
    public void anEventHasEndedTwoHoursAfterItsStart() {
        // Starts are one hour ahead, 90 minutes ago, 3 hours ago and 7 days ago. Only the last two
        // are more than two hours past their start.
        Event future = event("future", HOUR, null), justStarted = event("justStarted", -90 * MINUTE, null);
        Event ended = event("ended", -3 * HOUR, null), lastWeek = event("lastWeek", -7 * DAY, null);
        for (Event e : Arrays.asList(future, justStarted, ended, lastWeek)) {
            // checkIfEnded sets each event's ended flag from its date and the current time.
            Utils.checkIfEnded(e);
        }
        assertFalse(future.ended);
        assertFalse(justStarted.ended);
        assertTrue(ended.ended);
        assertTrue(lastWeek.ended);
    }

    @Test
    public void eventsSortUpcomingSoonestFirstThenEndedNewestFirst() {
        Event later = event("later", 3 * DAY, null), sooner = event("sooner", DAY, null);
        Event endedLongAgo = event("endedLongAgo", -5 * DAY, null), endedRecently = event("endedRecently", -DAY, null);
        // The ended flag is set by hand, as checkIfEnded would set it for these dates, because the
        // expected order groups events by it.
        endedLongAgo.ended = endedRecently.ended = true;
        List<Event> events = new ArrayList<>(Arrays.asList(endedLongAgo, later, endedRecently, sooner));
        // Event's natural order puts upcoming events by ascending date first. Ended ones follow by
        // descending date: sooner(+1d), later(+3d), endedRecently(-1d), endedLongAgo(-5d).
        Collections.sort(events);
        List<String> ids = new ArrayList<>();
        for (Event e : events) {
            ids.add(e.id);
        }
        assertEquals(Arrays.asList("sooner", "later", "endedRecently", "endedLongAgo"), ids);
    }

    @Test
    public void anOrderIsTimedAtNineTheMorningAfterTheEventAcrossAMonthEnd() {
        Event event = event("order", 0, null);
        Calendar c = Calendar.getInstance();
        // An evening start on the last day of a month, in the default time zone. The order is
        // expected at 09:00 the next morning, which falls in the next month.
        c.set(2027, Calendar.JANUARY, 31, 20, 30, 0);
        // Calendar.getInstance keeps the current milliseconds, so they are zeroed to make
        // eventDate exact.
        c.set(Calendar.MILLISECOND, 0);
        event.eventDate = c.getTime();
        // Three tickets totalling 150, which matches 50 per participant.
        Order order = new Order(event, 3, 150);
        assertEquals("2027-02-01 09:00:00", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(order.time)));
        // A 09:00 start on the year's last day still moves to 09:00 the next day. That day is in
        // the next year.
        c.set(2027, Calendar.DECEMBER, 31, 9, 0, 0);
        event.eventDate = c.getTime();
        assertEquals("2028-01-01 09:00:00", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(new Order(event, 1, 50).time)));
    }

    @Test
    public void zoozSumIsThePriceTimesTheTickets() {
        // An anonymous login gives a current ParseUser, which the Zooz constructor needs for the
        // payer's name.
        final Task<ParseUser> login = ParseAnonymousUtils.logInInBackground();
        waitFor("a user (Zooz reads the payer's name)", login::isCompleted);
        Event event = event("zooz", DAY, null);
        // Built from an order, the sum is the order's total as a string: "150" for 3 tickets.
        Zooz fromOrder = new Zooz(event, new Order(event, 3, 150));
        assertEquals("150", fromOrder.sum);
        assertEquals("ILS", fromOrder.currency);
        assertEquals(3, fromOrder.ticketsAmount);
        // Built from a ticket count, the sum is price times count: 50 × 1 gives "50".
        assertEquals("50", new Zooz(event, 1).sum);
    }
}
