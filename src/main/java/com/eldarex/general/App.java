/*
 * Starts the app's backend services and holds constants and shared state for the whole app.
 * onCreate initializes Parse first, then the Facebook helper that relies on it. It then reads the
 * Places base URL from resources, creates the permissions manager, reports an ad conversion and
 * sets up the Analytics tracker, ending with a launch hit. Most other members are constants:
 * request codes, event type and status strings, screen titles, fragment tags and preference keys.
 * Mutable static fields such as the active event, the refresh flag and the tracker are shared
 * across the process and lose their values when the process restarts.
 */
package com.eldarex.general;

import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.eldarex.activities.R;
import com.eldarex.data_holders.Event;
import com.eldarex.utils.PermissionsManager;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;
import com.parse.ParseFacebookUtils;

public class App extends MultiDexApplication {

    /**
     * Request and completion codes; all sixteen values here are distinct, so none can be mistaken
     * for another. Most flows use a pair with the completion code one above the request, for
     * example LOGIN_CODE 3 and LOGIN_COMPLETE 4. CREATE_NEW_EVENT 11 is paired with
     * CREATE_NEW_EVENT_COMPLETE 13 because 12 is EDIT_EVENT, and 6 is not assigned.
     */
    public static final int CREATE_NEW_EVENT_COMPLETE = 13;
    public static final int REGISTER_CODE = 1;
    public static final int REGISTER_COMPLETE = 2;
    public static final int LOGIN_CODE = 3;
    public static final int LOGIN_COMPLETE = 4;
    public static final int ENABLE_GPS = 5;
    public static final int PICK_AMUTA = 7;
    public static final int PICK_AMUTA_COMPLETE = 8;
    public static final int PICK_LOCATION = 9;
    public static final int PICK_LOCATION_COMPLETE = 10;
    public static final int CREATE_NEW_EVENT = 11;
    public static final int EDIT_EVENT = 12;
    public static final int ORDER_TICKET = 14;
    public static final int ORDER_TICKET_COMPLETE = 15;
    public static final int FILTER_BY_AMUTA = 16;
    public static final int FILTER_BY_AMUTA_COMPLETE = 17;

    /**
     * Base URL, type path and output path are concatenated in that order to form a Places
     * autocomplete request. onCreate sets the base from the places_api_base setting.
     */
    public static String Places_Api_Base = "https://maps.googleapis.com/maps/api/place";
    public static final String Places_Type_Autocomplete = "/autocomplete";
    public static final String Places_Out_Json = "/json";
    public static final String Places_Api_Key = "YOUR_PLACES_API_KEY";
    public static final String Places_Log_Tag = "Dona";

    /**
     * Mode values, one for the main feed and one for the user's own events; each string equals its
     * constant's name.
     */
    public static final String MODE_MAIN_FEED = "MODE_MAIN_FEED";
    public static final String MODE_MY_EVENTS = "MODE_MY_EVENTS";

    //SharedPreferences Variables
    public static final String SP_USER_HAVE_IMAGE = "userHaveImage";
    /**
     * Key under which the user-has-events flag is stored, next to the image flag key above.
     */
    public static final String SP_USER_HAVE_EVENTS = "userHaveEvents";

    /**
     * Event type values; an event is either regular or live video.
     */
    public static final String EVENT_TYPE_REGULAR = "regular";
    public static final String EVENT_TYPE_VIDEO = "video";

    /**
     * Event status values; each is a distinct string, so a status compares equal to only one of
     * them.
     */
    public static final String EVENT_STATUS_VALID = "valid";
    public static final String EVENT_STATUS_STARTED = "started";
    public static final String EVENT_STATUS_STARTED_VIDEO = "startedVideo";
    public static final String EVENT_STATUS_ENDED = "ended";
    public static final String EVENT_STATUS_SOLD_OUT = "soldOut";
    public static final String EVENT_STATUS_USER_IN = "youAreIn";

    public static final String SHOW_AMUTUT_LIST = "show_amutot_list";

    /**
     * Last live video event, null until assigned; it is static, so any screen can read it while
     * the process lives.
     */
    public static Event lastVideoEvent;
    /**
     * Process-wide flag, false at start; it is not persisted, so a process restart clears it.
     */
    public static boolean VIDEO_HOST_COMPLETED = false;

    /**
     * Both start true on each process start; they are static and not persisted, so a screen that
     * clears them affects only the current process.
     */
    public static boolean showIntroVideo = true;
    public static boolean showTutorial = true;

    /********************************************
     * EVENT TYPES
     ********************************************/
    public static final String TITLE_CREATE_EVENT_GATHERING = "New Gathering event";
    public static final String TITLE_CREATE_EVENT_GROUP = "New Group event";
    public static final String TITLE_CREATE_EVENT_ON_ON_ONE = "New One on One event";
    public static final String TITLE_CREATE_EVENT_VIDEO = "New Live video event";
    public static final String TITLE_EDIT_EVENT = "Edit Event";

    /********************************************
     * SCREEN TITLES
     ********************************************/
    public static final String TITLE_EVENT_SUMMARY = "Event Summary";
    public static final String TITLE_MY_EVENT = "My Event";
    public static final String TITLE_DONATE_TO = "Donate to";
    public static final String TITLE_LANGUAGES = "Choose a Language";
    public static final String TITLE_SETTINGS = "Settings";

