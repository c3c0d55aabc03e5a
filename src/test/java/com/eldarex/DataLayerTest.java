/*
 * Exercises Requests' static calls and PermissionsManager's static state, creating rows directly
 * through the Parse SDK. Every name and email carries tag, so feed queries filtered by tag see
 * only this test's events and sign-ups don't collide. Several checks poll static fields or
 * callbacks because those calls answer on other threads. The @After method resets the management
 * mode and the permission level. It leaves COUNTRY, AMUTA_ID and AMUTA_TABLE as the last test set
 * them.
 */
package com.eldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldarex.data.DBHelper;
import com.eldarex.data.Requests;
import com.eldarex.data_holders.Event;
import com.eldarex.data_holders.GetEventsData;
import com.eldarex.data_holders.LastSearch;
import com.eldarex.data_holders.Order;
import com.eldarex.enums.SortType;
import com.eldarex.utils.PermissionsManager;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The data layer's public calls (Requests.*) and the permissions, on the local Parse Server. */
public class DataLayerTest extends AppTest {

    /**
     * nanoTime makes the prefix unique per test instance, and JUnit builds a new instance for each
     * test method.
     */
    private final String tag = "DL" + System.nanoTime();

    @After
    public void leaveManagementMode() {
        // Mode and permission are static, so they are reset after every test to keep later tests
        // from inheriting them.
        PermissionsManager.setManagmentMode(false);
        PermissionsManager.setPermission(PermissionsManager.PERMISSION_NONE);
    }

    /** Signs a new user up (it becomes the current user). */
    private ParseUser signUp(String who) throws Exception {
        ParseUser user = new ParseUser();
        // Username and email both carry the tag, so each run signs up new accounts.
        user.setUsername(tag + who);
        user.setPassword("pw");
        user.setEmail(tag + who + "@example.com");
        user.signUp();
        return user;
    }

    private static ParseObject amuta(String companyNumber) throws Exception {
        return ParseQuery.getQuery("AMUTOT").whereEqualTo("company_number", companyNumber).getFirst();
    }

    /** An upcoming event named tag + name, changed by the given key/value pairs. */
    private ParseObject event(String name, Object... changes) throws Exception {
        // The event is one day ahead. changes holds pairs, a column name at each even index and
        // its value next, as in event(" own", "EventUser", user).
        ParseObject e = newEvent(tag + name, 86400000L);
        for (int i = 0; i < changes.length; i += 2) {
            e.put((String) changes[i], changes[i + 1]);
        }
        e.save();
        return e;
    }

    private static GetEventsData query(String filter, boolean loggedIn, SortType sort) {
        GetEventsData d = new GetEventsData();
        d.countryCode = "IL";
        d.filterText = filter;
        d.isUserLoggedIn = loggedIn;
        d.sortType = sort;
        return d;
    }

    private static List<String> names(List<ParseObject> events) {
        List<String> names = new ArrayList<>();
        for (ParseObject e : events) {
            names.add(e.getString("EventName"));
        }
        return names;
    }

    private List<String> feed(boolean loggedIn) {
        // Filters by tag so only this test's events are listed; first is the event list of the
        // returned pair.
        return names(Requests.getEvents(query(tag, loggedIn, SortType.DEFAULT), false).first);
    }

    @Test
    public void referenceDataAssociationsCurrenciesAndPayments() throws Exception {
        // sortedNames sorts the names, so the check does not depend on the order getAmutot returns
        // them in.
        assertEquals(Arrays.asList("Children's Hope Society", "Good Neighbours Food Bank", "Green Earth Trust"),
                sortedNames(Requests.getAmutot("IL")));
        assertEquals(Arrays.asList("Open Hearts Foundation"), sortedNames(Requests.getAmutot("US")));
        List<String> currencies = new ArrayList<>();
        for (ParseObject c : Requests.getCurrencies()) {
            currencies.add(c.getString("CurencyShort") + c.getString("CurencySymbol"));
        }
        assertTrue(currencies + "", currencies.containsAll(Arrays.asList("ILS₪", "USD$", "EUR€", "GBP£")));
        // The payment lookup takes an association's object id; an id with no row gives null.
        assertEquals("local-zooz-app-key-2", Requests.getZoozObject(amuta("580000029").getObjectId()).getString("appKey"));
        assertNull(Requests.getZoozObject("noSuchAmuta"));
    }

