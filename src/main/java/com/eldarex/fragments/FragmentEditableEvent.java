/*
 * Shows one event owned by the user in read-only views and passes it on for editing. setData must
 * run after onCreateView: it fills the views, keeps the event and registers with the hosting
 * activity, which has to implement both MyEventsListener and MainFragmentListener. When the
 * activity asks for an edit, onEditEvent pulls the bitmaps back out of the image views and hands
 * them, with the event, to goToEditEvent. Taps either open the event's map position, which is
 * offered only when its place is not hidden, or share the active event behind a wait dialog.
 */
package com.eldarex.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarex.activities.R;
import com.eldarex.data_holders.Event;
import com.eldarex.dialogs.PleaseWaitDialog;
import com.eldarex.general.App;
import com.eldarex.listeners.MyEventsListener;
import com.eldarex.tasks.ShareEventTask;
import com.eldarex.utils.CircularImageView;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseGeoPoint;

import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FragmentEditableEvent extends Fragment implements MyEventsListener.OnEditEventListener,View.OnClickListener {

	/**
	 * Created on the first getInstance call and then shared by every later call, since nothing in
	 * this class resets it.
	 */
	private static FragmentEditableEvent mInstance;
	private Event event;
	/**
	 * Kept only so that onEditEvent knows whether a host picture was set; null means there is
	 * none.
	 */
	private Bitmap hostedImage;
	private TextView description, eventTitle, hostedBy, eventLocation, date, time, participants, amuta;
	private ImageView amutaLogo, eventImage;
	private CircularImageView ivHostedImage;
	private LinearLayout locationLayout;
	private MyEventsListener listener;
	private MainFragmentListener mainListener;
	private LinearLayout shareLayout;
	
	public FragmentEditableEvent(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_my_event_editable, container, false);
		
		eventTitle = (TextView)view.findViewById(R.id.event_title_textView);
		hostedBy = (TextView)view.findViewById(R.id.hostedBy_textView);
		eventLocation = (TextView)view.findViewById(R.id.event_location);
		date = (TextView)view.findViewById(R.id.event_date);
		time = (TextView)view.findViewById(R.id.event_time);
		participants = (TextView)view.findViewById(R.id.event_participants);
		
		description = (TextView)view.findViewById(R.id.event_description);
		amuta = (TextView)view.findViewById(R.id.amuta_name_textView);
		
		shareLayout = (LinearLayout)view.findViewById(R.id.edit_event_page_share);
		shareLayout.setOnClickListener(this);
		
		eventImage = (ImageView)view.findViewById(R.id.event_image);
		amutaLogo = (ImageView)view.findViewById(R.id.amuta_logo);
		ivHostedImage = (CircularImageView)view.findViewById(R.id.event_page_hostedBy_image);
		locationLayout = (LinearLayout)view.findViewById(R.id.location_layout);
		
		return view;
	}
	
	public static FragmentEditableEvent getInstance() {
		if (mInstance == null) {
			mInstance = new FragmentEditableEvent();
		}
		return mInstance;
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		// Reachable only when setData gave the row a click listener, which happens only when the
		// event's place is not hidden.
		case R.id.location_layout:
			ParseGeoPoint point = event.eventGeoLocation;
			mainListener.showEventLocation(new LatLng(point.getLatitude(), point.getLongitude()));
			break;
			
		case R.id.edit_event_page_share:
			final PleaseWaitDialog dialog = new PleaseWaitDialog(getActivity());
			dialog.setMessage("");
			dialog.show();
			// Shares App.getActiveEvent() rather than the event field. The dialog is hidden on
			// either outcome, and a toast appears only on failure.
			new ShareEventTask(getActivity(), App.getActiveEvent(), new ShareEventTask.OnShareCompletedListener() {
				@Override
				public void onShareCompleted(boolean success) {
					dialog.hide();
					if (!success) {
						Toast.makeText(getActivity(), "Something went wrong...", Toast.LENGTH_LONG).show();
					}
				}
			});
			break;
		}
	}
	
	public void setData(Event e, Bitmap eventBitmap, Bitmap amutaBitmap, Bitmap userBitmap) {
		
		// Both casts throw ClassCastException if the activity lacks either interface, and
		// getActivity must be non-null, so the fragment has to be attached.
		mainListener = (MainFragmentListener)getActivity();
		listener = (MyEventsListener)getActivity();
		listener.addOnEditEventListener(this);
		
		event = e;
		
		eventImage.setImageBitmap(eventBitmap);
		amutaLogo.setImageBitmap(amutaBitmap);
		hostedImage = userBitmap;
		if (userBitmap != null) {
			ivHostedImage.setImageBitmap(userBitmap);
		}
		
		eventTitle.setText(e.eventName);
		hostedBy.setText(e.personName);
		eventLocation.setText(e.address);
		setDate(date, e);
		setTime(time, e);
		// Shows the number joined over the capacity, so 7 joined out of 10 guests reads 7/10.
		participants.setText(e.eventCurrentParticipantCount + "/" + e.eventQuantityOfGuests);
		description.setMovementMethod(new ScrollingMovementMethod());
		description.setText(e.eventDescription);
		amuta.setText("\"" + e.amutaName + "\"");
		
		// A hidden place shows only the distance to the user, rounded to whole kilometres with
		// HALF_UP (2.5 km gives 3, 2.49 gives 2) and placed after the km text. The row then gets
		// no click listener.
		if (event.hideLocation) {
			DecimalFormat df = new DecimalFormat("#");
			df.setRoundingMode(RoundingMode.HALF_UP);
			String distance = df.format(e.eventGeoLocation.distanceInKilometersTo(mainListener.getUserLocation()));
			eventLocation.setText(getResources().getString(R.string.km) + distance);
		} else {
			eventLocation.setText(e.eventLocationName);
			locationLayout.setOnClickListener(this);	
		}
	}

	private void setDate(TextView date,Event event) {
        SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        // Uses day-first only when the default locale's short pattern is exactly dd/MM/yy. Any
        // other pattern, including d/M/yy, gets month-first.
        DateFormat format = df.toPattern().equals("dd/MM/yy") ? new SimpleDateFormat("dd/MM/yy") : new SimpleDateFormat("MM/dd/yy");
        date.setText(format.format(event.eventDate));
    }
    
    private void setTime(TextView time, Event event) {
    	// Uses a 24-hour clock, so an event at 2:05 pm reads 14:05.
    	DateFormat dateFormat = new SimpleDateFormat("HH:mm");
    	time.setText(dateFormat.format(event.eventDate));
    }
    
	@Override
	public void onEditEvent() {
		// These casts hold because setData filled the views through setImageBitmap. Any other
		// drawable type would throw ClassCastException.
		Bitmap eventBitmap = ((BitmapDrawable)eventImage.getDrawable()).getBitmap();
		Bitmap amutaBitmap = ((BitmapDrawable)amutaLogo.getDrawable()).getBitmap();
		Bitmap userBitmap = null;
		if (hostedImage != null) {
			userBitmap = ((BitmapDrawable)ivHostedImage.getDrawable()).getBitmap();
		}
		mainListener.goToEditEvent(event, eventBitmap, amutaBitmap, userBitmap);
	}
	
	@Override
	public void updateEvent() {
	}
	
	@Override
	public void onCancelEdit() {
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the addOnEditEventListener call made in setData.
		listener.removeOnEditEventListener();
	}
}
