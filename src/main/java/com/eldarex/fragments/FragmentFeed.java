/*
 * Shows the main list of events. It builds one request object holding the login state, sort type,
 * SIM or network country code, empty filter text and stored location, then starts a background
 * GetEvents fetch with it. On each result it sorts the list, wraps it in a new FeedAdapter and
 * attaches it to the ListView. The header row depends on login: logged-out users get an
 * introduction with a login button and an action bar that turns nearly transparent while the
 * header is at the top, and logged-in users get a three-tab bar whose taps change the sort type
 * and refetch. A CounterTasksManager is shared with every adapter so that countdowns of recycled
 * rows can be stopped, and getInstance and reload hand out one cached static instance, which
 * onDestroyView clears.
 */
package com.eldarex.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldarex.activities.ActivityMain;
import com.eldarex.activities.R;
import com.eldarex.activities.VideoIntroActivity;
import com.eldarex.adapters.FeedAdapter;
import com.eldarex.data_holders.Event;
import com.eldarex.data_holders.GetEventsData;
import com.eldarex.enums.SortType;
import com.eldarex.general.App;
import com.eldarex.tasks.CountDownTask;
import com.eldarex.tasks.GetEvents;
import com.eldarex.utils.CircularImageView;
import com.eldarex.utils.CounterTasksManager;
import com.eldarex.utils.HideActionBarListener;
import com.eldarex.utils.MemoryHelper;
import com.eldarex.utils.MyActionBar;
import com.parse.ParseUser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The main feed screen. shows the events fetched from the server.
 * events are sorted using {@link Event#compareTo(Object)}
 */
@SuppressLint("ShowToast")
public class FragmentFeed extends Fragment implements FeedAdapter.OnUserEventsGetComplete, View.OnClickListener
        , ListView.OnItemClickListener, GetEvents.GetEventsCallback {

    /**
     * Cached instance returned by getInstance; replaced by reload and cleared in onDestroyView
     * only while it is still this object.
     */
    private static FragmentFeed mInstance;
    /**
     * Events currently shown; list position p maps to index p - 1 because the header takes
     * position 0. Replaced wholesale by each fetch result.
     */
    private ArrayList<Event> events;
    float mPreviousX;
    float mPreviousY;
    private FeedAdapter adapter;
    /**
     * Handle to the latest fetch; getEvents frees it before starting the next one.
     */
    private WeakReference<GetEvents> mGetEventsTask;
    /**
     * Host activity cast in onAttach; used for the wait dialog, action bar color and navigation,
     * so it must be set before onCreateView calls getEvents.
     */
    private MainFragmentListener fragmentListener;
    private ListView feedLv;
    private TextView tvNoEvents;
    private HideActionBarListener actionBarListener;
    private FrameLayout.LayoutParams headerPadding;
    /**
     * Tracks countdown tasks per row view; handed to each adapter and queried by the recycler
     * listener to stop a recycled row's task.
     */
    private CounterTasksManager countTaskManager;

    /**
     * These tab views exist only in the logged-in filter-bar header and stay null with the
     * introduction header; the visible indicator marks the selected sort.
     */
    private View soonIndicator;
    private View popularIndicator;
    private View nearbyIndicator;
    private ImageView ivSoon;
    private ImageView ivPopular;
    private ImageView ivNearby;
    private TextView tvSoon;
    private TextView tvPopular;
    private TextView tvNearby;
    /**
     * Text color for the two unselected tabs.
     */
    private int unSelectedColor;

    private SharedPreferences sp;

    /**
     * Shared fetch request; onClick changes its sortType and every getEvents call reuses it.
     */
    private GetEventsData mGetEventsData;

    public FragmentFeed() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        // Must be set before getUserGeoLat and getUserGeoLon read from it below.
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mGetEventsData = new GetEventsData();
        mGetEventsData.isUserLoggedIn = isLoggedIn();
        mGetEventsData.sortType = SortType.DEFAULT;
        mGetEventsData.countryCode = getCountryCode();
        mGetEventsData.filterText = "";
        mGetEventsData.geoLat = getUserGeoLat();
        mGetEventsData.geoLon = getUserGeoLon();

        tvNoEvents = (TextView) view.findViewById(R.id.no_events_msg);
        unSelectedColor = getResources().getColor(R.color.app_grey);

        countTaskManager = new CounterTasksManager();

        // Starts empty so getEventsArrSize works before the first result; the fetch starts before
        // feedLv is looked up, and the result handler returns early while feedLv is null.
        events = new ArrayList<>();
        getEvents(false);

        feedLv = (ListView) view.findViewById(R.id.feed_listView);
        final View header;

        if (ParseUser.getCurrentUser() == null) {

            // show the intro video only once
            if (App.showIntroVideo) {
                Intent introIntent = new Intent(getActivity(), VideoIntroActivity.class);
                // Cleared before starting the activity so a later creation of this view does not
                // launch the video again.
                App.showIntroVideo = false;
                startActivity(introIntent);
            }

            header = getActivity().getLayoutInflater().inflate(R.layout.header_introduction, null);
            header.findViewById(R.id.login_button).setOnClickListener(this);
            TextView tvIntroduction = (TextView) header.findViewById(R.id.tv_introduction);
            TextView tvIntroductionSecond = (TextView) header.findViewById(R.id.tv_introduction_second);
            // The font is loaded from the app assets and applied to both introduction text views.
            Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "Handlee-Regular.ttf");
            tvIntroduction.setTypeface(type);
            tvIntroductionSecond.setTypeface(type);

            // The tag records which kind of header was added.
            header.setTag("intoduction");
        } else {
            header = getActivity().getLayoutInflater().inflate(R.layout.header_filter_bar, null);

            FrameLayout headerTopPadding = (FrameLayout) header.findViewById(R.id.topPadding);

            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) headerTopPadding.getLayoutParams();
            // Pushes the filter bar down by the action bar height so the tabs start below the
            // action bar.
            params.topMargin = MyActionBar.actionBarHeight;

            headerTopPadding.setLayoutParams(params);

            header.findViewById(R.id.soon_layout).setOnClickListener(this);
            header.findViewById(R.id.popular_layout).setOnClickListener(this);
            header.findViewById(R.id.nearby_layout).setOnClickListener(this);

            soonIndicator = header.findViewById(R.id.indicator_soon);
            popularIndicator = header.findViewById(R.id.indicator_popular);
            nearbyIndicator = header.findViewById(R.id.indicator_nearby);

            ivSoon = (ImageView) header.findViewById(R.id.soon_image);
            ivPopular = (ImageView) header.findViewById(R.id.popular_image);
            ivNearby = (ImageView) header.findViewById(R.id.nearby_image);

            tvSoon = (TextView) header.findViewById(R.id.soon_text);
            tvPopular = (TextView) header.findViewById(R.id.popular_text);
            tvNearby = (TextView) header.findViewById(R.id.nearby_text);

            header.setTag("regular");
        }

        // The header carries a blank Event as its data and is selectable, so taps on it reach
        // onItemClick at position 0.
        feedLv.addHeaderView(header, new Event(), true);

        feedLv.setOnItemClickListener(this);

        // Only the logged-out feed changes the action bar color while scrolling.
        if (ParseUser.getCurrentUser() == null) {
            feedLv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // if the header is above the action bar make the action bar
                    // transparent
                    if (totalItemCount != 0 && firstVisibleItem == 0) {
                        fragmentListener.setmActionBarColor(getResources()
                                .getColor(R.color.almost_transparent));
                    } else {
                        // Any other state, including an empty list with totalItemCount 0, uses the
                        // solid app color.
                        fragmentListener.setmActionBarColor(getResources().getColor(
                                R.color.app_turkiz));
                    }
                }
            });
        }

        feedLv.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                // stop the counter task of a view moved to the scrap heap
                try {
                    // Any exception from the lookup or from stop is caught and printed so
                    // recycling a row does not end the scroll with a crash.
                    CountDownTask task = countTaskManager.get(view);
                    task.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    /**
     * Lazily creates the shared instance; later calls return the same object until reload replaces
     * it or onDestroyView clears it.
     */
    public static FragmentFeed getInstance() {
        if (mInstance == null) {
            mInstance = new FragmentFeed();
        }
        return mInstance;
    }

    /**
     * Always discards the cached instance and caches a new one, so the next getInstance returns
     * the new object.
     */
    public static FragmentFeed reload() {
        mInstance = new FragmentFeed();
        return mInstance;
    }

	/*
     * ===============================================================
	 * filter feed by text
	 * ===============================================================
	 */

    public void filterFeed(CharSequence s) {
        // adapter is null before the first result and after onDestroyView; the
        // NullPointerException is caught, so text filtered then has no effect.
        try {
            adapter.getFilter().filter(s);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /*
     * ===================================================================
	 * must take this instance down to null when leaving the main activity
	 * otherwise will have a memory leak on the fragment
	 * ===================================================================
	 */

    @Override
    public void onDestroyView() {
        // Nulling these makes late fetch results return early in onGetEventsComplete instead of
        // touching a destroyed view.
        adapter = null;
        feedLv = null;
        // Only when this is still the shared instance: a feed replaced by a newer one (login, log
        // out) must not clear the instance that is now showing.
        if (mInstance == this)
            mInstance = null;

        // Clears the countdown tasks tracked for this view's rows.
        countTaskManager.clearCountTasks();

        super.onDestroyView();
    }

    /*
     * ===================================================================
	 * On Attach Calback will be called when this fragment will be attached to
	 * the activity
	 * ===================================================================
	 */

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts throw ClassCastException unless the host activity implements
        // HideActionBarListener and MainFragmentListener.
        actionBarListener = (HideActionBarListener) activity;
        fragmentListener = (MainFragmentListener) activity;
    }

    @Override
    public void onClick(View v) {
        // A tab acts only when it is not already selected, so tapping the current sort does not
        // refetch; each one sets the sort type, refetches, then highlights itself and greys the
        // other two. The tab ids exist only in the logged-in header, and login_button only in the
        // introduction header.
        switch (v.getId()) {
            case R.id.soon_layout:
                if (soonIndicator.getVisibility() != View.VISIBLE) {
                    mGetEventsData.sortType = SortType.DEFAULT;
                    getEvents(false);
                    soonIndicator.setVisibility(View.VISIBLE);
                    popularIndicator.setVisibility(View.INVISIBLE);
                    nearbyIndicator.setVisibility(View.INVISIBLE);
                    ivSoon.setImageResource(R.drawable.soon_icon_selected);
                    ivPopular.setImageResource(R.drawable.popular_icon);
                    ivNearby.setImageResource(R.drawable.near_icon);
                    tvSoon.setTextColor(getResources().getColor(R.color.app_orange));
                    tvPopular.setTextColor(unSelectedColor);
                    tvNearby.setTextColor(unSelectedColor);
                }
                break;
            case R.id.popular_layout:
                if (popularIndicator.getVisibility() != View.VISIBLE) {
                    mGetEventsData.sortType = SortType.POPULAR;
                    getEvents(false);
                    soonIndicator.setVisibility(View.INVISIBLE);
                    popularIndicator.setVisibility(View.VISIBLE);
                    nearbyIndicator.setVisibility(View.INVISIBLE);
                    ivSoon.setImageResource(R.drawable.soon_icon);
                    ivPopular.setImageResource(R.drawable.popular_icon_selected);
                    ivNearby.setImageResource(R.drawable.near_icon);
                    tvSoon.setTextColor(unSelectedColor);
                    tvPopular.setTextColor(getResources().getColor(R.color.app_yellow));
                    tvNearby.setTextColor(unSelectedColor);
                }
                break;
            case R.id.nearby_layout:
                if (nearbyIndicator.getVisibility() != View.VISIBLE) {
                    mGetEventsData.sortType = SortType.NEAR_BY;
                    getEvents(false);
                    soonIndicator.setVisibility(View.INVISIBLE);
                    popularIndicator.setVisibility(View.INVISIBLE);
                    nearbyIndicator.setVisibility(View.VISIBLE);
                    ivSoon.setImageResource(R.drawable.soon_icon);
                    ivPopular.setImageResource(R.drawable.popular_icon);
                    ivNearby.setImageResource(R.drawable.near_icon_selected);
                    tvSoon.setTextColor(unSelectedColor);
                    tvPopular.setTextColor(unSelectedColor);
                    tvNearby.setTextColor(getResources().getColor(R.color.app_green));
                }
                break;
            case R.id.login_button:

                // The introduction header's button goes straight to the login flow.
                fragmentListener.goToLoginWelcome();
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the feed action bar style each time the host activity is created with this
        // fragment.
        ActivityMain.setActionBarStyle(MyActionBar.ActionBarStyle.Feed);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Logged-out users are sent to login on any tap, the header included.
        if (ParseUser.getCurrentUser() != null) {
            // Example: tapping the first event gives position 1, which opens events.get(0).
            ImageView eventImage = (ImageView) view.findViewById(R.id.feed_adapter_event_image);

            // Rows without the event image view are ignored; otherwise the three bitmaps already
            // shown in the row are passed on so the event page can display them.
            if (eventImage != null) {
                BitmapDrawable drawable = (BitmapDrawable) (eventImage.getDrawable());
                Bitmap bm = drawable.getBitmap();

                ImageView amutaImage = (ImageView) view.findViewById(R.id.amuta_logo);
                BitmapDrawable amutaDrawable = (BitmapDrawable) (amutaImage.getDrawable());
                Bitmap amutaBm = amutaDrawable.getBitmap();

                CircularImageView hostedImage = (CircularImageView) view.findViewById(R.id.hostedBy_image);
                BitmapDrawable hostedDrawable = (BitmapDrawable) (hostedImage.getDrawable());
                Bitmap hostedBm = hostedDrawable.getBitmap();

                // position 0 is the header
                fragmentListener.goToEventPage(events.get(position - 1), bm, amutaBm, hostedBm);
            }
        } else {
            fragmentListener.goToLoginWelcome();
        }
    }

    @Override
    public void onGetEventsComplete(ArrayList<Event> events) {
        // Results arriving after onDestroyView, when feedLv is null, or after the fragment is
        // detached from its activity are dropped without hiding the wait dialog.
        if (feedLv == null || getActivity() == null) {
            return;
        }

        // Pairs with the dialog shown in getEvents.
        fragmentListener.hidePleaseWaitDialog();

        this.events = events;

        // A false App.sortEvents skips sorting for exactly one result and is set back to true, so
        // later results are sorted with Event.compareTo again.
        if (App.sortEvents) {
            Collections.sort(events);
        } else {
            App.sortEvents = true;
        }

        // A new adapter per result replaces the previous one; it shares countTaskManager so
        // recycled rows can have their countdown stopped.
        adapter = new FeedAdapter(getActivity(), events,
                "MODE_MAIN_FEED", fragmentListener.getMainFragmentListener(), this);
        adapter.setCountTasksManager(countTaskManager);

        feedLv.setAdapter(adapter);

        // The message is hidden for any non-empty list and shown for an empty one only when logged
        // in; an empty list while logged out leaves it as it was.
        if (events.size() != 0) {
            tvNoEvents.setVisibility(View.INVISIBLE);
        } else if (isLoggedIn()) {
            tvNoEvents.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Size of the list currently held; 0 before the first result.
     */
    public int getEventsArrSize() {
        return events.size();
    }

    public boolean isEventNull() {
        return events == null;
    }

    /**
     * Each call shows the wait dialog, releases the previous task's reference and starts a new
     * GetEvents on the shared thread pool with the current request. byAmuta is passed through, and
     * every call in this class passes false.
     */
    private void getEvents(boolean byAmuta) {
        fragmentListener.showPleaseWaitDialog("Please wait");
        MemoryHelper.freeWeakReference(mGetEventsTask);
        mGetEventsTask = new WeakReference<>(new GetEvents(this, mGetEventsData, byAmuta));
        mGetEventsTask.get().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }

    private boolean isLoggedIn() {
        return ParseUser.getCurrentUser() != null;
    }

    /**
     * Returns the SIM country in upper case, or the network country when the SIM country is empty.
     * Any exception, such as the fragment not being attached, is printed and the empty string is
     * returned.
     */
    private String getCountryCode() {
        String countryCode = "";
        try {
            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(
                    Context.TELEPHONY_SERVICE);
            countryCode = tm.getSimCountryIso().toUpperCase();

            // fall back to the network country when there is no sim country
            if (countryCode == null || countryCode.isEmpty()) {
                countryCode = tm.getNetworkCountryIso().toUpperCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countryCode;
    }

    /**
     * Reads the stored latitude text; with nothing stored the default "0" gives 0.0f, and "32.5"
     * would give 32.5f. Text that is not a number throws NumberFormatException.
     */
    protected float getUserGeoLat() {
        String lat = sp.getString("USER_LATITUDE", "0");
        return Float.valueOf(lat);
    }

    /**
     * Same as getUserGeoLat, for the stored longitude.
     */
    protected float getUserGeoLon() {
        String lon = sp.getString("USER_LONGITUDE", "0");
        return Float.valueOf(lon);
    }

    /**
     * Re-sorts and rebinds the current events list using the same one-time sortEvents rule as
     * onGetEventsComplete, without touching the wait dialog or the empty message. If the view is
     * gone, the NullPointerException from the null list view is caught and printed.
     */
    @Override
    public void onUserEventsGetComplete() {
        try {
            if (App.sortEvents) {
                Collections.sort(events);
            } else {
                App.sortEvents = true;
            }

            adapter = new FeedAdapter(getActivity(), events,
                    "MODE_MAIN_FEED", fragmentListener.getMainFragmentListener(), this);
            adapter.setCountTasksManager(countTaskManager);

            feedLv.setAdapter(adapter);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only resets the refresh flag; no fetch is started here.
        if (App.REFRESH_DATA) {
            App.REFRESH_DATA = false;
        }
    }
}