    private static List<String> sortedNames(List<ParseObject> amutot) {
        List<String> names = new ArrayList<>();
        for (ParseObject a : amutot) {
            names.add(a.getString("association_name"));
        }
        java.util.Collections.sort(names);
        return names;
    }

    @Test
    public void anEventsOrdersOwnerParticipantsAndAdmins() throws Exception {
        ParseUser host = signUp("host");
        ParseObject e = new ParseObject("EVENT");
        e.put("EventName", tag + " party");
        e.put("EventDate", new java.util.Date(System.currentTimeMillis() + 86400000L));
        e.put("EventCurrentParticipantsCount", 10);
        e.put("countryCode", tag); // a country of its own, with one admin
        e.put("EventUser", host);
        // postNewEvent returns the saved row's object id, which the checks below read back.
        String id = Requests.postNewEvent(e);
        assertEquals(tag + " party", ParseQuery.getQuery("EVENT").get(id).getString("EventName"));
        ParseUser admin = signUp("admin");
        ParseObject permission = new ParseObject("Permissions");
        permission.put("UserEmail", admin.getEmail());
        permission.put("Type", "Country");
        permission.put("Country", tag);
        permission.save();

        ParseUser guest = signUp("guest");
        Event event = new Event(ParseQuery.getQuery("EVENT").include("EventUser").get(id), 0);
        // The last sign-up is the current user, so the guest orders 3 tickets, taking the
        // participant count from 10 to 7 and adding one EVENT_USER row.
        assertTrue(Requests.order(event, new Order(event, 3, 120)));
        assertEquals(7, ParseQuery.getQuery("EVENT").get(id).getInt("EventCurrentParticipantsCount"));
        List<ParseObject> participants = Requests.getParticipants(id);
        assertEquals(1, participants.size());
        assertEquals(guest.getUsername(), participants.get(0).getParseUser("User").getUsername());
        assertEquals(3, participants.get(0).getInt("NumOfTicketsOrdered"));
        // -1 marks no answer yet. The callback answers asynchronously, so the value is polled
        // until it becomes 3.
        final AtomicInteger tickets = new AtomicInteger(-1);
        Requests.getCurrentUserOrderDetails(event, (ev, amount) -> tickets.set(amount));
        waitFor("the order details", () -> tickets.get() == 3);

        assertEquals(host.getUsername(), ((ParseUser) Requests.getEventOwner(id)).getUsername());
        List<String> admins = new ArrayList<>();
        for (ParseObject a : Requests.getEventAdmins(id)) {
            admins.add(((ParseUser) a).getUsername());
        }
        // Only the admin whose Permissions row names this event's country is returned, and that
        // country is tag, so no other admin qualifies.
        assertEquals(Arrays.asList(admin.getUsername()), admins);
    }

    @Test
    public void eventListsOfAUserAndOfAnAssociation() throws Exception {
        ParseUser user = signUp("user");
        ParseObject hope = amuta("580000029");
        event(" own", "EventUser", user);
        ParseObject goesTo = event(" goes to", "EventAmutot", hope);
        event(" other");
        ParseObject order = new ParseObject("EVENT_USER");
        order.put("Event", goesTo);
        order.put("User", user);
        order.put("NumOfTicketsOrdered", 1);
        order.save();

        // own events first, then the ones the user goes to (their positions kept), then the rest
        android.util.Pair<ArrayList<ParseObject>, ArrayList<Integer>> mine = Requests.getEvents(query(tag, true, SortType.DEFAULT));
        assertEquals(Arrays.asList(tag + " own", tag + " goes to", tag + " other"), names(mine.first));
        // second holds the positions of events the user goes to, here the goes-to event at index
        // 1.
        assertEquals(Arrays.asList(1), mine.second);

        GetEventsData byAmuta = query(null, true, SortType.AMUTA);
        byAmuta.amutaId = hope.getObjectId();
        // The association query includes the event pointing to it and leaves out the one that does
        // not.
        assertTrue(names(Requests.getAllAmutaEvents(byAmuta)).contains(tag + " goes to"));
        assertTrue(!names(Requests.getAllAmutaEvents(byAmuta)).contains(tag + " other"));
        assertTrue(names(Requests.getEvents(byAmuta, false).first).contains(tag + " goes to"));
    }

