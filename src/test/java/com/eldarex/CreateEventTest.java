/*
 * Covers creating events end to end through ActivityMain under Robolectric against a local Parse
 * Server, and supplies the form helpers that ChooseLocationTest imports. fillForm opens a kind of
 * event from the side menu, fills the shared fields and stores the expected start time in the
 * static start. pickPlace, pickAmuta and the language list fill the rest, and create steps through
 * the summary and reads the saved EVENT row back with a Parse query. Because form(a) finds the
 * form by the action bar title, the helpers must run while that title is showing.
 */
package com.eldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.eldarex.activities.ActivityMain;
import com.eldarex.activities.R;
import com.eldarex.adapters.FeedAdapter;
import com.eldarex.data_holders.Event;
import com.eldarex.data_holders.TmpEvent;
import com.eldarex.dialogs.DatePickerFragment;
import com.eldarex.fragments.FragmentCreateNewEvent;
import com.eldarex.fragments.PagerFragmentEventsHosting;
import com.eldarex.tasks.CreateEventTask;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseFile;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

public class CreateEventTest extends AppTest {

    @Test
    public void hostCreatesAGatheringAtAPlaceAndALiveVideoInALanguage() throws Exception {
        ActivityMain a = launch();
        logIn(a);

        String gathering = fillForm(a, R.id.gathering_layout);
        // Next stays disabled until both place and association are set, so it is checked again
        // after the place is added.
        assertFalse("Next with no place and no association", nextEnabled(a));
        pickPlace(a, R.id.create_event_location_layout, "dizengoff");
        assertFalse("Next with no association", nextEnabled(a));
        pickAmuta(a, R.id.create_event_amuta_layout, "580000011");
        ParseObject g = create(a, gathering);
        assertEquals("Event_Gathering", g.getString("EventType"));
        // The stored address and point are those of the first suggestion for the typed text.
        assertEquals("Dizengoff Center, Dizengoff St 50, Tel Aviv-Yafo, Israel", g.getString("EventAddress"));
        assertEquals(32.0753, g.getParseGeoPoint("EventGeoLocation").getLatitude(), 1e-9);
        assertEquals(34.7757, g.getParseGeoPoint("EventGeoLocation").getLongitude(), 1e-9);
        // fillForm set start to the minute, and the saved date must equal it exactly.
        assertEquals(start.getTime(), g.getDate("EventDate"));
        // fillForm pressed plus once in the participants dialog, giving 2, and typed 25 into the
        // price dialog. The price is read back as text while the guest count is read as a number.
        assertEquals(2, g.getInt("EventQuanityOfGuests"));
        assertEquals("25", g.getString("EventAmountPerParticipant"));
        // Pointer columns come back unfetched, so fetchIfNeeded loads the currency and association
        // rows before their fields are read.
        assertEquals("ILS", g.getParseObject("EventCurrencyID").fetchIfNeeded().getString("CurencyShort"));
        assertEquals("580000011", g.getParseObject("EventAmutot").fetchIfNeeded().getString("company_number"));
        // A non-global event is stored under the upper-case country code, unlike the global one in
        // the next test, which gets International.
        assertEquals("IL", g.getString("countryCode"));
        assertEquals(ParseUser.getCurrentUser().getObjectId(), g.getParseUser("EventUser").getObjectId());

        String video = fillForm(a, R.id.liveVideo_layout);
        pickAmuta(a, R.id.create_event_amuta_layout, "580000029");
        assertFalse("Next with no language", nextEnabled(a));
        form(a).findViewById(R.id.create_event_language_layout).performClick();
        ListView languages = (ListView) a.findViewById(R.id.fragment_languages_list);
        // Position 1 is checked to be Hebrew before it is clicked, so a reordered list fails here
        // rather than at the saved language.
        View hebrew = languages.getAdapter().getView(1, null, languages);
        assertEquals("Hebrew", text(hebrew, R.id.languageName));
        languages.performItemClick(hebrew, 1, 1);
        ParseObject v = create(a, video);
        assertEquals("Event_Live_Video", v.getString("EventType"));
        assertEquals("Hebrew", v.getString("EventLang"));
        assertEquals("580000029", v.getParseObject("EventAmutot").fetchIfNeeded().getString("company_number"));
        // The host push is found in the local server's record of pushes by event id, and its
        // stream id must equal the event's video id.
        JSONObject push = hostPush(v.getObjectId());
        assertEquals(v.getString("EventVideoID"), push.getString("streamId"));
        assertEquals("host", push.getString("type"));

        a.findViewById(R.id.myEvents_layout).performClick();
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(2);
        // Pager index 2 is the page whose list is read next; the idle lets that list load before
        // it is read.
        idle(500);
        List<String> hosting = FeedTest.names((FeedAdapter) ((ListView) PagerFragmentEventsHosting.getInstance().getView()
                .findViewById(R.id.events_listView)).getAdapter());
        assertTrue(hosting + "", hosting.contains(gathering) && hosting.contains(video));

        // After logout the guest feed must still list both events, so they are visible without an
        // account.
        a.logOut();
        List<String> guestFeed = feed(a);
        assertTrue(guestFeed + "", guestFeed.contains(gathering) && guestFeed.contains(video));
    }

