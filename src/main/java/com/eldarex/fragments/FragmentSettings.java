package com.eldarex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eldarex.activities.ActivityMain;
import com.eldarex.activities.R;
import com.eldarex.adapters.SettingsAdapter;
import com.eldarex.utils.MyActionBar;
import com.eldarex.utils.SideMenu;

import java.util.ArrayList;

/**
 * List of the settings screens. Only Contact us has a screen in the app; a row opens it on top of
 * this list through the side menu listener, so back returns here.
 */
public class FragmentSettings extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Both the row's text and the title handed on; onItemClick matches rows by this text, so the
	 * two must stay the same string.
	 */
	private static final String CONTACT_US = "Contact Us";

	private static FragmentSettings mInstance;
	private SideMenu.SideMenuListener listener;
	private ArrayList<String> settings;

	/**
	 * Public no-argument constructor, needed for the framework to recreate the fragment.
	 */
	public FragmentSettings() {}

	/**
	 * The host activity must implement SideMenu.SideMenuListener or the cast throws.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (SideMenu.SideMenuListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container, false);
		view.setLayoutParams(MyActionBar.actionBarPadding);

		// Made afresh with every view, so coming back from Contact us does not add the row twice.
		settings = new ArrayList<String>();
		settings.add(CONTACT_US);

		ListView lv = (ListView) view.findViewById(R.id.settings_listView);
		lv.setAdapter(new SettingsAdapter(getActivity(), settings));
		lv.setOnItemClickListener(this);
		return view;
	}

	/**
	 * Contact us goes back here with a plain popBackStack, which leaves the action bar in the
	 * ContactUs style; the list puts its own style and title back whenever its view is made.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ActivityMain.setActionBarStyle(MyActionBar.ActionBarStyle.Settings);
		ActivityMain.setActionBarTitle("Settings");
	}

	public static FragmentSettings getInstance() {
		if (mInstance == null) {
			mInstance = new FragmentSettings();
		}
		return mInstance;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes settings, the same list the adapter shows.
		if (CONTACT_US.equals(settings.get(position))) {
			listener.onSettingItemClick(FragmentContacttUs.getInstance(), CONTACT_US,
					MyActionBar.ActionBarStyle.ContactUs, false, "TAG_CONTACT_US");
		}
	}
}
