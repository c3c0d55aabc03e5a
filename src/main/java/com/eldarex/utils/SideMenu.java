/*
 * Wires the side menu's rows to one click handler that forwards navigation to a SideMenuListener,
 * shows a single selection indicator, and expands or collapses the create-event sub menu. Each
 * click first collapses the sub menu unless create event itself was tapped, then asks the listener
 * to show or hide the action bar, and then dispatches by view id. The my events and create event
 * rows check for a logged-in user and send anyone else to the login page.
 */
package com.eldarex.utils;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarex.activities.R;
import com.eldarex.fragments.FragmentChangeProfilePhoto;
import com.eldarex.fragments.FragmentCreateNewEvent;
import com.eldarex.fragments.FragmentFeed;
import com.eldarex.fragments.FragmentMyEvents;
import com.eldarex.fragments.FragmentSettings;
import com.eldarex.utils.MyActionBar.ActionBarStyle;
import com.parse.ParseUser;

import java.util.ArrayList;

/**
 * Handles Side Menu bar
 */
public class SideMenu implements OnClickListener {

	private SideMenuListener	mSideBarListener;
	
	private LinearLayout		subMenu;
	private ImageView			subMenuArro;
	private LinearLayout logOut,	changePictureOut;
	private ArrayList<TextView>	indicators;
	private TextView			indicatorEventFeed, indicatorMyEvents, indicatorCreateEvent, indicatorSettings, indicatorChangePhoto;
	 
	/**
	 * The inflated view must contain every id looked up here; the cast views and the indicator
	 * list are kept for later clicks.
	 */
	public SideMenu(View inflatedView, SideMenuListener listener) {
		indicators = new ArrayList<TextView>(); 
		
		inflatedView.findViewById(R.id.eventFeed_layout).setOnClickListener(this);
		inflatedView.findViewById(R.id.myEvents_layout).setOnClickListener(this);
		
		// create event and sub menu items
		inflatedView.findViewById(R.id.createEvent_layout).setOnClickListener(this);
		subMenu = (LinearLayout) inflatedView.findViewById(R.id.createEvent_subMenu);
		inflatedView.findViewById(R.id.settings_layout).setOnClickListener(this);
		
		changePictureOut = (LinearLayout) inflatedView.findViewById(R.id.changeProfile_layout);
		changePictureOut.setOnClickListener(this);
		logOut = (LinearLayout) inflatedView.findViewById(R.id.logout_layout);
		logOut.setOnClickListener(this);
		
		inflatedView.findViewById(R.id.liveVideo_layout).setOnClickListener(this);
		inflatedView.findViewById(R.id.oneOnOne_layout).setOnClickListener(this);
		inflatedView.findViewById(R.id.group_layout).setOnClickListener(this);
		inflatedView.findViewById(R.id.gathering_layout).setOnClickListener(this);
		
		indicatorEventFeed = (TextView) inflatedView.findViewById(R.id.indicator_eventFeed);
		indicatorMyEvents = (TextView) inflatedView.findViewById(R.id.indicator_myEvents);
		indicatorCreateEvent = (TextView) inflatedView.findViewById(R.id.indicator_createEvent);
		indicatorSettings = (TextView) inflatedView.findViewById(R.id.indicator_settings);
		indicatorChangePhoto = (TextView) inflatedView.findViewById(R.id.indicator_changePhoto);
		
		// The order matters: initIndicator treats index 0, the event feed indicator, as the
		// default selection.
		indicators.add(indicatorEventFeed);
		indicators.add(indicatorMyEvents);
		indicators.add(indicatorCreateEvent);
		indicators.add(indicatorSettings);
		indicators.add(indicatorChangePhoto);
		
		subMenuArro = (ImageView) inflatedView.findViewById(R.id.subMenuArrow);
		this.mSideBarListener = listener;
		
		// if user not logged in make changes to view
		if (ParseUser.getCurrentUser() == null) {
			// Without a user the sub menu is collapsed at start; disableSubMenu does nothing if it
			// is already hidden.
			disableSubMenu();
		}
		
	}
	
	/**
	 * Applies one visibility value, such as View.GONE, to both the logout row and the change photo
	 * row.
	 */
	public void setLogOutBtnVisibility(int visibility) {
		logOut.setVisibility(visibility);
		changePictureOut.setVisibility(visibility);
	}
	