    @Test
    public void aGlobalEventIsStoredAsInternationalAndShownAbroad_backFromTheFinalStepKeepsTheForm() throws Exception {
        ActivityMain a = launch();
        logIn(a);
        String name = fillForm(a, R.id.oneOnOne_layout);
        form(a).findViewById(R.id.create_event_global).performClick();
        pickPlace(a, R.id.create_event_location_layout, "azrieli");
        pickAmuta(a, R.id.create_event_amuta_layout, "580000037");
        next(a).performClick();
        // The summary text doubles as the assertion message, so a failure shows what the summary
        // actually said.
        assertTrue(text(form(a), R.id.create_event_summary_details), text(form(a), R.id.create_event_summary_details).contains("Global event: Yes"));
        // The left icon goes back from the summary to the form, which must still hold the title
        // and place and keep Next enabled.
        a.findViewById(R.id.action_bar_left_icon).performClick();
        assertTrue(form(a).findViewById(R.id.create_event_form).isShown());
        assertEquals(name, text(form(a), R.id.create_event_title));
        assertEquals("Azrieli Center, Menachem Begin Rd 132, Tel Aviv-Yafo, Israel", text(form(a), R.id.create_event_location));
        assertTrue(nextEnabled(a));

        ParseObject e = create(a, name);
        assertEquals("Event_One_On_One", e.getString("EventType"));
        // Marking the event global stores International instead of the country code, and the
        // chosen association's name is saved in the event row.
        assertEquals("International", e.getString("countryCode"));
        assertEquals("Green Earth Trust", e.getString("eventAmutaName"));

        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Switching the SIM to us before logging out makes the feed load for another country,
        // where the global event must still appear.
        shadowOf(tm).setSimCountryIso("us");
        a.logOut();
        List<String> usFeed = feed(a);
        assertTrue(usFeed + "", usFeed.contains(name));
    }

    @Test
    public void afterAnEditThePlaceAndAssociationScreensReturnToTheCreateForm() throws Exception {
        ActivityMain a = launch();
        logIn(a);
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // what the editable event page's edit icon does
        a.goToEditEvent(new Event(newEvent("Edited " + System.nanoTime(), 1800000L), 0), image, image, image);
        // Picks on the edit form's rows first. The group form below must then still get its own
        // place and association back, not the edit form's.
        pickPlace(a, R.id.edit_event_location_layout, "jaffa");
        pickAmuta(a, R.id.edit_event_amuta_layout, "580000029");
        assertEquals("Edit Event", title(a));
        // Leaves the edit screen before the create form is opened from the side menu.
        a.findViewById(R.id.action_bar_left_icon).performClick();

        fillForm(a, R.id.group_layout);
        pickPlace(a, R.id.create_event_location_layout, "western");
        pickAmuta(a, R.id.create_event_amuta_layout, "580000011");
        assertEquals("New Group event", title(a));
        assertEquals("Western Wall, Old City, Jerusalem, Israel", text(form(a), R.id.create_event_location));
        assertEquals("Good Neighbours Food Bank", text(form(a), R.id.create_event_amuta));
        assertTrue(nextEnabled(a));
    }

