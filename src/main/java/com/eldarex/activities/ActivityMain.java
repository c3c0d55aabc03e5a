package com.eldarex.activities;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.eldarex.data.Requests;
import com.eldarex.data_holders.Amuta;
import com.eldarex.data_holders.Event;
import com.eldarex.data_holders.Order;
import com.eldarex.data_holders.TmpEvent;
import com.eldarex.data_holders.Zooz;
import com.eldarex.dialogs.OneButtonDialog;
import com.eldarex.dialogs.PleaseWaitDialog;
import com.eldarex.fragments.FragmentChooseLocation;
import com.eldarex.fragments.FragmentCreateNewEvent;
import com.eldarex.fragments.FragmentDonateTo;
import com.eldarex.fragments.FragmentEditEvent;
import com.eldarex.fragments.FragmentEditableEvent;
import com.eldarex.fragments.FragmentEventPage;
import com.eldarex.fragments.FragmentEventSummary;
import com.eldarex.fragments.FragmentFeed;
import com.eldarex.fragments.FragmentLanguage;
import com.eldarex.fragments.FragmentLoginWelcome;
import com.eldarex.fragments.FragmentMyEvents;
import com.eldarex.fragments.FragmentOrderDetailes;
import com.eldarex.fragments.FragmentZooz;
import com.eldarex.fragments.MainFragmentListener;
import com.eldarex.fragments.MyMapFragment;
import com.eldarex.general.App;
import com.eldarex.listeners.ActionBarNewEventListener;
import com.eldarex.listeners.ChooseLocationListener;
import com.eldarex.listeners.CreateNewEventListener;
import com.eldarex.listeners.FinishListener;
import com.eldarex.listeners.MyEventsListener;
import com.eldarex.tasks.DownloadUserImage;
import com.eldarex.tasks.GetFullEventObjectRefreshAdapter;
import com.eldarex.tasks.NewGeustForEventTask;
import com.eldarex.tasks.OrderTask;
import com.eldarex.utils.DialogExit;
import com.eldarex.utils.HideActionBarListener;
import com.eldarex.utils.LanguageItem;
import com.eldarex.utils.MyActionBar;
import com.eldarex.utils.SideMenu;
import com.eldarex.utils.Utils;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.maps.model.LatLng;
import com.parse.FindCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.simonvt.menudrawer.MenuDrawer;

import org.json.JSONObject;