    /********************************************
     * LOGIN\REGISTER SCREEN
     ********************************************/
    public static final String TITLE_LOGIN_WELCOME = "WELCOME";

    /**
     * Global refresh flag, false at start, readable and writable from anywhere in the process.
     */
    public static boolean REFRESH_DATA = false;

    /********************************************
     * FRAGMENT TAGS
     ********************************************/
    public static final String TAG_MY_EVENTS = "TAG_MY_EVENTS";
    public static final String TAG_FEED = "TAG_FEED";
    public static final String TAG_EVENT_PAGE = "TAG_EVENT_PAGE";
    public static final String TAG_CREATE_EVENT_FINAL = "TAG_CREATE_EVENT_FINAL";
    public static final String TAG_EDIT_EVENT = "TAG_EDIT_EVENT";
    public static final String TAG_EDITABLE_EVENT = "TAG_EDITABLE_EVENT";
    public static final String TAG_EVENT_SUMMARY = "TAG_EVENT_SUMMARY";
    public static final String TAG_SETTINGS = "TAG_SETTINGS";
    public static final String TAG_CHOOSE_DONATE_TO = "TAG_CHOOSE_DONATE_TO";
    public static final String TAG_LANGUAGES = "TAG_LANGUAGES";
    public static final String TAG_CHOOSE_LOCATION = "TAG_CHOOSE_LOCATION";
    public static final String TAG_ABOUT = "TAG_ABOUT";
    public static final String TAG_CONTACT_US = "TAG_CONTACT_US";
    public static final String TAG_TERM_OF_USE = "TAG_TERM_OF_USE";
    public static final String TAG_SHOW_LOCATION = "TAG_SHOW_LOCATION";
    public static final String TAG_CHANGE_PHOTO = "TAG_CHANGE_PHOTO";

    /********************************************
     * LOGIN\REGISTER SCREEN TAGS
     ********************************************/
    public static final String TAG_LOGIN_WELCOME = "TAG_LOGIN_WELCOME";

    /**
     * Argument key for a position value.
     */
    public static final String ARG_POSITION = "position";

    /********************************************
     * USER CURRENT LOCATION
     ********************************************/
    public static final String USER_LATITUDE = "USER_LATITUDE";
    /**
     * Keys for the user's latitude and longitude, paired by name.
     */
    public static final String USER_LONGITUDE = "USER_LONGITUDE";

    /********************************************
     * GOOGLE ANALYTICS
     ********************************************/
    private static Tracker tracker;

    /********************************************
     * SORT EVENTS
     ********************************************/
    public static boolean sortEvents = true;


    /********************************************
     * ACTIVE EVENT
     ********************************************/
    private static Event activeEvent;


    /********************************************
     * PARSE API ACCESS
     ********************************************/
    private static final String PARSE_APP_ID = "YOUR_PARSE_APP_ID";
    /**
     * Client key passed with the app id to Parse.initialize in onCreate.
     */
    private static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";

    /********************************************
     * FACEBOOK API ACCESS
     ********************************************/
    private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    private static final String FACEBOOK_APP_SECRET = "YOUR_FACEBOOK_APP_SECRET";

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);

        // Parse must be initialized before the Facebook helper, which depends on it. The server
        // comes from the parse_server_url setting; the manifest's ParsePushBroadcastReceiver
        // opens ActivityMain for a push.
        Parse.initialize(new Parse.Configuration.Builder(this).applicationId(PARSE_APP_ID)
                .clientKey(PARSE_CLIENT_KEY).server(getString(R.string.parse_server_url)).build());
        ParseFacebookUtils.initialize(FACEBOOK_APP_ID);
        // Replaces the default base URL with the resource value, so a read of Places_Api_Base
        // before onCreate sees the literal above and any read after sees the resource.
        Places_Api_Base = getString(R.string.places_api_base);
        // The returned instance is not kept; the call is made at startup for its side effects.
        PermissionsManager.getInstance();

        // Reports one conversion with value 0.00 on every process start; the final false marks it
        // as not repeatable.
        AdWordsConversionReporter.reportWithConversionId(this.getApplicationContext(),
                "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "0.00", false);

        // Initialize GoogleAnalytics with an Analytics id.
        tracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_ANALYTICS_TRACKING_ID");
        // Advertising id collection is switched on before any hit is sent, including the launch
        // hit below.
        tracker.enableAdvertisingIdCollection(true);

        // Enable Activity Tracking
        tracker.enableAutoActivityTracking(true);

        // One launch hit per process start, with category App launch, action Started and an empty
        // label, sent after the tracker is configured.
        tracker.send(new HitBuilders.EventBuilder().setCategory("App launch").setAction("Started").setLabel("").build());
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Tracker getTracker() {
        return tracker;
    }

    //region GETTERS & SETTERS
    public static Event getActiveEvent() {
        return activeEvent;
    }

    /**
     * Replaces the shared active event for the whole process; passing null clears it.
     */
    public static void setActiveEvent(Event event) {
        activeEvent = event;
    }

    //endregion

}
