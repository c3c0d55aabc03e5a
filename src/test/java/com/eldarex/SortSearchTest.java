/*
 * Checks the feed's soon, popular and nearby orders and the action-bar search against a live Parse
 * backend. Two events are saved with a nanoTime tag in their names. One sits at the simulated
 * location and starts later; the other is far away, starts sooner and has a large
 * EventUserNumOfEvents. The app is started once so it records the location, closed, and started
 * again. The feed order is then compared in each mode, and search text narrows it by association
 * name.
 */
package com.eldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.eldarex.activities.ActivityMain;
import com.eldarex.activities.R;
import com.eldarex.adapters.FeedAdapter;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Test;

import java.util.List;

public class SortSearchTest extends AppTest {

    /** A user signed in on an earlier run of the app. */
    static void signedIn() throws ParseException {
        // Logs in a fixed test user. If the login fails, the user is created with signUp, so later
        // runs reuse one account.
        try {
            ParseUser.logIn("feed-sorter", "secret");
        } catch (ParseException e) {
            ParseUser user = new ParseUser();
            user.setUsername("feed-sorter");
            user.setPassword("secret");
            user.signUp();
        }
    }

    private static List<String> sortBy(ActivityMain main, int button) {
        // Keeps the current adapter so the wait can tell when the sort has installed a new one.
        FeedAdapter before = FeedTest.feed(main);
        main.findViewById(button).performClick();
        // The sorted feed is recognised by a new FeedAdapter instance, not by any change in
        // content.
        waitFor("the sorted feed", () -> FeedTest.feed(main) != before);
        return FeedTest.names(FeedTest.feed(main));
    }

    @Test
    public void soonPopularAndNearbySortTheFeedAndSearchFiltersIt() throws Exception {
        String tag = " " + System.nanoTime();
        ParseObject near = newEvent("Near and later" + tag, 4 * 3600000L);
        near.put("EventGeoLocation", new ParseGeoPoint(32.08, 34.78));
        near.save();
        ParseObject far = newEvent("Far, sooner and popular" + tag, 3 * 3600000L);
        far.put("EventGeoLocation", new ParseGeoPoint(40.78, -73.96));
        // Seconds since the epoch, a number that grows from run to run, is stored as the count so
        // this event leads the popular order.
        far.put("EventUserNumOfEvents", (int) (System.currentTimeMillis() / 1000));
        far.save();
        signedIn();
        ActivityMain first = launch();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(32.08);
        here.setLongitude(34.78);
        // Robolectric's shadow LocationManager reports the near event's own coordinates as the
        // device position.
        shadowOf((LocationManager) first.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // the next start of the app sorts by the location it recorded
        closeApp();
        ActivityMain main = launch();

        List<String> soon = FeedTest.names(FeedTest.feed(main));
        assertTrue(soon.indexOf("Far, sooner and popular" + tag) < soon.indexOf("Near and later" + tag));
        List<String> popular = sortBy(main, R.id.popular_layout);
        assertEquals("Far, sooner and popular" + tag, popular.get(0));
        List<String> nearby = sortBy(main, R.id.nearby_layout);
        assertEquals("Near and later" + tag, nearby.get(0));
        // The far event is missing from the nearby list, so nearby filters by distance as well as
        // sorting.
        assertTrue(!nearby.contains("Far, sooner and popular" + tag));

        // search from the action bar matches the association's name
        main.findViewById(R.id.action_bar_right_icon).performClick();
        ((EditText) main.findViewById(R.id.action_bar_search_editText)).setText("Neighbours");
        // The search is expected to match text in each event's amutaName.
        waitFor("the search", () -> FeedTest.feed(main).getItem(0).amutaName.contains("Neighbours"));
        for (int i = 0; i < FeedTest.feed(main).getCount(); i++) {
            assertTrue(FeedTest.feed(main).getItem(i).amutaName.contains("Neighbours"));
        }
        ((EditText) main.findViewById(R.id.action_bar_search_editText)).setText("No such association");
        // A search with no match leaves one item whose viewType is 1 rather than an empty list.
        waitFor("no results", () -> FeedTest.feed(main).getCount() == 1 && FeedTest.feed(main).getItem(0).viewType == 1);
    }
}