/**
 * Every listener interface listed below is implemented by this one activity, so fragments that
 * hold any of these listeners are talking to the same object; getMainFragmentListener simply
 * returns this.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ActivityMain extends FragmentActivity implements GetFullEventObjectRefreshAdapter.OnGetEventDone, LocationListener, MyEventsListener, OrderTask.OrderTaskCallback, FragmentZooz.ZoozListener, FragmentDonateTo.OnAmutaChosenListener, CreateNewEventListener, SideMenu.SideMenuListener, FinishListener, MyActionBar.MyActionBarListener, HideActionBarListener, MainFragmentListener, FragmentCreateNewEvent.NextBtnListener, ChooseLocationListener, FragmentLanguage.onLanguageSelectedListener {

    /**
     * Preference key for the versionCode last seen by onResume; a higher installed versionCode
     * triggers one conversion report and overwrites the stored value.
     */
    private static final String LAST_RECORDED_VERSION_KEY = "last_recorded_app_version";

    private FragmentManager fm;
    /**
     * Static so the static setActionBarTitle and setActionBarStyle can reach it without an
     * instance; it is assigned only in onCreate, so those helpers use the bar of the most recently
     * created activity.
     */
    public static MyActionBar mActionBar;
    /**
     * Looked up again by initOverLay each time it is needed and set back to null when its fade-out
     * animation ends.
     */
    private LinearLayout overlayLayout;

    /**
     * Non-null only while the splash is on screen; the end of the fade sets it to null, and
     * showPleaseWaitDialog treats null as "splash gone".
     */
    private RelativeLayout splashLayout;
    private SideMenu mSidemenu;

    /**
     * Draft of the event being created, replaced through updateTmpEvent and then filled in by
     * onDoneSelected, onAmutaSelected and onLanguageSelected before they restore it into the
     * create-event fragment; those three need it to be non-null.
     */
    public TmpEvent tmpEvent;
    /**
     * Built in goToZoozPayment and later handed to OrderTask in onPaymentSuccess, so payment must
     * go through goToZoozPayment first.
     */
    private Order order;
    /**
     * Bitmaps of the active event, cached by goToEventPage and goToEditableEventPage so the goBack
     * methods can hand them to the fragment again; goBackToEditableEventPage nulls all three.
     */
    private Bitmap eventImage, amutaImage, hostedImage;
    /**
     * Three slots, in order event image, amuta logo and hosted image, held while a picker is open
     * during event editing; filled by udpateEventAmuta or updateEventLocation and read and cleared
     * by onUpdateAmutaSelected or onAddressUpdate.
     */
    private Bitmap[] tmpEditEventBitmaps;

    private LocationManager lm;

    private MenuDrawer mMenuDrawer;

    /**
     * Title of the last create-event or settings entry chosen; it is reused as the fragment tag,
     * the action bar title and the key passed to FragmentCreateNewEvent.getInstance when a picker
     * returns.
     */
    private String createEventMode;
    private SharedPreferences sp;
    /**
     * Set true by either event query that finds rows and reset only by logOut; it reaches
     * preferences only once both queries have settled.
     */
    private boolean userHaveEvents;

    private PleaseWaitDialog pleaseWaitDialog;

    /**
     * waitingForAttendingEvents covers the EVENT_USER query; waitingForFullAttendingEvents stays
     * true from the moment rows are found until onGetEventDone delivers the full Event objects.
     */
    private boolean waitingForAttendingEvents, waitingForFullAttendingEvents;
    private boolean waitingForHostingEvents;
    private ArrayList<Event> attendingEvents;
    private ArrayList<Event> hostingEvents;
    /**
     * At most one pending caller of getAttendingEventsList; onGetEventDone calls it once and
     * clears it.
     */
    private WaitingForEventsListener waitingForEventslistener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // With no extras this is null, so the getString call below throws inside the try and the
        // whole push block is skipped.
        Bundle launchIntentExtras = getIntent().getExtras();
        // Reports a conversion with value "0.00" on every activity creation; onResume sends a
        // separate report tied to the app version.
        AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "0.00",false);

        // INIT INTRO VIDEO
        App.showIntroVideo = true;


        //REGISTER ALL THE INSTALLATIONS
        try {



            // Stores the current user on this device's installation record and saves it in the
            // background; any exception is only printed, so startup continues.
            ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
            Log.d("installation",parseInstallation.toString());

            parseInstallation.put("installationUser", ParseUser.getCurrentUser());
            parseInstallation.saveInBackground();
        }catch (Exception e){
            e.printStackTrace();
        }


        //THIS INTENT WILL FIRE IF THIS ACTIVITY WAS OPEN BY PUSH MESSAGE
        try {
            // The push payload arrives as a JSON string under "com.parse.Data"; each getString
            // below throws when its key is missing, which skips the rest of the block, so no
            // player activity starts.
            String launchIntentData = launchIntentExtras.getString("com.parse.Data");
            Log.d("TESTDATA", launchIntentData);
            JSONObject launchJson = new JSONObject(launchIntentData);

            String data = launchJson.getString("uriAndroid");

            String streamId = launchJson.getString("streamId");
            String name = launchJson.getString("name");
            String eventId = launchJson.getString("eventId");

            if (data.equals("launchVideoPlayer")) {

            }

            String type = launchJson.getString("type");


            Intent i = new Intent(this, VideoPlayerActivity.class);

            i.putExtra("type", type);
            i.putExtra("streamId", streamId);
            i.putExtra("name", name);
            i.putExtra("eventId", eventId);

            Log.d("idtest", eventId);

            // Only a "host" payload must also carry a numeric startDate; without it getLong throws
            // and the player is not started.
            if (type.equals("host")) {
                long startDate = launchJson.getLong("startDate");
                i.putExtra("startDate", startDate);


            }


            startActivity(i);


        } catch (Exception e) {

        }




        // Everything up to super.onCreate runs before the base class is created; the views are
        // looked up only after MenuDrawer.attach installs the layouts further down.
        getActionBar().hide();
        pleaseWaitDialog = new PleaseWaitDialog(this);

        lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Asks for network-based fixes with no time or distance threshold. onLocationChanged
        // unregisters after the first fix, onDestroy if none came.
        lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

        // Starts both event queries right away so the lists are usually ready, or on their way, by
        // the time the splash fades.
        checkIfUserGotAnyEvents();

        //SPLASH
        new Handler().postDelayed(new Runnable() {
            // Runs 1800 ms after posting, after onCreate has assigned splashLayout and
            // mMenuDrawer, and fades the splash over 1000 ms, so the splash lasts about 2.8
            // seconds in total.
            @Override
            public void run() {
                splashLayout.animate().setDuration(1000).alpha(0.0f).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Once hidden, the splash is dropped and edge swipes open the drawer; if
                        // the feed still has no events while the attending query is out, the wait
                        // dialog appears, and getAttendingEvents hides it when the query returns.
                        splashLayout.setVisibility(View.GONE);
                        splashLayout = null;
                        mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);

                        FragmentFeed fragment = FragmentFeed.getInstance();
                        if ((fragment.isEventNull() || fragment.getEventsArrSize() == 0) && waitingForAttendingEvents) {
                            showPleaseWaitDialog("Please wait");
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
            }
        }, 1800);

        // Default preferences hold the stored location, userHaveEvents, userHaveImage and the
        // recorded app version.
        sp = PreferenceManager.getDefaultSharedPreferences(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later the status bar is translucent, so the same version check below
            // passes its height to MyActionBar to lay out around it.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }



        super.onCreate(savedInstanceState);


        // MenuDrawer wraps the activity: the main and side menu layouts are set through it, which
        // is why findViewById below finds views from both; drawer touches stay off until the
        // splash has faded.
        mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND);
        mMenuDrawer.setContentView(R.layout.activity_main);
        mMenuDrawer.setMenuView(R.layout.side_menu);
        mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);


        //SPLASH
        splashLayout = (RelativeLayout) findViewById(R.id.splash_layout);
        fm = getSupportFragmentManager();

        mSidemenu = new SideMenu(findViewById(R.id.sideMenu), this);

        //HIDE / SHOW LOGOUT BTN
        checkUserState();


        //INIT ACTION BAR
        mActionBar = new MyActionBar(this, fm);
        // Same version check as the translucent flag above; on older versions no status bar height
        // is passed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mActionBar.setStatusBarHeight(getStatusBarHeight());
        }
        mActionBar.initialize();

    }

    /**
     * Gives the overlay the action bar padding as its layout params; callers then fade it to zero
     * alpha over 50 ms and drop the reference when the animation ends.
     */
    private void initOverLay() {
        overlayLayout = (LinearLayout) findViewById(R.id.overlay);
        overlayLayout.setLayoutParams(MyActionBar.actionBarPadding);
    }

    /**
     * Looks up the platform dimension "status_bar_height" by name and returns 0 when no such
     * resource id exists.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Only ever shows the logout button; logOut is where it is hidden again.
     */
    private void checkUserState() {
        if (ParseUser.getCurrentUser() != null)
            mSidemenu.setLogOutBtnVisibility(View.VISIBLE);

    }

    /**
     * Back first closes an open or opening drawer. With one of the two menu icons on the left (a
     * top-level screen), back leaves the app from the feed, or otherwise swaps the feed in without
     * a back stack entry; on any other screen it acts as a click on the action bar's left button.
     */
    @Override
    public void onBackPressed() {
        int drawerState = mMenuDrawer.getDrawerState();
        if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
            mMenuDrawer.closeMenu();
        } else {
            if (mActionBar.getLeftIconTag() == R.drawable.icon_menu_green || mActionBar.getLeftIconTag() == R.drawable.menu_icon) {
                if (FragmentFeed.getInstance().isVisible())
                    finish();
                else {
                    fm.beginTransaction().replace(R.id.container, FragmentFeed.getInstance(), "TAG_FEED").commit();
                    fm.executePendingTransactions();
                    return;
                }
            } else
                mActionBar.leftBtnperformClick();

        }
    }

    /**
     * A side menu pick (toggleMenu true) swaps the screen without a back stack entry and closes
     * the drawer; any other call pushes the fragment so back returns to the previous screen. The
     * title is kept in createEventMode either way.
     */
    @Override
    public void onSettingItemClick(Fragment fragment, String title, MyActionBar.ActionBarStyle style, boolean toggleMenu, String tag) {
        createEventMode = title;
        if (toggleMenu) {
            replaceUnlessShown(fragment, tag);
            mMenuDrawer.toggleMenu();
        } else
            fm.beginTransaction().replace(R.id.container, fragment, tag).addToBackStack(null).commit();

        fm.executePendingTransactions();

        mActionBar.setActionBarTitle(title);
        mActionBar.setStyle(style);
        if (style.equals(MyActionBar.ActionBarStyle.ContactUs)) {
        }
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void onLogoutClick() {
        new DialogExit(this);
        mMenuDrawer.toggleMenu();
    }

    @Override
    public void hide() {
        mActionBar.hide();
    }

    @Override
    public void show() {
        mActionBar.show();
    }

    @Override
    public void toggleMenu() {
        mMenuDrawer.toggleMenu();
    }

    /** Shows the fragment in the container; support-v4 r7 drops a fragment that replaces itself, so the one already shown stays. */
    private void replaceUnlessShown(Fragment fragment, String tag) {
        if (fm.findFragmentById(R.id.container) != fragment)
            fm.beginTransaction().replace(R.id.container, fragment, tag).commit();
    }

    /**
     * Shows the feed without a tag, unlike goHome and actionBarReady, which use "TAG_FEED".
     */
    @Override
    public void goToEventFeed() {
        replaceUnlessShown(FragmentFeed.getInstance(), null);
        fm.executePendingTransactions();
        mActionBar.setStyle(MyActionBar.ActionBarStyle.Feed);
    }

    /**
     * The login page is pushed onto the back stack, so goHomeAfterFacebookLogin's
     * popBackStackImmediate leaves it and returns to the screen beneath.
     */
    @Override
    public void goToLoginWelcome() {
        initOverLay();
        overlayLayout.animate().setDuration(50).alpha(0.0f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                overlayLayout = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();
        fm.beginTransaction().replace(R.id.container, FragmentLoginWelcome.getInstance(), "TAG_LOGIN_WELCOME").addToBackStack(null).commit();
        fm.executePendingTransactions();

        mActionBar.setActionBarTitle("WELCOME");
        mActionBar.setStyle(MyActionBar.ActionBarStyle.LoginWelcome);
    }

    @Override
    public void popBackStack() {
        fm.popBackStack();
    }

    /**
     * Works only after an ActivityMain has run onCreate and set the static mActionBar.
     */
    public static void setActionBarTitle(String title) {
        mActionBar.setActionBarTitle(title);
    }

    public static void setActionBarStyle(MyActionBar.ActionBarStyle style) {
        mActionBar.setStyle(style);
    }

    @Override
    public void switchFragment(Fragment fragment, String title, MyActionBar.ActionBarStyle style) {
        fm.beginTransaction().replace(R.id.container, fragment, null).addToBackStack(null).commit();
        fm.executePendingTransactions();
        if (style != null)
            mActionBar.setStyle(style);
        mActionBar.setActionBarTitle(title);
    }

    /**
     * Shows the feed without a back stack entry; a logged-in user gets the turquoise bar, while a
     * logged-out one keeps the current background.
     */
    @Override
    public void actionBarReady() {
        fm.beginTransaction().replace(R.id.container, FragmentFeed.getInstance(), "TAG_FEED").commit();
        fm.executePendingTransactions();
        if(ParseUser.getCurrentUser()!=null)
            mActionBar.setActionBarBackground(getResources().getColor(R.color.app_turkiz));
    }

    @Override
    public void setActionBarPosition(float y) {
        mActionBar.changePosition(y);
    }

    @Override
    public void checkActionBarState() {
        mActionBar.checkState();
    }

    /**
     * Makes the event the app-wide active event and caches its bitmaps so goBackToEventPage can
     * rebuild the page; the data is set only after the transaction has executed, so the fragment
     * is already in the container.
     */
    @Override
    public void goToEventPage(Event event, Bitmap eventImage, Bitmap amutaImage, Bitmap hostedImage) {
        initOverLay();
        overlayLayout.animate().setDuration(50).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                overlayLayout = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).alpha(0.0f).start();
        App.setActiveEvent(event);
        this.eventImage = eventImage;
        this.amutaImage = amutaImage;
        this.hostedImage = hostedImage;
        FragmentEventPage fragment = FragmentEventPage.getInstance();
        fm.beginTransaction().replace(R.id.container, fragment, "TAG_EVENT_PAGE").addToBackStack(null).commit();
        fm.executePendingTransactions();

        mActionBar.setStyle(MyActionBar.ActionBarStyle.EventPage);
        fragment.setEventData(event, eventImage, amutaImage, hostedImage);
    }

    @Override
    public void setEnable(boolean enabled) {
        mActionBar.setNextBtnEnabled(enabled);
    }

    @Override
    public void goHome() {
        replaceUnlessShown(FragmentFeed.getInstance(), "TAG_FEED");
        fm.executePendingTransactions();
    }

    @Override
    public void onLoginSignupSuccess() {
        checkUserState();
        if (sp.getBoolean("userHaveImage", false))
            mActionBar.setUserImage();
        mSidemenu.setLogOutBtnVisibility(View.VISIBLE);

        goHome();
        checkIfUserGotAnyEvents();
    }

    @Override
    public void setActionBarColor(int color) {
        mActionBar.setActionBarBackground(color);
    }

    @Override
    public void showHideActionBar() {
        if (mActionBar.isActionBarHiiden())
            ;
        mActionBar.showActionBar();
    }

    @Override
    public void addListener(ActionBarNewEventListener listener) {
        mActionBar.addListener(listener);
    }

    @Override
    public void removeListener() {
        mActionBar.removeListener();
    }

    @Override
    public void setActionBarLeftIcon(int resId) {
        mActionBar.setLeftIcon(resId);
    }

    /**
     * Clearing the mode means the location picker is in its plain mode rather than the "update"
     * mode that updateEventLocation sets.
     */
    @Override
    public void chooseLocation() {
        FragmentChooseLocation.getInstance().setMode(null, null);
        fm.beginTransaction().replace(R.id.container, FragmentChooseLocation.getInstance(), "TAG_CHOOSE_LOCATION").addToBackStack(null).commit();
        fm.executePendingTransactions();
        mActionBar.setStyle(MyActionBar.ActionBarStyle.Location);
    }

    /**
     * The title comes from App.getActiveEvent, so an active event must have been set, as
     * goToEventPage does.
     */
    @Override
    public void showEventLocation(LatLng location) {
        MyMapFragment fragment = MyMapFragment.getInstance();
        fm.beginTransaction().replace(R.id.container, fragment, "TAG_SHOW_LOCATION").addToBackStack(null).commit();
        fm.executePendingTransactions();

        fragment.setLocation(location);
        mActionBar.setStyle(MyActionBar.ActionBarStyle.ShowEventLocation);
        mActionBar.setActionBarTitle(App.getActiveEvent().eventName);
    }

    @Override
    public void chooseDonateTo() {
        FragmentDonateTo.getInstance().setMode(null, null); // a pick here is for the new event, not an edited one
        fm.beginTransaction().replace(R.id.container, FragmentDonateTo.getInstance(), "TAG_CHOOSE_DONATE_TO").addToBackStack(null).commit();
        fm.executePendingTransactions();
        mActionBar.setActionBarTitle("Donate to");
        mActionBar.setStyle(MyActionBar.ActionBarStyle.DonateTo);
    }

    /**
     * Unlike the other pickers, a new FragmentLanguage is created on each call; the choice comes
     * back through onLanguageSelected.
     */
    @Override
    public void chooseLanguage() {
        FragmentLanguage language = new FragmentLanguage();
        fm.beginTransaction().replace(R.id.container, language, "TAG_CONTACT_US").addToBackStack(null).commit();
        fm.executePendingTransactions();
        mActionBar.setActionBarTitle("Choose a Language");
        mActionBar.setStyle(MyActionBar.ActionBarStyle.LanguageSelection);
    }

    @Override
    public void addLocationChooseListener(ChooseLocationListener.OnAddressSelectedListener listener) {
        mActionBar.addChooseLocation(listener);
    }

    @Override
    public void removeLocationChooseListener() {
        mActionBar.removeChooseLocation();
    }

    /**
     * Turns the right button into an enabled "Done" and hands the address to the bar for when it
     * is pressed.
     */
    @Override
    public void setDoneBtnTextAndAddress(String address) {
        mActionBar.setNextBtnEnabled(true);
        mActionBar.setNextBtnText("Done");
        mActionBar.setAddress(address);
    }

    @Override
    public void updateTmpEvent(TmpEvent tmpEvent) {
        this.tmpEvent = tmpEvent;
    }

    @Override
    public void setRightBtnText(String text) {
        mActionBar.setNextBtnText(text);
    }

    /**
     * Increments the user's NumEventsOpened counter and saves it without waiting, then returns to
     * the feed and re-runs both event queries so the cached lists are rebuilt.
     */
    @Override
    public void onFinishCreateEvent() {
        ParseUser user = ParseUser.getCurrentUser();
        user.increment("NumEventsOpened");
        user.saveInBackground();
        goHome();
        checkIfUserGotAnyEvents();
    }

    /**
     * addToBackStack decides whether back returns to the previous screen. The bar style depends on
     * hostOrAttend: "host" gets EditableEvent, and any other value, including null, gets
     * UnEditableEvent.
     */
    @Override
    public void goToEditableEventPage(Event event, Bitmap eventImage, Bitmap amutaLogo, Bitmap hostedImage, boolean addToBackStack) {

        App.setActiveEvent(event);
        this.eventImage = eventImage;
        this.amutaImage = amutaLogo;
        this.hostedImage = hostedImage;

        FragmentEditableEvent fragment = FragmentEditableEvent.getInstance();
        if (addToBackStack)
            fm.beginTransaction().replace(R.id.container, fragment, "TAG_EDITABLE_EVENT").addToBackStack(null).commit();
        else
            fm.beginTransaction().replace(R.id.container, fragment, "TAG_EDITABLE_EVENT").commit();
        fm.executePendingTransactions();
        mActionBar.setActionBarTitle(App.getActiveEvent().eventName);
        if ("host".equals(event.hostOrAttend))
            mActionBar.setStyle(MyActionBar.ActionBarStyle.EditableEvent);
        else
            mActionBar.setStyle(MyActionBar.ActionBarStyle.UnEditableEvent);

        fragment.setData(event, eventImage, amutaLogo, hostedImage);
    }

    /**
     * Passes the bitmaps straight to the fragment; editEvent below opens the same fragment without
     * setting any data, so it shows whatever it last held.
     */
    @Override
    public void goToEditEvent(Event event, Bitmap eventImage, Bitmap amutaLogo, Bitmap hostedImage) {
        FragmentEditEvent fragment = FragmentEditEvent.getInstance();
        fm.beginTransaction().replace(R.id.container, FragmentEditEvent.getInstance(), "TAG_EDIT_EVENT").addToBackStack(null).commit();
        fm.executePendingTransactions();
        mActionBar.setActionBarTitle("Edit Event");
        mActionBar.setStyle(MyActionBar.ActionBarStyle.EditEvent);
        fragment.setData(event, eventImage, amutaLogo, hostedImage);
    }

    @Override
    public void goToEventSummary(Event event, Bitmap eventImage, Bitmap amutaLogo) {
        FragmentEventSummary fragment = FragmentEventSummary.getInstance();
        fm.beginTransaction().replace(R.id.container, fragment, "TAG_EVENT_SUMMARY").addToBackStack(null).commit();
        fm.executePendingTransactions();
        mActionBar.setActionBarTitle("Event Summary");
        mActionBar.setStyle(MyActionBar.ActionBarStyle.EventSummary);

        fragment.setData(event, eventImage, amutaLogo);
    }

    @Override
    public void editEvent() {
        fm.beginTransaction().replace(R.id.container, FragmentEditEvent.getInstance(), "TAG_EDIT_EVENT").addToBackStack(null).commit();
        fm.executePendingTransactions();
        mActionBar.setActionBarTitle("Edit Event");
        mActionBar.setStyle(MyActionBar.ActionBarStyle.EditEvent);
    }

    /**
     * Clears the cached event lists and the user image first. Clearing preferences empties all of
     * them, including the stored location, userHaveImage and LAST_RECORDED_VERSION_KEY, so the
     * next onResume reads -1 and reports the version again. The feed is then rebuilt through
     * FragmentFeed.reload and the bar and side menu return to their logged-out look.
     */
    @Override
    public void logOut() {
        userHaveEvents = false;
        attendingEvents = null;
        hostingEvents = null;
        mActionBar.setDefaultUserImage();
        sp.edit().clear().commit();
        ParseUser.logOut();
        fm.beginTransaction().replace(R.id.container, FragmentFeed.reload(), "TAG_FEED").commit();
        fm.executePendingTransactions();
        mActionBar.setActionBarBackground(getResources().getColor(R.color.transparent_white));
        mSidemenu.setLogOutBtnVisibility(View.INVISIBLE);
        mSidemenu.initIndicator();
    }

    /**
     * Marks the active event as attended and replaces the payment screen with order details
     * without a back stack entry, before the background tasks start; order must have been built by
     * goToZoozPayment.
     */
    @Override
    public void onPaymentSuccess(Zooz zooz) {
        App.getActiveEvent().isUserComes = true;

        FragmentOrderDetailes orderDetails = FragmentOrderDetailes.getInstance();
        fm.beginTransaction().replace(R.id.container, orderDetails, null).commit();
        fm.executePendingTransactions();
        mActionBar.setStyle(MyActionBar.ActionBarStyle.OrderDetails);
        mActionBar.setActionBarTitle("Order Details");
        orderDetails.setOrderDetails(zooz, App.getActiveEvent());


        String eventID = zooz.eventID;
        String msg = "check what is the message" + zooz.eventName;

        // The guest registration and the order save run in parallel on the thread pool.
        // onOrderTaskComplete reloads the user's events once the order is saved.
        new NewGeustForEventTask(eventID, msg).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);

        new OrderTask(App.getActiveEvent(), order, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }

    /**
     * Opens the calendar's event editor, with the same instant as begin and end and a yearly
     * repeat rule; any failure, such as no activity handling the intent, is only printed.
     */
    public void addCalendarEvent(String eventName , Date eventDate) {

        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(eventDate);
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra("title", eventName);
            intent.putExtra("beginTime", cal.getTimeInMillis());


            intent.putExtra("endTime", cal.getTimeInMillis());
            intent.putExtra("rrule", "FREQ=YEARLY");
            startActivity(intent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a cancelable one-button dialog whose button only dismisses it; the current screen
     * stays as it was.
     */
    @Override
    public void onPaymentFailed() {
        new AlertDialog.Builder(this).setTitle("\ufffd\ufffd\ufffd\ufffd\ufffd").setMessage("payment failed").setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    public void onGetZoozFailed() {
        new AlertDialog.Builder(this).setTitle("\ufffd\ufffd\ufffd\ufffd\ufffd").setMessage(R.string.association_info_not_found).setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * The Order total is the per-participant amount times the ticket count, for example "50" and 3
     * tickets give 150; the same Order goes to both the Zooz object and the fragment, and is kept
     * for onPaymentSuccess.
     */
    @Override
    public void goToZoozPayment(int tickets) {
        FragmentZooz zoozFragment = FragmentZooz.getInstance();
        fm.beginTransaction().replace(R.id.container, zoozFragment, null).commit();
        fm.executePendingTransactions();
        mActionBar.setStyle(MyActionBar.ActionBarStyle.ZoozPayment);
        mActionBar.setActionBarTitle("Payment");
        // eventAmountPerParticipant must be a whole-number string, as the app stores it. Otherwise
        // parseInt throws.
        order = new Order(App.getActiveEvent(), tickets, Integer.parseInt(App.getActiveEvent().eventAmountPerParticipant) * tickets);
        zoozFragment.setZooz(new Zooz(App.getActiveEvent(), order));
        zoozFragment.setOrder(order);
    }

    /**
     * Sets the bar before the request so it is styled while the wait dialog shows; the callback
     * hides the dialog and pushes the details fragment with the active event, not the event it was
     * given.
     */
    @Override
    public void viewOrderDetails() {
        App.getActiveEvent().isUserComes = true;
        mActionBar.setStyle(MyActionBar.ActionBarStyle.OrderDetails);
        mActionBar.setActionBarTitle("Order Details");
        final PleaseWaitDialog dialog = new PleaseWaitDialog(this);
        dialog.setMessage("Retrieving order details...");
        dialog.show();
        Requests.getCurrentUserOrderDetails(App.getActiveEvent(), new Requests.OnOrderDetailsReturnedListener() {
            @Override
            public void onOrderDetailsReturned(Event event, int tickets) {
                FragmentOrderDetailes fragment = FragmentOrderDetailes.getInstance();

                dialog.hide();

                fm.beginTransaction().replace(R.id.container, fragment, null).addToBackStack(null).commit();
                fm.executePendingTransactions();
                fragment.setOrderDetails(App.getActiveEvent(), tickets);
            }
        });

    }

    /**
     * Replaces without a back stack entry and reuses the bitmaps cached by goToEventPage; the
     * overload below does the same without changing isUserComes.
     */
    @Override
    public void goBackToEventPage(boolean userComes) {
        App.getActiveEvent().isUserComes = userComes;
        FragmentEventPage fragment = FragmentEventPage.getInstance();
        fm.beginTransaction().replace(R.id.container, fragment, "TAG_EVENT_PAGE").commit();
        fm.executePendingTransactions();

        mActionBar.setStyle(MyActionBar.ActionBarStyle.EventPage);
        fragment.setEventData(App.getActiveEvent(), eventImage, amutaImage, hostedImage);
    }

    @Override
    public void goBackToEventPage() {
        FragmentEventPage fragment = FragmentEventPage.getInstance();
        fm.beginTransaction().replace(R.id.container, fragment, "TAG_EVENT_PAGE").commit();
        fm.executePendingTransactions();

        mActionBar.setStyle(MyActionBar.ActionBarStyle.EventPage);
        fragment.setEventData(App.getActiveEvent(), eventImage, amutaImage, hostedImage);
    }

    /**
     * The draft is updated with the chosen point and name before restoreEventData, so the restored
     * form already carries them; setAddress then passes the point as well. The create fragment is
     * looked up and tagged by createEventMode, so this must follow a createEvent or
     * onSettingItemClick call.
     */
    @Override
    public void onDoneSelected(String address, LatLng point) {
        FragmentCreateNewEvent f = FragmentCreateNewEvent.getInstance(createEventMode);
        fm.beginTransaction().replace(R.id.container, f, createEventMode).commit();
        fm.executePendingTransactions();
        mActionBar.setStyle(MyActionBar.ActionBarStyle.CreateEvent);
        tmpEvent.geoPoint = new ParseGeoPoint(point.latitude, point.longitude);
        tmpEvent.locationName = address;
        mActionBar.setActionBarTitle(createEventMode);
        f.restoreEventData(tmpEvent, createEventMode);
        f.setAddress(address, point);

    }

    /**
     * Same return path as onDoneSelected: store the choice in the draft, restore the create form
     * from the draft, then set the single field.
     */
    @Override
    public void onAmutaSelected(Amuta amuta) {
        tmpEvent.amuta = amuta;
        FragmentCreateNewEvent f = FragmentCreateNewEvent.getInstance(createEventMode);
        fm.beginTransaction().replace(R.id.container, f, createEventMode).commit();
        fm.executePendingTransactions();
        mActionBar.setStyle(MyActionBar.ActionBarStyle.CreateEvent);
        mActionBar.setActionBarTitle(createEventMode);
        f.restoreEventData(tmpEvent, createEventMode);
        f.setAmuta(amuta);
    }

    /**
     * Mirrors onAmutaSelected for the video language.
     */
    @Override
    public void onLanguageSelected(LanguageItem languageItem) {
        tmpEvent.languageItem = languageItem;
        FragmentCreateNewEvent f = FragmentCreateNewEvent.getInstance(createEventMode);
        fm.beginTransaction().replace(R.id.container, f, createEventMode).commit();
        fm.executePendingTransactions();
        mActionBar.setStyle(MyActionBar.ActionBarStyle.CreateEvent);
        mActionBar.setActionBarTitle(createEventMode);
        f.restoreEventData(tmpEvent, createEventMode);
        f.setVideoLanguage(languageItem);
    }

    @Override
    public void returnToCreateEventPage() {
        FragmentCreateNewEvent f = FragmentCreateNewEvent.getInstance(createEventMode);
        fm.beginTransaction().replace(R.id.container, f, createEventMode).commit();
        fm.executePendingTransactions();
        mActionBar.setStyle(MyActionBar.ActionBarStyle.CreateEvent);
        mActionBar.setActionBarTitle(createEventMode);
        f.restoreEventData(tmpEvent, createEventMode);
    }

    /**
     * Only a saved order reloads the user's events; a failed one leaves the cached lists
     * untouched.
     */
    @Override
    public void onOrderTaskComplete(boolean isSuccessed, Order order) {
        if (isSuccessed) {
            checkIfUserGotAnyEvents();
        }
    }

    /**
     * Same flow as onSettingItemClick, except the title itself is used as the fragment tag, which
     * lets onDoneSelected and the other picker callbacks use createEventMode as their tag.
     */
    @Override
    public void createEvent(Fragment fragment, String title, MyActionBar.ActionBarStyle style, boolean toggleMenu) {
        createEventMode = title;
        if (toggleMenu) {
            replaceUnlessShown(fragment, title);
            mMenuDrawer.toggleMenu();
        } else
            fm.beginTransaction().replace(R.id.container, fragment, title).addToBackStack(null).commit();
        fm.executePendingTransactions();

        mActionBar.setActionBarTitle(title);
        mActionBar.setStyle(style);
    }

    /**
     * Leaves tmpEvent as it was, so the form comes back with the draft saved before the picker
     * opened.
     */
    @Override
    public void onCancelSelected() {
        FragmentCreateNewEvent f = FragmentCreateNewEvent.getInstance(createEventMode);
        fm.beginTransaction().replace(R.id.container, f, createEventMode).commit();
        fm.executePendingTransactions();
        mActionBar.setStyle(MyActionBar.ActionBarStyle.CreateEvent);
        mActionBar.setActionBarTitle(createEventMode);
        f.restoreEventData(tmpEvent, createEventMode);
    }

    /**
     * Queries the EVENT_USER rows linking the current user to events. When any are found,
     * GetFullEventObjectRefreshAdapter loads the full events and reports to onGetEventDone. In
     * every case the flag is cleared, the preference written if the hosting query is also done,
     * and the wait dialog hidden. On error or zero rows, attendingEvents keeps its previous value.
     */
    private void getAttendingEvents() {
        waitingForAttendingEvents = true;
        ParseQuery<ParseObject> eventsQuery = new ParseQuery<ParseObject>("EVENT_USER");
        eventsQuery.whereEqualTo("User", ParseUser.getCurrentUser());
        eventsQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {//list is all the events that user is link to
                Log.d("YossiTest", "getAttendingDone");
                if (e == null && list.size() > 0) {
                    userHaveEvents = true;
                    waitingForFullAttendingEvents = true;
                    new GetFullEventObjectRefreshAdapter(list, ActivityMain.this).execute();
                }

                waitingForAttendingEvents = false;
                setUserHaveEvents();
                hidePleaseWaitDialog();
            }
        });
    }

    /**
     * Each event goes through Utils.checkIfEnded before the list is published. The wait dialog is
     * hidden only when a caller was waiting, because only then could getAttendingEventsList have
     * left it showing.
     */
    @Override
    public void onGetEventDone(ArrayList<Event> result) {
        Log.d("YossiTest", "getEventsDone");
        attendingEvents = result;
        for (Event event : attendingEvents) {
            Utils.checkIfEnded(event);
        }
        waitingForFullAttendingEvents = false;
        if (waitingForEventslistener != null) {
            waitingForEventslistener.onGetEventsDone(result);
            waitingForEventslistener = null;
            hidePleaseWaitDialog();
        }
    }

    /**
     * Writes only after both queries have settled, so whichever finishes second writes the
     * combined answer; for example, hosting done first skips the write, and attending done later
     * writes it.
     */
    private void setUserHaveEvents() {
        if (!waitingForAttendingEvents && !waitingForHostingEvents)
            sp.edit().putBoolean("userHaveEvents", userHaveEvents).commit();
    }

    /**
     * The two queries run in the background and may finish in either order; setUserHaveEvents
     * handles both orders.
     */
    private void checkIfUserGotAnyEvents() {
        Log.d("YossiTest", "checking for events");
        getHostingEvents();
        getAttendingEvents();
    }

    /**
     * A new list replaces hostingEvents on every result, so an error or no rows leaves an empty
     * list rather than the old one; each row becomes an Event marked "host" and passed through
     * Utils.checkIfEnded.
     */
    private void getHostingEvents() {
        waitingForHostingEvents = true;
        ParseQuery<ParseObject> eventsQuery = new ParseQuery<ParseObject>("EVENT");
        initGetEventQueryDefaults(eventsQuery);
        eventsQuery.whereEqualTo("EventUser", ParseUser.getCurrentUser());
        eventsQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {//list is all the events the user hosts
                hostingEvents = new ArrayList<>();
                if (e == null && list.size() > 0) {
                    userHaveEvents = true;
                    for (final ParseObject obj : list) {
                        Event currEvent = new Event(obj, 0);
                        currEvent.hostOrAttend = "host";
                        Utils.checkIfEnded(currEvent);
                        hostingEvents.add(currEvent);
                    }
                }
                waitingForHostingEvents = false;
                setUserHaveEvents();
            }
        });

    }

    /**
     * Includes these pointer fields so the related objects are fetched in the same query as each
     * event.
     */
    private static void initGetEventQueryDefaults(ParseQuery parseQuery) {
        parseQuery.include("EventAmutot");
        parseQuery.include("EventAmutotENG");
        parseQuery.include("EventCurrencyID");
        parseQuery.include("EventDonateTo");
        parseQuery.include("EventUser");
    }

    /**
     * Unlike goToLoginWelcome, the login page replaces the screen without a back stack entry, and
     * the drawer is toggled since the call comes with the menu open.
     */
    @Override
    public void goToLoginPage() {
        fm.beginTransaction().replace(R.id.container, FragmentLoginWelcome.getInstance(), "TAG_LOGIN_WELCOME").commit();
        fm.executePendingTransactions();
        mActionBar.setActionBarTitle("WELCOME");
        mActionBar.setStyle(MyActionBar.ActionBarStyle.LoginWelcome);
        mMenuDrawer.toggleMenu();
    }

    @Override
    public void addOnEditEventListener(MyEventsListener.OnEditEventListener listener) {
        mActionBar.addOnEditEvenListener(listener);
    }

    @Override
    public void removeOnEditEventListener() {
        mActionBar.removeOnEditEventListener();
    }

    /**
     * Swaps without a back stack entry; toggleMenu is not used here.
     */
    @Override
    public void goBackToMyEvents(Fragment fragment, String title, MyActionBar.ActionBarStyle style, boolean toggleMenu, String tag) {
        fm.beginTransaction().replace(R.id.container, fragment, tag).commit();
        fm.executePendingTransactions();

        mActionBar.setActionBarTitle(title);
        mActionBar.setStyle(style);
    }

    /**
     * Stashes the three bitmaps and opens the donate picker in "update" mode for this event;
     * onUpdateAmutaSelected puts the new logo in slot 1 and reopens the edit screen.
     */
    @Override
    public void udpateEventAmuta(Event event, Bitmap eventImage, Bitmap amutaLogo, Bitmap hostedImage) {
        tmpEditEventBitmaps = new Bitmap[3];
        tmpEditEventBitmaps[0] = eventImage;
        tmpEditEventBitmaps[1] = amutaLogo;
        tmpEditEventBitmaps[2] = hostedImage;
        FragmentDonateTo fragment = FragmentDonateTo.getInstance();
        fm.beginTransaction().replace(R.id.container, fragment, "TAG_CHOOSE_DONATE_TO").addToBackStack(null).commit();
        fm.executePendingTransactions();
        mActionBar.setActionBarTitle("Donate to");
        mActionBar.setStyle(MyActionBar.ActionBarStyle.DonateTo);

        fragment.setMode("update", event);
    }

    /**
     * Needs tmpEditEventBitmaps from udpateEventAmuta; only the logo slot changes, the array goes
     * to the edit fragment and is then dropped.
     */
    @Override
    public void onUpdateAmutaSelected(Event event, Bitmap amutaImage) {
        tmpEditEventBitmaps[1] = amutaImage;
        FragmentEditEvent fragment = FragmentEditEvent.getInstance();
        fm.beginTransaction().replace(R.id.container, FragmentEditEvent.getInstance(), "TAG_EDIT_EVENT").addToBackStack(null).commit();
        fm.executePendingTransactions();
        mActionBar.setActionBarTitle("Edit Event");
        mActionBar.setStyle(MyActionBar.ActionBarStyle.EditEvent);
        fragment.setData(event, tmpEditEventBitmaps[0], tmpEditEventBitmaps[1], tmpEditEventBitmaps[2]);
        tmpEditEventBitmaps = null;
    }

    /**
     * Same stash-and-pick pattern as udpateEventAmuta, with the location picker in "update" mode;
     * onAddressUpdate consumes the array.
     */
    @Override
    public void updateEventLocation(Event event, Bitmap eventImage, Bitmap amutaLogo, Bitmap hostedImage) {
        tmpEditEventBitmaps = new Bitmap[3];
        tmpEditEventBitmaps[0] = eventImage;
        tmpEditEventBitmaps[1] = amutaLogo;
        tmpEditEventBitmaps[2] = hostedImage;

        FragmentChooseLocation fragment = FragmentChooseLocation.getInstance();
        fm.beginTransaction().replace(R.id.container, fragment, "TAG_CHOOSE_LOCATION").addToBackStack(null).commit();
        fm.executePendingTransactions();
        mActionBar.setStyle(MyActionBar.ActionBarStyle.Location);

        fragment.setMode("update", event);
    }

    /**
     * Needs tmpEditEventBitmaps from updateEventLocation; the event passed in already carries the
     * new address.
     */
    @Override
    public void onAddressUpdate(Event event) {
        FragmentEditEvent fragment = FragmentEditEvent.getInstance();
        fm.beginTransaction().replace(R.id.container, FragmentEditEvent.getInstance(), "TAG_EDIT_EVENT").addToBackStack(null).commit();
        fm.executePendingTransactions();
        mActionBar.setActionBarTitle("Edit Event");
        mActionBar.setStyle(MyActionBar.ActionBarStyle.EditEvent);
        fragment.setData(event, tmpEditEventBitmaps[0], tmpEditEventBitmaps[1], tmpEditEventBitmaps[2]);
        tmpEditEventBitmaps = null;
    }

    /**
     * Preferences hold no double, so both coordinates are stored as strings, which getUserLocation
     * parses back.
     */
    @Override
    public void onLocationChanged(Location location) {
        sp.edit().putString("USER_LATITUDE", location.getLatitude() + "").commit();
        sp.edit().putString("USER_LONGITUDE", location.getLongitude() + "").commit();
        lm.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Ignored while the splash is still up. The back-button listener is set again on each show;
     * back hides the dialog and then runs the normal onBackPressed logic.
     */
    @Override
    public void showPleaseWaitDialog(String msg) {
        if (splashLayout == null) {

            pleaseWaitDialog.setMessage(msg);
            pleaseWaitDialog.setOnBackButtonPressedListener(new PleaseWaitDialog.OnBackButtonPressedListener() {
                @Override
                public void onBackButtonPressed() {
                    pleaseWaitDialog.hide();
                    onBackPressed();
                }
            });
            pleaseWaitDialog.show();
        }
    }

    @Override
    public void hidePleaseWaitDialog() {
        pleaseWaitDialog.hide();
    }

    @Override
    public void loginWithFacebook() {
        onLoginButtonClicked();
    }

    /**
     * A null user means the login did not complete. New and returning users take the same path.
     * The Facebook result reaches Parse through onActivityResult and finishAuthentication.
     */
    private void onLoginButtonClicked() {
        List<String> permissions = Arrays.asList("user_about_me",
                "public_profile",  "email");

        ParseFacebookUtils.logIn(permissions, this, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException err) {
                if (user == null) {
                    hidePleaseWaitDialog();
                    Log.d("DonaSecond", "Uh oh. The user cancelled the Facebook login.");
                } else if (user.isNew()) {
                    Log.d("DonaSecond", "User signed up and logged in through Facebook!");
                    showPleaseWaitDialog("Login in...");
                    goHomeAfterFacebookLogin();
                } else {
                    Log.d("DonaSecond", "User logged in through Facebook!");
                    showPleaseWaitDialog("Login in...");
                    goHomeAfterFacebookLogin();
                }
            }
        });
    }

    /**
     * Only successful results with data are handled, and request code 72245 is left alone. Data
     * carrying a Uri is treated as an image pick and ignored here; data without one is passed to
     * Parse to finish Facebook authentication.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (requestCode != 72245) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
// do nothing
                    } else {
                        ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
                    }
                }
            }
        }
    }

    /**
     * Pops the login page pushed by goToLoginWelcome at once, so the screen beneath is back before
     * the profile request returns.
     */
    private void goHomeAfterFacebookLogin() {
        fm.popBackStackImmediate();
        mSidemenu.setLogOutBtnVisibility(View.VISIBLE);
        makeMeRequest();
    }

    /**
     * On success the profile fields are copied to the Parse user, userHaveImage is recorded so
     * onLoginSignupSuccess loads the bar image, and the picture download starts with the Facebook
     * id. Errors are only logged.
     */
    private void makeMeRequest() {
        Request request = Request.newMeRequest(ParseFacebookUtils.getSession(),
                new Request.GraphUserCallback() {
                    @Override
                    public void onCompleted(GraphUser user, Response response) {
                        // If the response is successful
                        if (user != null) {
                            ParseUser currentUser = ParseUser.getCurrentUser();
                            currentUser.put("fullName", (String) user.getProperty("name"));
                            currentUser.put("countryCode", getCountryCode());
                            currentUser.put("countryCurrency", getLocaleCurrency(getCountryCode()));
                            currentUser.put("email", (String) user.getProperty("email"));

                            sp.edit().putBoolean("userHaveImage", true).commit();
                            new DownloadUserImage(ActivityMain.this, currentUser, mActionBar).execute(user.getId());

                            // Once the profile is saved the feed is rebuilt for the user and their permissions are looked up.
                            currentUser.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    onLoginSignupSuccess();
                                    Requests.checkUserPermissions(currentUser);
                                }
                            });
                        } else if (response.getError() != null) {
                            if ((response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_RETRY)
                                    || (response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION)) {
                                Log.d("Dona sec", "The facebook session was invalidated." + response.getError());
                            } else {
                                Log.d("Dona sec", "Some other error: " + response.getError());
                            }
                        }
                    }
                });
        request.executeAsync();
    }

    /**
     * Prefers the SIM's country and falls back to the network's when the SIM gives an empty
     * string, upper-cased, for example "us" becomes "US"; any exception leaves "".
     */
    public String getCountryCode() {//extract users country code
        String countryCode = "";
        try {
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            countryCode = tm.getSimCountryIso().toUpperCase();
            if (countryCode == null || countryCode.isEmpty())
                countryCode = tm.getNetworkCountryIso().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countryCode;
    }

    /**
     * Builds a country-only Locale and returns its currency symbol upper-cased; for example "US"
     * gives "$" on an English-US device. An empty or unknown code makes Currency.getInstance
     * throw, and "" is returned.
     */
    public String getLocaleCurrency(String countryCode) {
        String currencySymbol = "";
        try {
            Locale loc = new Locale("", countryCode);
            currencySymbol = Currency.getInstance(loc).getSymbol().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currencySymbol;
    }


    @Override
    public void filterFeed(CharSequence s) {
        FragmentFeed.getInstance().filterFeed(s);
    }

    @Override
    public void filterMyEvents(CharSequence s) {
        FragmentMyEvents.getInstance().filterFeed(s);
    }

    @Override
    public void refreshUserProfileImage() {
        mActionBar.setUserImage();
    }

    @Override
    public void setmActionBarColor(int color) {
        setActionBarColor(color);
    }

    /**
     * Without a stored fix both defaults are "0", so the result is the point (0, 0).
     */
    @Override
    public ParseGeoPoint getUserLocation() {
        Double lat = Double.valueOf(sp.getString("USER_LATITUDE", "0")), lng = Double.valueOf(sp.getString("USER_LONGITUDE", "0"));
        return new ParseGeoPoint(lat, lng);
    }

    /**
     * Hands the fragment the active event and cached bitmaps first, then clears them, so a later
     * goBackToEventPage or goBackToEditableEventPage has no event or bitmaps until one is set
     * again.
     */
    @Override
    public void goBackToEditableEventPage() {
        FragmentEditableEvent fragment = FragmentEditableEvent.getInstance();
        fm.beginTransaction().replace(R.id.container, fragment, "TAG_EDITABLE_EVENT").commit();
        fm.executePendingTransactions();

        fragment.setData(App.getActiveEvent(), eventImage, amutaImage, hostedImage);
        if (App.getActiveEvent().hostOrAttend.equals("host"))
            mActionBar.setStyle(MyActionBar.ActionBarStyle.EditableEvent);
        else
            mActionBar.setStyle(MyActionBar.ActionBarStyle.UnEditableEvent);

        App.setActiveEvent(null);
        eventImage = amutaImage = hostedImage = null;
    }

    @Override
    public void addContactUsListener(ContactUsListener listener) {
        mActionBar.addContactUsListener(listener);
    }

    @Override
    public void removeContactUsListener() {
        mActionBar.removeContactUsListener();
    }

    @Override
    public void setSendButtonEnabled(boolean enable) {
        mActionBar.setNextBtnEnabled(enable);
    }

    @Override
    public void showOneButtonDialog(String msg) {
        new OneButtonDialog(this,msg);
    }

    /**
     * null until the first hosting query returns and again after logOut.
     */
    @Override
    public ArrayList<Event> getHostingEventsList() {
        return hostingEvents;
    }

    /**
     * Returns null while the full load is running. The listener is stored only when the caller
     * asks to be notified when the load ends, and a later call replaces an earlier one.
     */
    @Override
    public ArrayList<Event> getAttendingEventsList(WaitingForEventsListener listener, boolean notifyWhenLoaded) {
        if (!waitingForFullAttendingEvents)
            return attendingEvents;
        else {
            if (notifyWhenLoaded)
                waitingForEventslistener = listener;
            return null;
        }
    }

    @Override
    public MainFragmentListener getMainFragmentListener() {
        return this;
    }

    /**
     * The App flag is cleared before goToEventSummary runs, so the summary opens once per
     * completed hosted video; it gets no bitmaps.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(this, "YOUR_USAGE_REPORTING_ID");
        if (App.VIDEO_HOST_COMPLETED) {
            App.VIDEO_HOST_COMPLETED = false;
            goToEventSummary(App.lastVideoEvent, null, null);
            App.lastVideoEvent = null;
        }

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

            PackageInfo packageInfo
                    = getPackageManager().getPackageInfo(getPackageName(), 0);
            int currentAppVersion = packageInfo.versionCode;

            int lastRecordedAppVersion = prefs.getInt(LAST_RECORDED_VERSION_KEY, -1);

            // Example: on first run the stored value is -1, so versionCode 12 reports and stores
            // 12; later resumes skip the report until a build with versionCode 13 is installed.
            if (currentAppVersion > lastRecordedAppVersion) {
                AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "1", true);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(LAST_RECORDED_VERSION_KEY, currentAppVersion);
                editor.commit();
            }
        } catch (Exception e) {
            Log.w("MyApp", e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        lm.removeUpdates(this);
        super.onDestroy();
    }

}
