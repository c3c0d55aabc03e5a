/*
 * A map fragment with all gestures and the location button turned off. It shows one pin, first at
 * a fixed default position and then wherever setLocation moves it. One static instance is shared
 * until the fragment is destroyed.
 */
package com.eldarex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldarex.activities.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MyMapFragment extends SupportMapFragment
{
	
	private LatLng mPosFija;
	private static MyMapFragment mapInstance;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Runs after super.onCreateView so the map view exists before getMap is used.
		initMap();
		return v;
	}
	
	private void initMap()
	{
		UiSettings settings = getMap().getUiSettings();
		settings.setAllGesturesEnabled(false);
		settings.setMyLocationButtonEnabled(false);
		
		mPosFija =  new LatLng(31.300000, 34.450000);
		getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(mPosFija, 10));
		getMap().addMarker(new MarkerOptions().position(mPosFija)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_on_map)));
	}
	
	public static MyMapFragment getInstance()
	{
		if(mapInstance == null)
		{
			mapInstance = new MyMapFragment();
		}
		return mapInstance;
	}
	
	public void setLocation(LatLng latLng)
	{
		// Clearing first removes the earlier pin, so the map keeps a single marker; zoom 12 is
		// closer than the default view's 10.
		getMap().clear();
		getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
		getMap().addMarker(new MarkerOptions().position(latLng)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_on_map)));
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Clearing the static reference lets getInstance build a new fragment once this one is
		// destroyed.
		mapInstance = null;
	}

}