    @Test
    public void eventsOfAnAssociationInTheEnglishTable() throws Exception {
        ParseObject eng = new ParseObject("AMUTOT_ENG");
        eng.put("association_name", tag + " Friends");
        eng.save();
        ParseObject e = event(" eng", "EventAmutotENG", eng);
        // With EventAmutot removed the event points only to the English table's row, which
        // getAllAmutaEvents must still find by its id.
        e.remove("EventAmutot");
        e.save();
        GetEventsData byAmuta = query(null, true, SortType.AMUTA);
        byAmuta.amutaId = eng.getObjectId();
        assertEquals(Arrays.asList(tag + " eng"), names(Requests.getAllAmutaEvents(byAmuta)));
    }

    @Test
    public void anAdminRowWhoseEmailIsNoUsersIsSkipped() throws Exception {
        ParseUser admin = signUp("admin");
        ParseObject e = event(" admins", "countryCode", tag);
        e.remove("EventAmutot"); // only the country's admins
        e.save();
        // Two admin rows for the country: one email belongs to no user and must be skipped, the
        // other to the signed-up admin.
        for (String email : Arrays.asList(tag + "nobody@example.com", admin.getEmail())) {
            ParseObject p = new ParseObject("Permissions");
            p.put("UserEmail", email);
            p.put("Type", "Country");
            p.put("Country", tag);
            p.save();
        }
        List<ParseObject> admins = Requests.getEventAdmins(e.getObjectId());
        assertEquals(1, admins.size());
        assertEquals(admin.getUsername(), ((ParseUser) admins.get(0)).getUsername());
    }

    @Test
    public void checkUserPermissionsReadsCountryAndAssociationRows() throws Exception {
        ParseObject hope = amuta("580000029");
        // Each row gives an email prefix, a Type, the column to set and its value; Viewer is a
        // type other than Country or Association.
        String[][] rows = {{"country", "Country", "Country", "US"}, {"association", "Association", "AmutaName", "Children's Hope Society"},
                {"viewer", "Viewer", "Country", "IL"}};
        for (String[] row : rows) {
            ParseObject p = new ParseObject("Permissions");
            p.put("UserEmail", tag + row[0] + "@example.com");
            p.put("Type", row[1]);
            p.put(row[2], row[3]);
            p.save();
        }
        // checkUserPermissions answers asynchronously, so the static permission is polled until it
        // changes.
        Requests.checkUserPermissions(userWithEmail(tag + "country@example.com"));
        waitFor("the country permission", () -> PermissionsManager.getPermissions() == PermissionsManager.PERMISSION_COUNTY);
        assertEquals("US", PermissionsManager.COUNTRY);

        Requests.checkUserPermissions(userWithEmail(tag + "association@example.com"));
        waitFor("the association permission", () -> PermissionsManager.getPermissions() == PermissionsManager.PERMISSION_ASSOCIATION
                && hope.getObjectId().equals(PermissionsManager.AMUTA_ID));
        assertEquals("Children's Hope Society", PermissionsManager.AMUTA);
        assertEquals("EventAmutot", PermissionsManager.AMUTA_TABLE);

        // a user without a row keeps the permission; any other type takes it away
        Requests.checkUserPermissions(userWithEmail(tag + "nobody@example.com"));
        // With no row there is no change to wait for, so the test idles three seconds and then
        // checks that the earlier permission stayed.
        idle(3000);
        assertEquals(PermissionsManager.PERMISSION_ASSOCIATION, PermissionsManager.getPermissions());
        Requests.checkUserPermissions(userWithEmail(tag + "viewer@example.com"));
        waitFor("no permission", () -> PermissionsManager.getPermissions() == PermissionsManager.PERMISSION_NONE);
    }