    @Test
    public void anEventTheServerDoesNotSaveKeepsTheFinalStep() throws Exception {
        ActivityMain a = launch();
        logIn(a);
        String name = fillForm(a, R.id.group_layout);
        pickPlace(a, R.id.create_event_location_layout, "dizengoff");
        pickAmuta(a, R.id.create_event_amuta_layout, "580000011");
        next(a).performClick();
        // what Create runs, with an event that the server refuses (text in a number column)
        new CreateEventTask(FragmentCreateNewEvent.getInstance(title(a)), new TmpEvent() {
            @Override
            public ParseObject getParseObject(int eventsOpened, String countryCode, ParseFile userImage) {
                ParseObject refused = new ParseObject("EVENT");
                refused.put("EventQuanityOfGuests", "two");
                return refused;
            }
        }, "IL", "").execute();
        // A failure shows a toast, and waiting for its exact text is how the test knows the task
        // has finished.
        waitFor("the answer", () -> "Something went wrong...".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the final step stays on screen, with its Create button and the summary
        // still showing the title.
        assertEquals("Create", next(a).getText().toString());
        assertEquals(name, text(form(a), R.id.create_event_summary_title));
        a.findViewById(R.id.action_bar_left_icon).performClick(); // back to the form, as the other tests expect
    }

    /**
     * When the event fillForm filled starts: half an hour on, to the minute, so it is among the
     * first events of a feed that other tests fill too.
     */
    private static Calendar start;

    /**
     * The action bar's right-hand text button. Its label follows the step: Next, Done, Cancel or
     * Create, as the tests check.
     */
    static TextView next(ActivityMain a) {
        return (TextView) a.findViewById(R.id.action_bar_next);
    }

    /** Next is enabled when it takes clicks (a disabled one has no click listener). */
    static boolean nextEnabled(ActivityMain a) {
        return next(a).hasOnClickListeners();
    }

    /**
     * Looks the form fragment up by the current title, so callers must be on a screen whose title
     * is the form's.
     */
    static View form(ActivityMain a) {
        return FragmentCreateNewEvent.getInstance(title(a)).getView();
    }

    /**
     * Opens the side menu's row and fills the fields every kind has: title, description, date and
     * time (start), 2 participants, 25 in the preset currency. Returns the title.
     */
    static String fillForm(ActivityMain a, int row) {
        // The first click opens the list of kinds; the row id then chooses which kind's form
        // appears and sets the title.
        a.findViewById(R.id.createEvent_layout).performClick();
        a.findViewById(row).performClick();
        final View v = form(a);
        // System.nanoTime makes the name unique, so a query by EventName finds only this event and
        // feed lists can be searched for it.
        String name = title(a) + " " + System.nanoTime();
        ((EditText) v.findViewById(R.id.create_event_title)).setText(name);
        ((EditText) v.findViewById(R.id.create_event_description)).setText("About " + name);
        // DatePickerFragment's dialog can't be shown here: it gets the date as its dialog hands it.
        DatePickerFragment date = new DatePickerFragment();
        date.setDetails(a, (TextView) v.findViewById(R.id.create_event_date), (LinearLayout) v.findViewById(R.id.create_event_date_layout),
                FragmentCreateNewEvent.getInstance(title(a)));
        // Seconds and milliseconds are cleared because the pickers set only the date, hour and
        // minute, and the saved date is later compared to start exactly.
        start = Calendar.getInstance();
        start.add(Calendar.MINUTE, 30);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // onDateSet is called directly with a null picker. Calendar months are zero-based on both
        // sides, so the month passes through unchanged.
        date.onDateSet(null, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        v.findViewById(R.id.create_event_time_layout).performClick();
        // Clicking the time row opens a dialog, taken as the latest one shown.
        Dialog time = ShadowDialog.getLatestDialog();
        ((TimePicker) time.findViewById(R.id.timepicker_dialog_timepicker)).setCurrentHour(start.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) time.findViewById(R.id.timepicker_dialog_timepicker)).setCurrentMinute(start.get(Calendar.MINUTE));
        time.findViewById(R.id.timepicker_dialog_btn_confirm).performClick();
        v.findViewById(R.id.create_event_participants_layout).performClick();
        // One click on plus takes the count from 1 to 2, as the created event's guest count
        // confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rsvp_plus).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rsvp_confirm).performClick();
        // the price row asks again until the currencies are loaded
        waitFor("the price dialog", () -> {
            v.findViewById(R.id.create_event_price_layout).performClick();
            // The dialog must be both present and showing, since an earlier alert could still be
            // the latest one recorded.
            return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
        });
        AlertDialog price = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(price).getView()).getChildAt(0)).setText("25");
        price.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return name;
    }

    /** The row's place screen: types into the action bar's address field, picks the first suggestion, Done. */
    static void pickPlace(ActivityMain a, int row, String typed) {
        a.findViewById(row).performClick();
        pickSuggestion(a, typed);
        next(a).performClick();
    }

    /**
     * Waits until the first suggestion contains the typed text lower-cased, so results for an
     * earlier input are not taken. The typed text must itself be lower case to match.
     */
    static void pickSuggestion(final ActivityMain a, String typed) {
        final AutoCompleteTextView address = (AutoCompleteTextView) a.findViewById(R.id.address_autocomplete);
        address.setText(typed);
        waitFor("suggestions for " + typed, () -> address.getAdapter().getCount() > 0
                && address.getAdapter().getItem(0).toString().toLowerCase().contains(typed));
        address.showDropDown();
        // The short idle lets the drop-down lay out before a row is selected and completed.
        idle(100);
        address.setListSelection(0);
        address.performCompletion();
        // Done replaces Cancel once the chosen place has been looked up and shown.
        waitFor("the place", () -> "Done".equals(next(a).getText().toString()));
    }

    static void pickAmuta(ActivityMain a, int row, String companyNumber) {
        a.findViewById(row).performClick();
        final AbsListView grid = (AbsListView) a.findViewById(R.id.gridView);
        // A count above 2 means at least one association follows the two header positions.
        waitFor("the associations", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 2);
        int i = 2; // after the filter header's row
        // Scans from position 2 until a row's company_number matches the wanted number.
        while (!companyNumber.equals(((ParseObject) grid.getAdapter().getItem(i)).getString("company_number"))) {
            i++;
        }
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
    }

    /** Next to the final step, Create; waits for the feed and the host's events, then reads the event back. */
    static ParseObject create(final ActivityMain a, final String name) throws Exception {
        // The first click goes from the form to the summary, whose button must read Create; the
        // second click saves.
        next(a).performClick();
        assertEquals("Create", next(a).getText().toString());
        next(a).performClick();
        // Creating returns to the feed fragment tagged TAG_FEED; the host's list is then polled
        // until it holds the new name.
        waitFor("the feed", () -> a.getSupportFragmentManager().findFragmentByTag("TAG_FEED") != null
                && a.getSupportFragmentManager().findFragmentByTag("TAG_FEED").isVisible());
        waitFor("the host's events", () -> {
            for (Event e : a.getHostingEventsList()) {
                if (name.equals(e.eventName)) {
                    return true;
                }
            }
            return false;
        });
        // getFirst throws if no row has the name; the unique name from fillForm makes the first
        // match this event.
        return ParseQuery.getQuery("EVENT").whereEqualTo("EventName", name).getFirst();
    }

    private static JSONObject hostPush(String eventId) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:1337/test/pushes").openStream()) {
            // The \A delimiter makes Scanner return the whole response body as one token, which is
            // parsed as a JSON array of pushes.
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            JSONArray pushes = new JSONArray(body);
            for (int i = 0; i < pushes.length(); i++) {
                JSONObject data = pushes.getJSONObject(i).getJSONObject("data");
                // optString gives an empty string for data without eventId, so such pushes are
                // skipped instead of throwing.
                if (eventId.equals(data.optString("eventId"))) {
                    return data;
                }
            }
        }
        throw new AssertionError("no push for " + eventId);
    }

    /** The feed's event names once its new list has loaded (after a logout the list starts empty). */
    private static List<String> feed(ActivityMain a) {
        final ListView list = (ListView) a.findViewById(R.id.feed_listView);
        // The adapter is a header wrapper around a FeedAdapter only once the new list is in place.
        waitFor("the feed", () -> list.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof FeedAdapter);
        return FeedTest.names((FeedAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter());
    }
}
