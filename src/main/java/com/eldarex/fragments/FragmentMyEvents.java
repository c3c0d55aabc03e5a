/*
 * Shows the user's events in three swipeable tabs (all, attending, hosting) when the stored
 * userHaveEvents preference is true. Otherwise it shows a message whose link asks the host
 * activity to go to the event feed. The tabs are a ViewPager driven by MyPagerAdapter and labelled
 * by a PagerSlidingTabStrip. filterFeed sends search text to the static instance of whichever page
 * class is currently shown, and getInstance hands out one cached static instance.
 */
package com.eldarex.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.eldarex.activities.ActivityMain;
import com.eldarex.activities.R;
import com.eldarex.utils.MyActionBar;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragmentMyEvents extends Fragment implements View.OnClickListener {

  /**
   * Maps positions 0, 1 and 2 to the all, attending and hosting pages; TITLES fixes both the page
   * count and the tab labels, and any other position yields null.
   */
  public class MyPagerAdapter extends FragmentPagerAdapter {
    private final String[] TITLES = { "All", "Events Attending", "Events Hosting" };

    public MyPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return TITLES[position];
    }

    @Override
    public int getCount() {
      return TITLES.length;
    }

    @Override
    public Fragment getItem(int position) {
      Fragment fragment = null;
      switch (position) {
        case 0:
          // Each page is created with its own position as its argument.
          fragment = PagerFragmentAll.newInstance(position);
          break;
        case 1:
          fragment = PagerFragmentEventsAttending.newInstance(position);
          break;
        case 2:
          fragment = PagerFragmentEventsHosting.newInstance(position);
          break;
      }
      return fragment;
    }
  }

  /**
   * Cached by getInstance and never cleared in this class.
   */
  private static FragmentMyEvents mInstance;

  private PagerSlidingTabStrip tabs;
  private ViewPager pager;
  private MyPagerAdapter adapter;
  private MainFragmentListener mainListener;
  private SharedPreferences sp;

  public FragmentMyEvents() {
    // Required empty public constructor
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_my_events, container, false);

    LinearLayout notParticipantLayout = (LinearLayout) view.findViewById(R.id.not_participant_message);
    LinearLayout tabsLayout = (LinearLayout) view.findViewById(R.id.user_participant_layoutt);

    sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

    // Applies the shared action bar padding to the root view.
    view.setLayoutParams(MyActionBar.actionBarPadding);

    // Defaults to false, so a user with no stored flag sees the no-events message.
    if (sp.getBoolean("userHaveEvents", false)) {
      tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
      // Tabs stretch to fill the strip width.
      tabs.setShouldExpand(true);
      tabs.setIndicatorColor(getActivity().getResources().getColor(R.color.app_pink));
      pager = (ViewPager) view.findViewById(R.id.pager);
      adapter = new MyPagerAdapter(getFragmentManager());
      // r7 has no child fragment manager, so the pages are the activity's and outlive this view:
      // those an earlier view made are taken out (and the layout's pager saves no state for them).
      FragmentTransaction stalePages = getFragmentManager().beginTransaction();
      for (int i = 0; i < adapter.getCount(); i++) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // finds pages 0, 1 and 2 left by an earlier view.
        Fragment page = getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
        if (page != null) {
          stalePages.remove(page);
        }
      }
      // Committed before the adapter is set; commitAllowingStateLoss does not throw if the
      // activity state was already saved.
      stalePages.commitAllowingStateLoss();

      pager.setAdapter(adapter);
      tabs.setViewPager(pager);
    } else {
      notParticipantLayout.setVisibility(View.VISIBLE);
      tabsLayout.setVisibility(View.GONE);
      // Only this branch wires the click, so onClick is reached only while the no-events message
      // is shown.
      view.findViewById(R.id.go_to_event_feed_textView).setOnClickListener(this);
    }
    return view;
  }

  public static FragmentMyEvents getInstance() {
    if (mInstance == null) {
      mInstance = new FragmentMyEvents();
    }
    return mInstance;
  }

  /*
   * =================================================================== On Attach Callback
   * will be called when this fragment will be attached to the activity
   * ===================================================================
   */

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws ClassCastException unless the host activity implements MainFragmentListener.
    mainListener = (MainFragmentListener) activity;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.go_to_event_feed_textView:
        mainListener.goToEventFeed();
        break;
    }
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Sets the My Events action bar style when the host activity is created.
    ActivityMain.setActionBarStyle(MyActionBar.ActionBarStyle.MyEvents);
  }
  
  /*
   * =======================================================================================
   * filter the feed of the current page by text
   * =======================================================================================
   */

  public void filterFeed(CharSequence s) {
    // The current page index picks the page class the same way getItem does, and each page class
    // is reached through its own static getInstance.
    switch (pager.getCurrentItem()) {
      case 0:
        PagerFragmentAll.getInstance().filterFeed(s);
        break;
      case 1:
        PagerFragmentEventsAttending.getInstance().filterFeed(s);
        break;
      case 2:
        PagerFragmentEventsHosting.getInstance().filterFeed(s);
        break;
    }
  }
}