    @Test
    public void aFailedAssociationLookupSetsNothing() throws Exception {
        // the user's session ends elsewhere (a log-out on another device), so the lookup fails
        ParseUser user = signUp("ended");
        // Ending the session on the server leaves the client holding a token that no longer works,
        // so the lookup's next request fails.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/logout").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APP_ID");
        c.setRequestProperty("X-Parse-Master-Key", "local-master-key");
        c.setRequestProperty("X-Parse-Session-Token", user.getSessionToken());
        assertEquals(200, c.getResponseCode());
        // AMUTA_ID is preset to tag; if the failed lookup still wrote a value, the check after the
        // wait would see it.
        PermissionsManager.AMUTA_ID = tag;
        PermissionsManager.findAmutaTableName("Children's Hope Society");
        // Three seconds of idling and short sleeps give the lookup time to fail and post back.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle(100);
        }
        assertEquals(tag, PermissionsManager.AMUTA_ID);
    }

    /**
     * A user that is never saved and carries only an email, which is what the permission rows
     * above are keyed by.
     */
    private static ParseUser userWithEmail(String email) {
        ParseUser user = new ParseUser();
        user.setEmail(email);
        return user;
    }

    @Test
    public void feedQueryForEachPermission() throws Exception {
        ParseObject hope = amuta("580000029");
        event(" IL hope", "EventAmutot", hope);
        event(" IL");
        event(" International", "countryCode", "International");
        event(" US", "countryCode", "US");
        event(" cancelled", "canceledByHost", true);
        // Neither the cancelled event nor the US one is expected in the IL feed; the International
        // event is.
        List<String> all = Arrays.asList(tag + " IL hope", tag + " IL", tag + " International");

        // guest
        assertEquals(all, feed(false));
        // normal user: not their own events
        ParseUser user = signUp("user");
        // A logged-in user's own event is left out, so the list matches the guest's.
        event(" mine", "EventUser", user);
        assertEquals(all, feed(true));
        // management mode: a country user sees their country's events
        PermissionsManager.setManagmentMode(true);
        PermissionsManager.setPermission(PermissionsManager.PERMISSION_COUNTY);
        PermissionsManager.COUNTRY = "IL";
        // With country permission in management mode only IL events show, so the International one
        // drops out.
        assertEquals(Arrays.asList(tag + " IL hope", tag + " IL"), feed(true));
        // an association user sees their association's events
        PermissionsManager.setPermission(PermissionsManager.PERMISSION_ASSOCIATION);
        // AMUTA_TABLE names the event column to filter on, and AMUTA_ID names the association.
        PermissionsManager.AMUTA_TABLE = "EventAmutot";
        PermissionsManager.AMUTA_ID = hope.getObjectId();
        assertEquals(Arrays.asList(tag + " IL hope"), feed(true));
    }

    @Test
    public void recentSearchesKeepTheLastTenNewestFirst() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // An empty store gives null, not an empty list.
        assertNull(db.getLastSearches());
        for (int i = 1; i <= 12; i++) {
            // Twelve searches with latitudes 32.01 to 32.12, added oldest first.
            db.addSearch("Place " + i, 32 + i / 100.0, 34.5);
        }
        List<LastSearch> last = db.getLastSearches();
        assertEquals(10, last.size());
        assertEquals("Place 12", last.get(0).placeName);
        // Newest first: Place 12 at index 0 and Place 3 at index 9, whose latitude is 32 + 3/100 =
        // 32.03. Places 1 and 2 are dropped.
        assertEquals("Place 3", last.get(9).placeName);
        assertEquals(32.03, last.get(9).latitude, 1e-9);
    }
}
