/*
 * Drives the create-event form's place screen through the app's UI under Robolectric, reusing the
 * form helpers from CreateEventTest. Each visit opens the screen from the form's location row and
 * picks a place either by typed text or from the recent-searches list. It then checks what the map
 * shows and what the form and the activity's tmpEvent receive. The first test keeps one activity
 * across four visits, so each step depends on the places stored by the earlier ones. The second
 * test closes the activity while a place lookup is still pending.
 */
package com.eldarex;

import static com.eldarex.CreateEventTest.fillForm;
import static com.eldarex.CreateEventTest.form;
import static com.eldarex.CreateEventTest.next;
import static com.eldarex.CreateEventTest.pickSuggestion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.eldarex.activities.ActivityMain;
import com.eldarex.activities.R;
import com.eldarex.fragments.MyMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class ChooseLocationTest extends AppTest {

    /**
     * Full address strings as the place screen produces them; the form's location field and the
     * recent-search rows must equal these texts exactly.
     */
    private static final String BAHAI = "Bahai Gardens, Yefe Nof St 45, Haifa, Israel";
    private static final String JAFFA = "Jaffa Port, Jaffa Port, Tel Aviv-Yafo, Israel";

    @Test
    public void aPlaceFoundByPartOfItsNameOrInRecentSearchesGoesIntoTheForm() throws Exception {
        ActivityMain a = launch();
        logIn(a);
        fillForm(a, R.id.gathering_layout);
        String title = title(a);

        // first visit: no recent searches yet; part of the name finds the place
        openPlaces(a);
        // Before any place has been stored the list has no adapter at all, so the check is for
        // null rather than for a zero count.
        assertNull(recent(a).getAdapter());
        pickSuggestion(a, "gardens");
        assertOnMap(a, new LatLng(32.8143, 34.9867));
        next(a).performClick();
        // Leaving the place screen must restore the form's own title, because form(a) finds the
        // form fragment through the current title.
        assertEquals(title, title(a));
        assertEquals(BAHAI, text(form(a), R.id.create_event_location));
        // The 1e-9 tolerance means the stored point must carry the chosen place's coordinates, not
        // merely lie close to them.
        assertEquals(32.8143, a.tmpEvent.geoPoint.getLatitude(), 1e-9);
        assertEquals(34.9867, a.tmpEvent.geoPoint.getLongitude(), 1e-9);

        // an input that matches nothing empties the suggestions; Cancel leaves the form as it was
        openPlaces(a);
        final AutoCompleteTextView address = (AutoCompleteTextView) a.findViewById(R.id.address_autocomplete);
        address.setText("zzqx");
        waitFor("no suggestions", () -> address.getAdapter().getCount() == 0);
        assertFalse(address.isPopupShowing());
        // With no place chosen the action bar button reads Cancel instead of Done, and clicking it
        // returns without changing the form's location or point.
        assertEquals("Cancel", next(a).getText().toString());
        next(a).performClick();
        assertEquals(BAHAI, text(form(a), R.id.create_event_location));
        assertEquals(32.8143, a.tmpEvent.geoPoint.getLatitude(), 1e-9);

        // a third visit shows the map again
        openPlaces(a);
        pickSuggestion(a, "jaffa");
        assertOnMap(a, new LatLng(32.0535, 34.7508));
        next(a).performClick();
        assertEquals(JAFFA, text(form(a), R.id.create_event_location));

        // next time both are recent searches, newest first, and picking one works as well
        openPlaces(a);
        ListView recent = recent(a);
        assertEquals(2, recent.getAdapter().getCount());
        // Index 0 holds the newest search, so the place picked last comes first and the one picked
        // on the first visit comes second.
        assertEquals(JAFFA, text(recent.getAdapter().getView(0, null, recent), R.id.place_name));
        View bahaiRow = recent.getAdapter().getView(1, null, recent);
        assertEquals(BAHAI, text(bahaiRow, R.id.place_name));
        // Clicking a recent row fills the address field with its name and goes straight to the
        // map, so the button reads Done without any typing.
        recent.performItemClick(bahaiRow, 1, 1);
        assertOnMap(a, new LatLng(32.8143, 34.9867));
        assertEquals(BAHAI, address.getText().toString());
        assertEquals("Done", next(a).getText().toString());
        next(a).performClick();
        assertEquals(BAHAI, text(form(a), R.id.create_event_location));
        assertEquals(34.9867, a.tmpEvent.geoPoint.getLongitude(), 1e-9);
    }

    @Test
    public void aPlaceThatAnswersAfterTheAppClosedIsDropped() throws Exception {
        // launched as launch() does, with the controller kept here, so the app can close without waiting
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("il");
        ActivityController<ActivityMain> app = Robolectric.buildActivity(ActivityMain.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Three seconds of idling let start-up work settle before logging in.
        idle(3000);
        ActivityMain a = app.get();
        logIn(a);
        fillForm(a, R.id.gathering_layout);
        openPlaces(a);
        final AutoCompleteTextView address = (AutoCompleteTextView) a.findViewById(R.id.address_autocomplete);
        address.setText("gardens");
        waitFor("suggestions", () -> address.getAdapter().getCount() > 0);
        address.showDropDown();
        idle(100);
        address.setListSelection(0);
        address.performCompletion(); // the place's lookup starts
        app.pause().stop().destroy(); // and the app closes before it answers
        // About three seconds of alternating main-looper idling and real sleeping give the pending
        // lookup time to answer and post back after the activity is destroyed. There is no
        // assertion, so the test fails only if that late answer throws.
        for (int i = 0; i < 30; i++) {
            idle(100);
            Thread.sleep(30);
        }
    }

    /**
     * Clicks the form's location row. The form is found through the current title, so this works
     * only while the create form is showing.
     */
    private static void openPlaces(ActivityMain a) {
        form(a).findViewById(R.id.create_event_location_layout).performClick();
    }

    private static ListView recent(ActivityMain a) {
        return (ListView) a.findViewById(R.id.lastSearches_ListView);
    }

    /** The map is shown in place of the recent searches, centred on the point with one marker there. */
    private static void assertOnMap(ActivityMain a, LatLng point) {
        MyMapFragment map = (MyMapFragment) a.getSupportFragmentManager().findFragmentByTag("mapFragment");
        assertTrue("the map is shown", map.getView().isShown());
        assertFalse(recent(a).isShown());
        GoogleMap googleMap = map.getMap();
        // Exact LatLng equality means the camera must be centred on the place's own coordinates. A
        // marker left over from an earlier place would make the count two.
        assertEquals(point, googleMap.getCameraTarget());
        assertEquals(1, googleMap.getMarkers().size());
        assertEquals(point, googleMap.getMarkers().get(0).getPosition());
    }
}
