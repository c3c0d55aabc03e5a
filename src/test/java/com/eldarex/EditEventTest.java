/*
 * Tests a host's edit of their own event from first tap to saved row. An event is stored on the
 * server, and the app is relaunched and opened on it through My events. The host edits the time,
 * place and association and saves with Done. The test then checks the event page, the share text
 * and the server row, that a second edit left with back saves nothing, and that a guest's feed
 * shows the new values. A second test saves a time edit on a live video that has no geolocation or
 * currency. setTime, pickPlace and pickAssociation drive the time dialog, the place screen and the
 * association grid.
 */
package com.eldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;

import com.eldarex.activities.ActivityMain;
import com.eldarex.activities.R;
import com.eldarex.adapters.FeedAdapter;
import com.eldarex.data_holders.Event;
import com.eldarex.dialogs.TimePickerDialog;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EditEventTest extends AppTest {

    @Test
    public void hostChangesTimePlaceAndAssociationThenBackWithoutDoneChangesNothing() throws Exception {
        ActivityMain activity = launch();
        logIn(activity);
        // The new time is in an hour (so the event is near the top of the feed); the host's global
        // event, with two of its ten seats taken, starts half an hour from it, in the same hour.
        Calendar at = Calendar.getInstance();
        // The new time is one hour ahead with seconds and milliseconds zeroed, so newDate can
        // equal the stored EventDate exactly; the dialog sets only hour and minute.
        at.add(Calendar.HOUR_OF_DAY, 1);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        Date newDate = at.getTime();
        Calendar starts = (Calendar) at.clone();
        // Minute plus 30, modulo 60, keeps the hour. At 14:10 the event starts at 14:40; at 14:50
        // it starts at 14:20, half an hour before the new time.
        starts.set(Calendar.MINUTE, (at.get(Calendar.MINUTE) + 30) % 60);
        String name = "Edit me " + System.nanoTime();
        // The second argument is the start's offset from now in milliseconds.
        ParseObject stored = MyEventsTest.hostedEvent(name, starts.getTimeInMillis() - System.currentTimeMillis());
        // These three values are checked after the edit to show that saving keeps fields the form
        // does not touch.
        stored.put("countryCode", "International");
        stored.put("EventCurrentParticipantsCount", 8);
        stored.save();
        // Closing and relaunching makes the app load the stored event from the server rather than
        // from the state of the first launch.
        closeApp();

        final ActivityMain app = launch(); // the host opens the app again and goes to My events
        View root = app.getWindow().getDecorView();
        MyEventsTest.openRow(MyEventsTest.openMyEvents(app), name);
        assertEquals(name, title(app));
        // On the hosted event's page, the right action-bar icon opens the edit form.
        app.findViewById(R.id.action_bar_right_icon).performClick();
        assertEquals("Edit Event", title(app));

        setTime(app, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        app.findViewById(R.id.edit_event_location_layout).performClick();
        String place = pickPlace(app, "Azrieli");
        app.findViewById(R.id.edit_event_amuta_layout).performClick();
        pickAssociation(app, "580000029");
        assertEquals(place, text(root, R.id.edit_event_place));
        app.findViewById(R.id.action_bar_next).performClick(); // Done
        // Done saves, and the title returning to the event's name marks the editable page as shown
        // again.
        waitFor("the editable page", () -> title(app).equals(name));

        assertEquals(place, text(root, R.id.event_location));
        assertEquals(new SimpleDateFormat("HH:mm").format(newDate), text(root, R.id.event_time));
        assertEquals("\"Children's Hope Society\"", text(root, R.id.amuta_name_textView));
        // the editable page shares the saved event
        root.findViewById(R.id.edit_event_page_share).performClick();
        // The shadow records the started chooser; the share intent itself is its EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(place));
        // Read fresh from the server, so these asserts check what was saved, not what the screen
        // shows.
        ParseObject saved = ParseQuery.getQuery("EVENT").include("EventAmutot").get(stored.getObjectId());
        assertEquals(newDate, saved.getDate("EventDate"));
        assertEquals(place, saved.getString("EventAddress"));
        assertEquals(place, saved.getString("EventLocationName"));
        ParseGeoPoint point = saved.getParseGeoPoint("EventGeoLocation");
        // The point of the first suggestion for "Azrieli", compared within 1e-6 degrees.
        assertEquals(32.0745, point.getLatitude(), 1e-6);
        assertEquals(34.7918, point.getLongitude(), 1e-6);
        assertEquals("580000029", saved.getParseObject("EventAmutot").getString("company_number"));
        assertEquals(8, saved.getInt("EventCurrentParticipantsCount"));
        assertEquals("International", saved.getString("countryCode"));
        assertFalse(saved.getBoolean("canceledByHost"));
        assertFalse(saved.keySet() + "", saved.has("EventImage")); // the image stays under eventImage only

        // Edit again, change the time, leave with back: nothing changes.
        app.findViewById(R.id.action_bar_right_icon).performClick();
        // Changed in the dialog only; back leaves the form without Done, so the screen and the
        // server must keep newDate.
        setTime(app, 8, 5);
        MyEventsTest.back(app);
        assertEquals(name, title(app));
        assertEquals(new SimpleDateFormat("HH:mm").format(newDate), text(root, R.id.event_time));
        assertEquals(newDate, ParseQuery.getQuery("EVENT").get(stored.getObjectId()).getDate("EventDate"));

        // The feed (of a guest: a host's feed leaves out their own events) shows the new values.
        MyEventsTest.back(app); // to My events
        // Logs out through the side menu and confirms the dialog with its positive button, so the
        // feed that follows is a guest's.
        MyEventsTest.menu(app, R.id.logout_layout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        waitFor("the event in the guest feed", () -> FeedTest.names(FeedTest.feed(app)).contains(name));
        FeedAdapter feed = FeedTest.feed(app);
        // The feed item is found by the index of its name in the adapter's order.
        Event inFeed = feed.getItem(FeedTest.names(feed).indexOf(name));
        assertEquals(place, inFeed.address);
        assertEquals("Children's Hope Society", inFeed.amutaName);
        assertEquals(newDate, inFeed.eventDate);
    }

    /** A live video (no place) with no currency pointer: an edit of its time is saved. */
    @Test
    public void liveVideoWithNoCurrencySavesAnEdit() throws Exception {
        logIn(launch());
        String name = "Edit live " + System.nanoTime();
        // 86400000 ms puts the event one day ahead.
        ParseObject stored = MyEventsTest.hostedEvent(name, 86400000L);
        stored.put("EventType", "Event_Live_Video");
        // Removing the geolocation and currency pointer makes this the edge case: an edit must
        // still save with both absent.
        stored.remove("EventGeoLocation");
        stored.remove("EventCurrencyID");
        stored.save();
        closeApp();
        final ActivityMain app = launch();
        MyEventsTest.openRow(MyEventsTest.openMyEvents(app), name);
        app.findViewById(R.id.action_bar_right_icon).performClick();
        setTime(app, 8, 5);
        app.findViewById(R.id.action_bar_next).performClick();
        waitFor("the editable page", () -> title(app).equals(name));
        Date saved = ParseQuery.getQuery("EVENT").get(stored.getObjectId()).getDate("EventDate");
        // setTime(8, 5) must come back from the server as 08:05.
        assertEquals("08:05", new SimpleDateFormat("HH:mm").format(saved));
    }

    /** Picks the time in the edit screen's time dialog. */
    private static void setTime(ActivityMain activity, int hour, int minute) {
        activity.findViewById(R.id.edit_event_time_layout).performClick();
        // The idle lets the dialog open before it is read as the latest dialog.
        idle(300);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's values are set directly, then confirm applies them as a tap would.
        dialog.tPicker.setCurrentHour(hour);
        dialog.tPicker.setCurrentMinute(minute);
        dialog.confirm.performClick();
        idle(300);
    }

    /** Types in the place screen's address box, taps the first suggestion, then Done; returns the place. */
    private static String pickPlace(ActivityMain activity, String typed) {
        AutoCompleteTextView address = (AutoCompleteTextView) activity.findViewById(R.id.address_autocomplete);
        address.setText(typed);
        // Suggestions arrive asynchronously into the box's adapter.
        waitFor("suggestions", () -> address.getAdapter().getCount() > 0);
        String place = address.getAdapter().getItem(0).toString();
        // Calls the box's item listener for position 0 directly, in place of a tap on the dropdown
        // row; the view arguments are null.
        address.getOnItemClickListener().onItemClick(null, null, 0, 0); // the dropdown's tap
        // The action-bar button reading "Done" is taken as the sign that the chosen place's point
        // is ready.
        waitFor("the place's point", () -> "Done".equals(text(activity.getWindow().getDecorView(), R.id.action_bar_next)));
        activity.findViewById(R.id.action_bar_next).performClick();
        idle(300);
        return place;
    }

    /** Taps the association with this company number in the Donate to grid. */
    private static void pickAssociation(ActivityMain activity, String companyNumber) {
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        waitFor("associations", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 2);
        idle(300);
        // Scans every position, header included; null items are skipped by the check below.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ParseObject amuta = (ParseObject) grid.getAdapter().getItem(i);
            if (amuta != null && companyNumber.equals(amuta.getString("company_number"))) {
                // setSelection brings the row into view so getChildAt, indexed from the first
                // visible position, finds its cell.
                grid.setSelection(i);
                idle(300);
                grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
                idle(300);
                return;
            }
        }
        // Reached only when no item carries the company number.
        throw new AssertionError("no association " + companyNumber);
    }
}
