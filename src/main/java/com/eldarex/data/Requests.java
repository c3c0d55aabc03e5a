/*
 * Wraps the Parse backend calls of an events app: it lists upcoming events by sort mode and by the
 * user's management permissions, and it looks up associations, currencies, Zooz rows,
 * participants, owners and admins. It also saves new events and ticket orders. Most methods make
 * blocking Parse calls (find, get, save), so they must run off the main thread.
 * getCurrentUserOrderDetails and checkUserPermissions instead use findInBackground and report
 * through a listener or through static PermissionsManager fields. The DEFAULT branches of
 * getEvents read those fields, so the permission check must finish before management listings are
 * requested. Failures are printed and become null, -1, false or an empty list rather than being
 * thrown.
 */
package com.eldarex.data;

import android.util.Log;
import android.util.Pair;

import com.eldarex.data_holders.GetEventsData;
import com.eldarex.data_holders.Order;
import com.eldarex.enums.SortType;
import com.eldarex.general.App;
import com.eldarex.utils.FilesManager;
import com.eldarex.utils.PermissionsManager;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class Requests{

    private static String TAG = "Requests";

    /**
     * Lists every event of one association, with no date, cancellation or name filter. It first
     * resolves the association id against three tables. It then queries the EventAmutot column and
     * falls back to the EventAmutotENG column. If all three lookups fail, amuta stays null and
     * both queries are built with a null value.
     */
    public static ArrayList<ParseObject> getAllAmutaEvents(GetEventsData getEventsData){

        // Both queries are given the same includes so that the pointed objects come back populated
        // whichever query supplies the result.
        final ParseQuery<ParseObject> q = new ParseQuery<>("EVENT");
        final ParseQuery<ParseObject> qEng = new ParseQuery<>("EVENT");
        initGetEventByAmuta(q);
        initGetEventByAmuta(qEng);

        ParseObject amuta = null;
        ParseQuery<ParseObject> amutaQuery = ParseQuery.getQuery("AMUTOT");
        ArrayList<ParseObject> result = new ArrayList<>();

        // Look the association up in the Hebrew, English and global tables in turn.
        try {
            amuta = amutaQuery.get(getEventsData.amutaId);
        } catch (ParseException e) {
            amutaQuery = ParseQuery.getQuery("AMUTOT_ENG");
            try {
                amuta = amutaQuery.get(getEventsData.amutaId);
            } catch (ParseException e1) {
                amutaQuery = ParseQuery.getQuery("AMUTOT_GLOBAL");
                try {
                    amuta = amutaQuery.get(getEventsData.amutaId);
                } catch (ParseException e2) {
                    e2.printStackTrace();
                }
            }
            // The first failure is printed only after the fallback lookups have run, whichever of
            // them succeeded.
            e.printStackTrace();
        }

        q.whereEqualTo("EventAmutot", amuta);
        qEng.whereEqualTo("EventAmutotENG", amuta);

        // The English-column query is tried when the Hebrew-column query throws or finds nothing.
        try {
            result.addAll(q.find());
        } catch (ParseException e) {
        }
        if (result.isEmpty()) {
            try {
                result.addAll(qEng.find());
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }

        return result;
    }
    
    /**
     * Cancellable variant for background tasks. The Boolean is read as given, and both null and
     * true count as cancelled: either returns two empty lists before any query is sent. The second
     * list of the pair is never filled here.
     */
    public static Pair<ArrayList<ParseObject>, ArrayList<Integer>> getEvents(GetEventsData getEventsData, Boolean isAsyncTaskCancelledRefrence){

        ArrayList<ParseObject> result = new ArrayList<>();

        final ParseQuery<ParseObject> countryCodeQ = new ParseQuery<>("EVENT");
        final ParseQuery<ParseObject> internationalQ = new ParseQuery<>("EVENT");
        internationalQ.whereEqualTo("countryCode", "International");
        countryCodeQ.whereEqualTo("countryCode", getEventsData.countryCode);

        List<ParseQuery<ParseObject>> queries = new ArrayList<>();

        ParseQuery<ParseObject> q;
        // Outside NEAR_BY, events are limited to the caller's country code or to the literal
        // "International" through an OR of two queries. NEAR_BY relies on distance alone, so it
        // starts from an unrestricted query.
        if(getEventsData.sortType != SortType.NEAR_BY){
            queries.add(countryCodeQ);
            queries.add(internationalQ);
            q = ParseQuery.or(queries);
        }else{
            q = new ParseQuery<>("EVENT");
        }

        ArrayList<Integer> userGoToPositions = new ArrayList<>();

        // A logged-in user never sees their own events in this listing; anonymous callers see
        // everyone's.
        if(ParseUser.getCurrentUser() != null){
            q.whereNotEqualTo("EventUser", ParseUser.getCurrentUser());
        }

        // The defaults are added to the combined query, so the date, cancellation and name
        // constraints apply to both OR branches.
        initGetEventQueryDefaults(q, getEventsData.filterText);

        switch (getEventsData.sortType){

            case DEFAULT:

                // A country manager gets only their own country: this equality constraint is added
                // on top of the OR built above.
                if(PermissionsManager.isManagmentMode() && PermissionsManager.getPermissions() == PermissionsManager.PERMISSION_COUNTY){
                    Log.d(TAG, "Country user.");
                    q.whereEqualTo("countryCode", PermissionsManager.COUNTRY);
                    q.orderByAscending("EventDate");
                }else if(PermissionsManager.isManagmentMode() && PermissionsManager.getPermissions() == PermissionsManager.PERMISSION_ASSOCIATION){
                    Log.d(TAG, "Assocication user.");

                    String className = "AMUTOT";
                    if(PermissionsManager.AMUTA_TABLE.equals("EventAmutotENG")){
                        className = "AMUTOT_ENG";
                    }
                    Log.d(TAG, "className: " + className + " " + PermissionsManager.AMUTA_TABLE + " " + PermissionsManager.AMUTA_ID);
                    // createWithoutData builds a pointer without fetching. The class follows the
                    // column: if AMUTA_TABLE is "EventAmutotENG", the class is AMUTOT_ENG, and any
                    // other value gives AMUTOT.
                    ParseObject amuta = ParseObject.createWithoutData(className, PermissionsManager.AMUTA_ID);

                    q.whereEqualTo(PermissionsManager.AMUTA_TABLE, amuta);
                    q.orderByAscending("EventDate");

                }else if(getEventsData.isUserLoggedIn && !PermissionsManager.isManagmentMode()){

                    Log.d(TAG, "Normal user.");


                    //Check if task was cancelled, if it was, return all collected events.
                    if (isAsyncTaskCancelledRefrence == null || isAsyncTaskCancelledRefrence) {
                        return new Pair<>(result, userGoToPositions);
                    }

                    q.orderByAscending("EventDate");

                }else{
                    
                    q.orderByAscending("EventDate");
                }

                break;

            case COMMING_SOON:
                q.orderByAscending("EventDate");
                break;

            case NEAR_BY:

                // Keeps only events whose EventGeoLocation lies within 1000 km of the given
                // latitude and longitude; no ordering is set here.
                q.whereWithinKilometers("EventGeoLocation",
                        new ParseGeoPoint(getEventsData.geoLat, getEventsData.geoLon),
                        1000.0);

                // Clears the shared App.sortEvents flag for this mode; DEFAULT, COMMING_SOON and
                // AMUTA leave it untouched.
                App.sortEvents = false;
                break;

            case POPULAR:
                // Popularity is taken from the EventUserNumOfEvents field, largest first.
                q.orderByDescending("EventUserNumOfEvents");

                App.sortEvents = false;
                break;

            case AMUTA:

                // Association events are queried without the default filters.
                q = new ParseQuery<>("EVENT");

                // Unlike getAllAmutaEvents, only the AMUTOT table is tried here. If the lookup
                // fails, amuta is null and the constraint is built with null.
                ParseObject amuta = null;
                final ParseQuery<ParseObject> amutaQuery = ParseQuery.getQuery("AMUTOT");
                try {
                    amuta = amutaQuery.get(getEventsData.amutaId);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if(getEventsData.hebrewAmuta || getEventsData.isInternational){
                    q.whereEqualTo("EventAmutot", amuta);
                }else{
                    q.whereEqualTo("EventAmutot", amuta);
                }
                break;
        }
        
        try {
            //Check if task was cancelled, if it was, return all collected events.
            if (isAsyncTaskCancelledRefrence == null || isAsyncTaskCancelledRefrence) {
                return new Pair<>(result, userGoToPositions);
            }

            // A failed find is printed and an empty list is returned, not an error.
            result.addAll(q.find());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return new Pair<>(result, userGoToPositions);
    }

    /**
     * Variant without cancellation. It uses a single query with no country OR, and only DEFAULT
     * adds constraints, so other sort types get every upcoming, uncancelled event with no
     * ordering. For a normal logged-in user the result is built in three parts: the user's own
     * events first, then the events they go to, then the query results.
     */
    public static Pair<ArrayList<ParseObject>, ArrayList<Integer>> getEvents(GetEventsData getEventsData){

        ArrayList<ParseObject> result = new ArrayList<>();

        final ParseQuery<ParseObject> q = new ParseQuery<>("EVENT");
        initGetEventQueryDefaults(q, getEventsData.filterText);

        ArrayList<Integer> userGoToPositions = new ArrayList<>();

        switch (getEventsData.sortType){

            case DEFAULT:

                if(PermissionsManager.isManagmentMode() && PermissionsManager.getPermissions() == PermissionsManager.PERMISSION_COUNTY){
                    Log.d(TAG, "Country user.");
                    q.whereEqualTo("countryCode", PermissionsManager.COUNTRY);
                }else if(PermissionsManager.isManagmentMode() && PermissionsManager.getPermissions() == PermissionsManager.PERMISSION_ASSOCIATION){
                    Log.d(TAG, "Assocication user.");

                    String className = "AMUTOT";
                    if(PermissionsManager.AMUTA_TABLE.equals("EventAmutotENG")){
                        className = "AMUTOT_ENG";
                    }
                    Log.d(TAG, "className: " + className + " " + PermissionsManager.AMUTA_TABLE + " " + PermissionsManager.AMUTA_ID);
                    ParseObject amuta = ParseObject.createWithoutData(className, PermissionsManager.AMUTA_ID);

                    q.whereEqualTo(PermissionsManager.AMUTA_TABLE, amuta);

                }else if(getEventsData.isUserLoggedIn && !PermissionsManager.isManagmentMode()){

                    Log.d(TAG, "Normal user.");

                    // Own events are excluded here because they are added below from
                    // getEventsOpenedbyUser.
                    q.whereEqualTo("countryCode", getEventsData.countryCode);
                    // Own events are excluded so that the ones added from getEventsOpenedbyUser
                    // are not listed twice.
                    q.whereNotEqualTo("EventUser", ParseUser.getCurrentUser());
                    // so are the events the user goes to, added below from getEventsThatUserGoTo
                    ParseQuery<ParseObject> goesTo = new ParseQuery<>("EVENT_USER");
                    goesTo.whereEqualTo("User", ParseUser.getCurrentUser());
                    // Drops events that appear as the Event value of the current user's EVENT_USER
                    // rows, because those are appended separately below.
                    q.whereDoesNotMatchKeyInQuery("objectId", "Event", goesTo);

                    List<ParseObject> userEvents = getEventsOpenedbyUser(getEventsData.filterText);
                    result.addAll(userEvents);

                    // Move events the user goes to to the end and remember their positions.
                    userEvents = getEventsThatUserGoTo(getEventsData.filterText);
                    // Example: if own events are [A] and the user goes to [C, D], the list becomes
                    // [A, C, D] and positions [1, 2] are recorded. remove drops an earlier entry
                    // first if equals finds one, so an event is listed once. The positions stay
                    // valid because the query results below are appended after them.
                    for (ParseObject parseObject : userEvents) {

                        result.remove(parseObject);
                        result.add(parseObject);
                        userGoToPositions.add(result.size() - 1);
                    }

                    userEvents.clear();
                }

                break;

            default:
                break;
        }

        try {
            // Any result without DEFAULT-branch additions comes only from this find; on failure
            // the pre-filled own and going-to events are still returned.
            result.addAll(q.find());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return new Pair<>(result, userGoToPositions);
    }

    /**
     * Shared setup for event listings. It includes the pointed association, currency, donation
     * target and user rows so that callers can read them without extra fetches. It keeps events
     * dated now or later that are not cancelled by the host. The raw ParseQuery parameter lets any
     * query type be passed.
     */
    private static void initGetEventQueryDefaults(ParseQuery q, String filterText){

        q.include("EventAmutot");
        q.include("EventAmutotENG");
        q.include("EventCurrencyID");
        q.include("EventDonateTo");
        q.include("EventUser");

        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());

        q.whereGreaterThanOrEqualTo("EventDate", c.getTime());
        q.whereEqualTo("canceledByHost", false);
    
        // A null or empty filter adds no name constraint; otherwise EventName must contain the
        // text as a substring.
        if(filterText != null && !filterText.isEmpty()){
            q.whereContains("EventName", filterText);
        }
    }

    /**
     * Adds only the includes, so getAllAmutaEvents also returns past and cancelled events.
     */
    private static void initGetEventByAmuta(ParseQuery q){

        q.include("EventAmutot");
        q.include("EventAmutotENG");
        q.include("EventCurrencyID");
        q.include("EventDonateTo");
        q.include("EventUser");
    }

    /**
     * Events created by the current user, with the same date, cancellation and name defaults; a
     * failed find gives an empty list.
     */
    private static List<ParseObject> getEventsOpenedbyUser(String textFilter){

        final ParseQuery<ParseObject> q = new ParseQuery<>("EVENT");
        q.whereEqualTo("EventUser", ParseUser.getCurrentUser());
        initGetEventQueryDefaults(q, textFilter);

        List<ParseObject> list;

        try {
            list = q.find();

        } catch (ParseException e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }

        return list;
    }
    
    /**
     * Events the current user has rows for in EVENT_USER, matched by objectId against each row's
     * Event value; a failed find gives an empty list.
     */
    private static List<ParseObject> getEventsThatUserGoTo(String filterText){
        
        final ParseQuery<ParseObject> q = new ParseQuery<>("EVENT");
        initGetEventQueryDefaults(q, filterText);

        final ParseQuery<ParseObject> userQ = new ParseQuery<>("EVENT_USER");
        userQ.include("Event");
        userQ.whereEqualTo("User", ParseUser.getCurrentUser());

        // Get events that user go to.
        q.whereMatchesKeyInQuery("objectId", "Event", userQ);

        List<ParseObject> list;

        try {
            list = q.find();

        } catch (ParseException e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }

        return list;
    }
    
    /**
     * Sums NumOfTicketsOrdered over all of the user's EVENT_USER rows for the event: rows of 2 and
     * 3 report 5, and no rows report 0. getEvent runs a blocking get before the background find
     * starts. The listener is called only when the find succeeds; on an error nothing is reported.
     */
    public static void getCurrentUserOrderDetails(final com.eldarex.data_holders.Event event, final OnOrderDetailsReturnedListener listener){

        final ParseQuery<ParseObject> q = new ParseQuery<>("EVENT_USER");
        q.whereEqualTo("User", ParseUser.getCurrentUser());
        q.whereEqualTo("Event", getEvent(event.id));
        q.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {

                if(e == null){

                    int amountOfTickets = 0;

                    for (int i = 0; i < parseObjects.size(); i++) {
                        amountOfTickets += parseObjects.get(i).getInt("NumOfTicketsOrdered");
                    }

                    listener.onOrderDetailsReturned(event, amountOfTickets);
                }
            }
        });
    }

    /**
     * Returns verified associations for a country, falling back table by table. Example: if code
     * "XX" has no verified rows in AMUTOT or AMUTOT_ENG, then every verified AMUTOT_GLOBAL row is
     * returned, since the global query has no country filter. An exception at any step yields an
     * empty list.
     */
    public static List<ParseObject> getAmutot(String countryCode) {

        final ParseQuery<ParseObject> q = new ParseQuery<>("AMUTOT");
        q.whereEqualTo("country", countryCode);
        q.whereEqualTo("verified", true);

        List<ParseObject> list;

        try {
            List<ParseObject> res = q.find();
            if(res.size() == 0){
                final ParseQuery<ParseObject> q1 = new ParseQuery<>("AMUTOT_ENG");
                q1.whereEqualTo("country", countryCode);
                q1.whereEqualTo("verified", true);
                res = q1.find();

                if(res.size() == 0){
                    final ParseQuery<ParseObject> q2 = new ParseQuery<>("AMUTOT_GLOBAL");
                    q2.whereEqualTo("verified", true);
                    res = q2.find();
                }
            }
            
            list = res;

        } catch (ParseException e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }

        return list;
    }

    public static List<ParseObject> getCurrencies(){

        // No constraint or limit is set, so the result is capped by Parse's default per-query
        // limit.
        final ParseQuery<ParseObject> q = new ParseQuery<>("CURENCY");

        List<ParseObject> list;

        try {
            list = q.find();

        } catch (ParseException e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }

        return list;
    }

    /**
     * Return null if failed, return ID if not.
     *
     *
     * @param obj
     * @return null if failed, return ID if not.
     */
    public static String postNewEvent(ParseObject obj){

        String res = null;
        try {
            // Blocking save; the objectId exists only after the server accepts the object, so it
            // is read afterwards. On failure null is returned.
            obj.save();
            res = obj.getObjectId();
            Log.d(TAG, "Newly saved id: " + res);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Get objectID of association, get the zooz object.
     *
     * @param amutaID
     * @return
     */
    public static ParseObject getZoozObject(String amutaID){

        // The flag is always true, so a failed AMUTOT lookup always falls back to AMUTOT_ENG.
        boolean getENGAmuta = true;

        ParseObject amuta = null;

        final ParseQuery<ParseObject> amutaQ1 = new ParseQuery<>("AMUTOT");
        final ParseQuery<ParseObject> amutaQ2 = new ParseQuery<>("AMUTOT_ENG");

        try {
            amuta = amutaQ1.get(amutaID);
        } catch (ParseException e) {

            if(getENGAmuta){
                try {
                    amuta = amutaQ2.get(amutaID);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }

            // The method returns null only when both association lookups fail; the first lookup's
            // success skips this block.
            if(amuta == null){
                return null;
            }
        }

        final ParseQuery<ParseObject> zoozQ = new ParseQuery<>("Zooz");
        // Zooz rows are matched by the association's company_number string, not by pointer.
        zoozQ.whereEqualTo("AMUTA", amuta.getString("company_number"));

        List<ParseObject> result = null;
        ParseObject res = null;
        try {
            result = zoozQ.find();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        // Exactly one match is required; zero rows, several rows or a failed find all give null.
        if(result != null && result.size() == 1){
            res = result.get(0);
        }
        
        return res;
    }

    /**
     * Decrease participants count on events table by the given amount.
     *
     * @param eventID
     * @param amount
     * @return -1 on failure.
     */
    public static int updateEventParCount(String eventID, int amount){

        // -1 is returned when the event is missing or the save fails.
        int updatedParticipantsCount = -1;

        try {

            // getEvent prints its own failures and returns null, which leaves the result at -1.
            final ParseObject res = getEvent(eventID);

            if(res != null){
                // Example: a count of 50 with amount 3 is saved as 47 and returned. A negative
                // amount raises the count.
                res.increment("EventCurrentParticipantsCount", -amount);
                res.save();
                updatedParticipantsCount = res.getInt("EventCurrentParticipantsCount");
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return updatedParticipantsCount;
    }

    /**
     * Blocking fetch by objectId; an unknown id or any other failure gives null.
     */
    private static ParseObject getEvent(String id){

        ParseObject res = null;
        final ParseQuery<ParseObject> q = new ParseQuery<>("EVENT");
        try {
            res = q.get(id);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Downloads the large profile picture from the Facebook Graph API into the file that
     * FilesManager supplies. It returns the File from a second getFileForTakingImage call, or null
     * on any exception, such as a network or file error.
     */
    public static File getFacebookImage(String facebookId){

        File res = null;

        try {

            final URL url = new URL("https://graph.facebook.com/" + facebookId + "/picture?type=large");
            FileUtils.copyURLToFile(url, FilesManager.getFileForTakingImage());
            res = FilesManager.getFileForTakingImage();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Order a ticket order for user.
     * This function insert event to EVENT_USER table with count for current user, and also updates participants count on EVENT table.
     *
     *
     * @param event
     * @param order
     * @return true for success, else false.
     */
    public static boolean order(com.eldarex.data_holders.Event event, Order order){

        // Runs first and its -1 result is not checked, so the boolean returned reflects only the
        // EVENT_USER save.
        updateEventParCount(event.id, order.tickets);

        ParseObject eventUser = new ParseObject("EVENT_USER");
        // Event and EventId each receive a pointer from a separate blocking getEvent call; a
        // failed lookup stores null.
        eventUser.put("Event", Requests.getEvent(event.id));
        eventUser.put("NumOfTicketsOrdered", order.tickets);
        eventUser.put("User", ParseUser.getCurrentUser());
        eventUser.put("EventId", Requests.getEvent(event.id));

        boolean res;

        try {
            eventUser.save();
            res = true;

        } catch (ParseException e) {
            e.printStackTrace();
            res  = false;
        }

        return res;
    }

    /**
     * Returns the EVENT_USER rows of one event with their User populated; a failed find gives an
     * empty list, never null.
     */
    public static List<ParseObject> getParticipants(String eventID){

        ParseQuery<ParseObject> participants = new ParseQuery<>("EVENT_USER");
        participants.whereEqualTo("Event", getEvent(eventID));
        participants.include("User");
        
        List<ParseObject> res = null;
        try {
            res = participants.find();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        if(res == null){
            res = new ArrayList<>();
        }
        
        return res;
    }


    /**
     * Reads the user's Permissions row in the background and writes the result into static
     * PermissionsManager state. Only the first matching row is used. When no row matches or the
     * find fails, no permission is set and the earlier state remains.
     */
    public static void checkUserPermissions(ParseUser user) {

        String userEmail = user.getEmail();
        if(userEmail == null){

            // A fixed address is queried in place of a missing email.
            userEmail = "someone@mail.example";
        }

        final ParseQuery<ParseObject> query = ParseQuery.getQuery("Permissions");
        query.whereEqualTo("UserEmail", userEmail);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> permissions, ParseException e) {

                if (e == null) {

                    if(permissions.size() > 0){

                        final ParseObject object = permissions.get(0);
                        final String permissionType = object.getString("Type");
                        final String permissionCounty = object.getString("Country");
                        final String permissionAmuta = object.getString("AmutaName");

                        if(permissionType.equals("Country")){
                            PermissionsManager.setPermission(PermissionsManager.PERMISSION_COUNTY);
                            PermissionsManager.COUNTRY = permissionCounty;
                    
                        }else if(permissionType.equals("Association")){
                            // The association's table name is resolved before the permission level
                            // is set, and AMUTA is assigned last.
                            PermissionsManager.findAmutaTableName(permissionAmuta);
                            PermissionsManager.setPermission(PermissionsManager.PERMISSION_ASSOCIATION);
                            PermissionsManager.AMUTA = permissionAmuta;

                        }else{
                    
                            // Any Type other than "Country" or "Association" resets the permission
                            // to none.
                            PermissionsManager.setPermission(PermissionsManager.PERMISSION_NONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Blocking lookup of an event's creator: the loop returns on its first row after fetchIfNeeded
     * fills in the EventUser pointer. It returns null when no event matches or a call fails.
     */
    public static ParseObject getEventOwner(String eventId){


        final ParseQuery<ParseObject> query = ParseQuery.getQuery("EVENT");
        query.whereEqualTo("objectId", eventId);
        try {
            List<ParseObject> list = query.find();
            for (int i = 0; i < list.size(); i++) {

                ParseObject event = list.get(i);
                ParseObject owner = event.getParseObject("EventUser");
                owner.fetchIfNeeded();
                return owner;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Get ParseObjects of admins for particular event.
     *
     * @param eventId
     * @return
     */
    public static List<ParseObject> getEventAdmins(String eventId){
    
        // Admins found before a failure are still returned, because the list is created outside
        // the try.
        List<ParseObject> admins = new ArrayList<>();

        final ParseQuery<ParseObject> query = ParseQuery.getQuery("EVENT");
        query.whereEqualTo("objectId", eventId);
        try {
            List<ParseObject> list = query.find();
            // objectId is unique, so this loop runs at most once.
            for (int i = 0; i < list.size(); i++) {

                final ParseObject event = list.get(i);
                
                List<ParseQuery<ParseObject>> queries = new ArrayList<>();
                
                //Query for event country.
                String eventCountry = event.getString("countryCode");

                //Query for amuta.
                ParseObject amuta = event.getParseObject("EventAmutot");
                // The association pointer must be fetched to read association_name, which is what
                // Permissions rows store in AmutaName.
                if(amuta != null){
                    amuta.fetchIfNeeded();
                    String amutaName = amuta.getString("association_name");
                    final ParseQuery<ParseObject> amutaQuery = ParseQuery.getQuery("Permissions");
                    amutaQuery.whereEqualTo("AmutaName", amutaName);
                    
                    queries.add(amutaQuery);
                }
                
                //Query for engAmuta.
                ParseObject amutaENG = event.getParseObject("EventAmutotENG");
                if(amutaENG != null){
                    amutaENG.fetchIfNeeded();
                    String amutaNameENG = amutaENG.getString("association_name");
                    final ParseQuery<ParseObject> amutaENGQuery = ParseQuery.getQuery("Permissions");
                    amutaENGQuery.whereEqualTo("AmutaName", amutaNameENG);
                    queries.add(amutaENGQuery);
                }

                //Get admins for specific country.
                final ParseQuery<ParseObject> countryQuery = ParseQuery.getQuery("Permissions");
                countryQuery.whereEqualTo("Country", eventCountry);

                //Get Super admins.
                final ParseQuery<ParseObject> superCountryQuery = ParseQuery.getQuery("Permissions");
                superCountryQuery.whereEqualTo("Type", "Country");
                // Super admins are Country-type rows with no Country value, so they are admins of
                // every event.
                superCountryQuery.whereDoesNotExist("Country");

                queries.add(superCountryQuery);
                queries.add(countryQuery);

                // An OR of two to four queries: the association rows, if present, plus the
                // super-admin and country-admin rows.
                ParseQuery<ParseObject> adminsQuery = ParseQuery.or(queries);
                List<ParseObject> results = adminsQuery.find();
                for (int x = 0; x < results.size(); x++) {
                    
                    final ParseObject permission = results.get(x);
                    
                    // Each permission row is turned into the users whose email equals its
                    // UserEmail. A user with several matching rows is added once per row.
                    final ParseQuery<ParseObject> q = ParseQuery.getQuery("_User");
                    q.whereEqualTo("email", permission.getString("UserEmail"));
                    // A row whose email matches no user adds no one; the other rows are still read.
                    admins.addAll(q.find());
                }

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return admins;
    }
    
    /**
     * Callback for getCurrentUserOrderDetails; it receives the event passed in and the summed
     * ticket count, and only on success.
     */
    public interface OnOrderDetailsReturnedListener{
        
        void onOrderDetailsReturned(com.eldarex.data_holders.Event event, int amountOfTickets);
    }
}
