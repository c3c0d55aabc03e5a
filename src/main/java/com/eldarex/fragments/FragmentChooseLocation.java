/*
 * Lets the user pick a place either from stored recent searches or from an address chosen through
 * the host activity, then reports it back. The host must implement ChooseLocationListener, and
 * onAttach registers this fragment so the activity can forward address selections. A selected
 * address is turned into coordinates by GetCoordinatesByPlaceId, stored as a recent search and
 * shown on the embedded map. Both paths hide the list, show the map and set selectedAddress and
 * selectedAddressPoint, which onDoneSelected passes on.
 */
package com.eldarex.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.eldarex.activities.R;
import com.eldarex.adapters.LastSearchAdapter;
import com.eldarex.data.DBHelper;
import com.eldarex.data_holders.Event;
import com.eldarex.data_holders.LastSearch;
import com.eldarex.holders.SettingsHolder;
import com.eldarex.listeners.ChooseLocationListener;
import com.eldarex.tasks.GetCoordinatesByPlaceId;
import com.eldarex.utils.MyActionBar;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseGeoPoint;

import java.util.ArrayList;

public class FragmentChooseLocation extends Fragment implements
		AdapterView.OnItemClickListener, ChooseLocationListener.OnAddressSelectedListener,
		GetCoordinatesByPlaceId.OnLocationRecievedListener {

	private ListView lv;
	private ArrayList<LastSearch> lastSearches;
	private FrameLayout mapFrame;
	private DBHelper db;
	private MyMapFragment mapFragment;
	private String selectedAddress;
	private LatLng selectedAddressPoint;

	private ChooseLocationListener locationListener;
	private static FragmentChooseLocation mInstance;

	/**
	 * Only null versus non-null matters here: null reports a plain result, and non-null writes the
	 * place into the event given to setMode.
	 */
	private String mode;
	private Event event;

	@SuppressLint("Recycle")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_choose_location,
				container, false);
		view.setLayoutParams(MyActionBar.actionBarPadding);
		mapFrame = (FrameLayout) view.findViewById(R.id.mapFrame);
		lv = (ListView) view.findViewById(R.id.lastSearches_ListView);
		db = new DBHelper(getActivity());
		lastSearches = db.getLastSearches();
		// With no stored searches the list gets no adapter and no click handling.
		if (lastSearches != null) {
			lv.setAdapter(new LastSearchAdapter(getActivity(), lastSearches));
			lv.setOnItemClickListener(this);
		}
		mapFragment = new MyMapFragment();
		// Puts a new map fragment into mapFrame, replacing any fragment already there.
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.mapFrame, mapFragment, "mapFragment").commit();

		return view;
	}

	public static FragmentChooseLocation getInstance() {
		if (mInstance == null) {
			mInstance = new FragmentChooseLocation();
		}
		return mInstance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			locationListener = (ChooseLocationListener) activity;
			locationListener.addLocationChooseListener(this);
		} catch (ClassCastException e) {
			// Only logs, so locationListener stays unset.
			Log.e("FragmentChooseLocation",
					"You forget to add FragmentChooseLocation ChooseLocationListener to your Activity");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		locationListener.removeLocationChooseListener();
		db = null;
		// Keeps no views of a destroyed activity for the next caller.
		if (mInstance == this)
			mInstance = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Relies on the adapter putting a SettingsHolder on each row's tag and a LatLng on the
		// holder's title tag.
		SettingsHolder holder = (SettingsHolder) view.getTag();
		LatLng point = (LatLng) holder.title.getTag();
		mapFragment.setLocation(point);

		mapFrame.setVisibility(View.VISIBLE);
		lv.setVisibility(View.GONE);
		selectedAddress = lastSearches.get(position).placeName;
		selectedAddressPoint = point;
		locationListener.setDoneBtnTextAndAddress(selectedAddress);
	}

	@Override
	public void onAddressSelected(String placeName, String placeId) {
		findAddress(placeName, placeId);
	}

	private void findAddress(String placeName, String placeId) {
		new GetCoordinatesByPlaceId(placeName, this).execute(placeId);
	}

	@Override
	public void onLocationRecived(String name, LatLng point) {
		// The lookup may answer after this screen was destroyed (db is null then): nothing to show.
		if (db == null)
			return;
		mapFrame.setVisibility(View.VISIBLE);
		lv.setVisibility(View.GONE);
		mapFragment.setLocation(point);
		// Each resolved address is added to the recent searches shown next time.
		db.addSearch(name, point.latitude, point.longitude);
		selectedAddress = name;
		selectedAddressPoint = point;
		locationListener.setDoneBtnTextAndAddress(selectedAddress);
	}

	/**
	 * A place must have been chosen first. In event mode, selectedAddressPoint and the event from
	 * setMode must also be set, because their fields are read directly.
	 */
	public void onDoneSelected() {
		if (mode == null) {
			locationListener.onDoneSelected(selectedAddress, selectedAddressPoint);
		} else {
			ParseGeoPoint point = new ParseGeoPoint();
			point.setLatitude(selectedAddressPoint.latitude);
			point.setLongitude(selectedAddressPoint.longitude);
			event.address = selectedAddress;
			event.eventGeoLocation = point;
			locationListener.onAddressUpdate(event);
		}
	}

	public void onCancelSelected() {
		locationListener.onCancelSelected();
	}

	public void setMode(String mode, Event event) {
		this.mode = mode;
		this.event = event;
	}
}