	@Override
	public void onClick(View v) {
		// Because this runs first, tapping any other row, including the sub menu's event types,
		// closes the sub menu.
		if (v.getId()!=R.id.createEvent_layout)
			disableSubMenu();
		mSideBarListener.showHideActionBar();
		switch (v.getId()) {
		case R.id.eventFeed_layout:
			mSideBarListener.onSettingItemClick(FragmentFeed.getInstance(), "Feed", ActionBarStyle.Feed,
					true, "TAG_FEED");
			setIndicator(indicatorEventFeed.getId());
			break;
		case R.id.myEvents_layout:
			if (ParseUser.getCurrentUser() != null) {
				mSideBarListener.onSettingItemClick(FragmentMyEvents.getInstance(), "My Events",ActionBarStyle.MyEvents, true, "TAG_MY_EVENTS");
				setIndicator(indicatorMyEvents.getId());
			} else {
				mSideBarListener.goToLoginPage();
			}
			break;
		case R.id.createEvent_layout:
			// check if user is logged in
			if (ParseUser.getCurrentUser() != null) {
				setIndicator(indicatorCreateEvent.getId());
				// Each tap on create event toggles the sub menu: GONE opens it with the down
				// arrow, and any other state goes to disableSubMenu, which only acts on VISIBLE.
				if (subMenu.getVisibility() == View.GONE) {
					subMenuArro.setImageResource(R.drawable.arrow_push_down);
					subMenu.setVisibility(View.VISIBLE);
				} else {
					disableSubMenu();
				}
			} else {
				mSideBarListener.goToLoginPage();
			}
			break;
		// The event type rows only pass a titled create-event fragment to the listener and leave
		// the indicator unchanged.
		case R.id.liveVideo_layout:
			mSideBarListener.createEvent(FragmentCreateNewEvent.getInstance("New Live video event"), "New Live video event", ActionBarStyle.CreateEvent, true);
			break;
		case R.id.oneOnOne_layout:
			mSideBarListener.createEvent(FragmentCreateNewEvent.getInstance("New One on One event"), "New One on One event", ActionBarStyle.CreateEvent, true);
			break;
		case R.id.group_layout:
			mSideBarListener.createEvent(FragmentCreateNewEvent.getInstance("New Group event"), "New Group event", ActionBarStyle.CreateEvent, true);
			break;
		case R.id.gathering_layout:
			mSideBarListener.createEvent(FragmentCreateNewEvent.getInstance("New Gathering event"), "New Gathering event", ActionBarStyle.CreateEvent, true);
			break;
		case R.id.settings_layout:
			mSideBarListener.onSettingItemClick(FragmentSettings.getInstance(), "Settings", ActionBarStyle.Settings,
					true, "TAG_SETTINGS");
			setIndicator(indicatorSettings.getId());
			break;
		case R.id.changeProfile_layout:
			mSideBarListener.onSettingItemClick(FragmentChangeProfilePhoto.getInstance(), "Change Profile Picture",ActionBarStyle.ChangeProfilePhoto, true, "TAG_CHANGE_PHOTO");
			setIndicator(indicatorChangePhoto.getId());
			break;
		// Logout is handed entirely to the listener; the menu changes no indicator itself.
		case R.id.logout_layout:
			mSideBarListener.onLogoutClick();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only acts when the sub menu is VISIBLE, so repeated calls change nothing.
	 */
	private void disableSubMenu() {
		if (subMenu.getVisibility() == View.VISIBLE) {
			subMenuArro.setImageResource(R.drawable.arrow_right_menu);
			subMenu.setVisibility(View.GONE);
		} 
	}
	
	/**
	 * Matches by view id, so the indicator whose id equals resId becomes VISIBLE and the rest
	 * become INVISIBLE, keeping their layout space.
	 */
	private void setIndicator(int resId) {
		for (int i = 0; i < indicators.size(); i++) {
			if (indicators.get(i).getId() == resId) {
				indicators.get(i).setVisibility(View.VISIBLE);
			} else {
				indicators.get(i).setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/** After a user signs in, set the first indicator to visible */
	public void initIndicator() {
		// Resets the selection to the first indicator whatever was selected before; with five
		// indicators, index 0 is shown and 1 to 4 are hidden.
		for (int i=0; i< indicators.size(); i++) {
			if (i==0)
				indicators.get(i).setVisibility(View.VISIBLE);
			else
				indicators.get(i).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Interface to communicate with main activity
	 */
	public interface SideMenuListener {
		/**
		 * Implemented by the host: onSettingItemClick receives a fragment, a title, an action bar
		 * style, a menu toggle flag and a tag, while createEvent gets the same without the tag.
		 */
		public void onSettingItemClick(Fragment fragment, String title, ActionBarStyle style, boolean toggleMenu, String tag);
		public void showHideActionBar();
		public void createEvent(Fragment fragment, String title, ActionBarStyle style, boolean toggleMenu);
		public void goToLoginPage();
		public void onLogoutClick();

	}
}
