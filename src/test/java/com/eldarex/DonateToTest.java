/*
 * Tests the association picker grid ("Donate to"). One end-to-end test drives ActivityMain: it
 * filters and taps an association, and checks that the pick lands in the create form, the edit
 * form and then the create form again, in that order. Two unit tests check Amuta's city field and
 * AmutotAdapter's filter on their own. The helpers share the grid's layout: its first two adapter
 * positions are the header row, so associations start at position 2.
 */
package com.eldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;

import com.eldarex.activities.ActivityMain;
import com.eldarex.activities.R;
import com.eldarex.adapters.AmutotAdapter;
import com.eldarex.data_holders.Amuta;
import com.eldarex.data_holders.Event;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DonateToTest extends AppTest {

    /** Waits for the associations grid, types the filter, waits for the grid to show only `only`, taps it. */
    private static List<String> filterAndTap(ActivityMain activity, String filter, String only) {
        final GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // More than two items means at least one association is loaded after the two header
        // positions.
        waitFor("the associations", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 2);
        // Captured before typing, so the caller can check the unfiltered list of the user's
        // country.
        List<String> shown = names(grid);
        ((EditText) activity.findViewById(R.id.et_filter)).setText(filter);
        // The filter runs asynchronously, so this waits until exactly the single expected name
        // remains rather than checking right after setText.
        waitFor("the filter", () -> names(grid).equals(Collections.singletonList(only)));
        idle(2000); // layout and the logo load
        // Position 2 is the first association after the header. getChildAt takes an index among
        // visible children, so the first visible position is subtracted; e.g. with position 0
        // visible, child 2 is tapped.
        grid.performItemClick(grid.getChildAt(2 - grid.getFirstVisiblePosition()), 2, grid.getItemIdAtPosition(2));
        idle(500);
        return shown;
    }

    /** Side menu -> create event -> gathering, then the form's association row. */
    private static void openFromCreateForm(ActivityMain activity) {
        // Order matters: the side menu row opens the create flow, gathering picks the form, and
        // the idle lets the form appear before its association row is tapped.
        activity.findViewById(R.id.createEvent_layout).performClick();
        activity.findViewById(R.id.gathering_layout).performClick();
        idle(500);
        activity.findViewById(R.id.create_event_amuta_layout).performClick();
    }

    /** Names of the associations in the grid's cells (after the header row). */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        // Starts at 2 to skip the header positions; every later item is cast to ParseObject.
        for (int i = 2; i < grid.getAdapter().getCount(); i++) {
            names.add(((ParseObject) grid.getAdapter().getItem(i)).getString("association_name"));
        }
        return names;
    }

    @Test
    public void pickAfterFilterReturnsTheTappedAssociationToCreateAndEditForms() throws Exception {
        ActivityMain activity = launch();
        logIn(activity);

        openFromCreateForm(activity);
        assertEquals("Donate to", title(activity));
        // The returned list is the grid before filtering, used for the country check below.
        List<String> shown = filterAndTap(activity, "Green", "Green Earth Trust");
        // the associations of the user's country (an Israeli SIM), not the American one
        assertTrue(shown + "", shown.containsAll(Arrays.asList("Good Neighbours Food Bank",
                "Children's Hope Society", "Green Earth Trust")) && !shown.contains("Open Hearts Foundation"));
        // After the tap the grid is gone and the create form is back, with the picked name in its
        // association row.
        assertEquals("New Gathering event", title(activity));
        assertEquals("Green Earth Trust", text(activity.getWindow().getDecorView(), R.id.create_event_amuta));

        // edit form of a hosted event: its association row opens the grid in update mode
        ParseObject po = newEvent("Donate edit " + System.nanoTime(), 86400000L);
        // Re-fetched from the server with the association, currency and user pointers included, so
        // the Event built from it has those rows filled.
        po = ParseQuery.getQuery("EVENT").include("EventAmutot").include("EventCurrencyID").include("EventUser").get(po.getObjectId());
        Event event = new Event(po, 0);
        activity.goToEditEvent(event, null, null, null);
        activity.findViewById(R.id.edit_event_amuta_layout).performClick();
        filterAndTap(activity, "Hope", "Children's Hope Society");
        assertEquals("Edit Event", title(activity));
        assertEquals("\"Children's Hope Society\"", text(activity.getWindow().getDecorView(), R.id.edit_event_amuta_name));

        // a new event again: the pick goes to the create form, not to the edited event
        openFromCreateForm(activity);
        filterAndTap(activity, "Good", "Good Neighbours Food Bank");
        assertEquals("Good Neighbours Food Bank", text(activity.getWindow().getDecorView(), R.id.create_event_amuta));
    }

    @Test
    public void anAssociationsCityIsItsCityName() {
        ParseObject a = new ParseObject("AMUTOT");
        a.put("Email", "info@example.com");
        a.put("city_name", "Haifa");
        // Amuta takes its city from the row's city_name field; the Email field only fills in the
        // rest of the row.
        assertEquals("Haifa", new Amuta(a).city_name);
    }

    /** The grid's filter: a case-sensitive part of the name, always over the whole list. */
    @Test
    public void filterMatchesPartOfTheNameCaseSensitiveOverTheWholeList() {
        ArrayList<ParseObject> amutot = new ArrayList<>();
        for (String name : Arrays.asList("Good Neighbours Food Bank", "Children's Hope Society", "Green Earth Trust")) {
            ParseObject a = new ParseObject("AMUTOT");
            a.put("association_name", name);
            amutot.add(a);
        }
        AmutotAdapter adapter = new AmutotAdapter(Robolectric.buildActivity(Activity.class).setup().get(), amutot);
        // Each case is the filter text followed by the names it must show. "hope" shows nothing
        // because matching is case-sensitive. "o" matches two names but not "Green Earth Trust".
        // "Green" after the empty "hope" result, and "" after "o", show that each filter runs over
        // the whole list, not over the previous result.
        String[][] cases = {{"Hope", "Children's Hope Society"}, {"hope"}, {"Green", "Green Earth Trust"}, {"o", "Good Neighbours Food Bank",
                "Children's Hope Society"}, {"", "Good Neighbours Food Bank", "Children's Hope Society", "Green Earth Trust"}};
        for (String[] c : cases) {
            // filter() answers asynchronously, hence the waitFor below instead of an immediate
            // check.
            adapter.getFilter().filter(c[0]);
            // Drops the filter text; for {"hope"} the expected list is empty.
            List<String> expected = Arrays.asList(c).subList(1, c.length);
            waitFor("filter " + c[0], () -> {
                List<String> shown = new ArrayList<>();
                for (int i = 0; i < adapter.getCount(); i++) {
                    shown.add(adapter.getItem(i).getString("association_name"));
                }
                return shown.equals(expected);
            });
        }
    }
}
