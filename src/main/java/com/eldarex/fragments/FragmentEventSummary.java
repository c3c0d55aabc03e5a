/*
 * Summarises an event as an order: its title, address, weekday, date and time, how many places are
 * still open and what filling them costs. setData must run after onCreateView. Images come from
 * the bitmaps passed in, or, when those are null, are loaded by URL through Universal Image
 * Loader.
 */
package com.eldarex.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarex.activities.R;
import com.eldarex.data_holders.Event;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FragmentEventSummary extends Fragment {

	private static FragmentEventSummary mInstance;
	private TextView eventTitle, eventLocation, dateAndTime, participants, subTotal;
	private TextView amuta;
	private ImageView  eventImage, amutaLogo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_event_summary, container, false);
		
		eventTitle = (TextView)view.findViewById(R.id.event_title);
		eventLocation = (TextView)view.findViewById(R.id.event_location);
		dateAndTime = (TextView)view.findViewById(R.id.date_and_time);
		participants = (TextView)view.findViewById(R.id.participants_textView);
		subTotal = (TextView)view.findViewById(R.id.subTotal);
		amuta = (TextView)view.findViewById(R.id.amuta_name);
		
		eventImage = (ImageView)view.findViewById(R.id.event_page_event_image);
		amutaLogo = (ImageView)view.findViewById(R.id.amuta_logo);
		
		return view;
	}
	
	/**
	 * Lazily created single instance, dropped when it is destroyed.
	 */
	public static FragmentEventSummary getInstance() {
		if (mInstance == null) {
			mInstance = new FragmentEventSummary();
		}
		return mInstance;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Keeps no views of a destroyed activity for the next caller.
		if (mInstance == this)
			mInstance = null;
	}

	public void setData(Event e, Bitmap eventImageBitmap, Bitmap amutaLogoBitmap) {
		
		// A null bitmap means the image was not loaded in advance, so it is loaded from the
		// event's URL.
		if (eventImageBitmap == null) {
			ImageLoader.getInstance().displayImage(e.eventImage, eventImage);
		} else {
			eventImage.setImageBitmap(eventImageBitmap);
		}
		
		if (amutaLogoBitmap == null) {
			// eventAmutotPhoto must be non-null here, because getUrl is called on it.
			String amutaImageUrl = e.eventAmutotPhoto.getUrl();
			ImageLoader.getInstance().displayImage(amutaImageUrl, amutaLogo);
		} else {
			amutaLogo.setImageBitmap(amutaLogoBitmap);
		}
		
		
		eventTitle.setText(e.eventName);
		eventLocation.setText(e.address);
		setDateAndTime(dateAndTime, e);
		// Counts the places still free: 10 guests with 7 joined gives 3, while 7 joined out of 5
		// gives -2, which is clamped to 0.
		int numOfParticipents = e.eventQuantityOfGuests - e.eventCurrentParticipantCount;
		if (numOfParticipents < 0) {
			numOfParticipents = 0;
		}
		participants.setText(numOfParticipents + " participants");
		// The price for all free places, so 3 places at 50 gives 150, shown directly after the
		// currency symbol.
		int sum = numOfParticipents * Integer.valueOf(e.eventAmountPerParticipant);
		subTotal.setText(e.eventCurrencySymbol + sum);
		amuta.setText("\"" + e.amutaName + "\"");
	}
	
	private void setDateAndTime(TextView dateAndTimeTV, Event event) {
		Date date = event.eventDate;
        int dayNum = 0;
        String day = "";
        Calendar cal = Calendar.getInstance(); 
        cal.setTime(date); 
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the index dayNum - 1 needs a
        // days array of seven names starting with Sunday.
        dayNum =  cal.get(Calendar.DAY_OF_WEEK); 

        String[] days = getActivity().getResources().getStringArray(R.array.days);

        day = days[dayNum - 1];
        
        SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());

        // Day-first only when the locale's short pattern is exactly dd/MM/yy, otherwise
        // month-first. The hour uses a 24-hour clock.
        DateFormat format = df.toPattern().equals("dd/MM/yy") ? new SimpleDateFormat("dd/MM/yy") : new SimpleDateFormat("MM/dd/yy");
        DateFormat hourFormat = new SimpleDateFormat("HH:mm");
        
        // Produces the day name, the short date, the word at, then the time, such as a weekday
        // name followed by the date and at 14:05.
        dateAndTimeTV.setText(day + " " + format.format(event.eventDate) + " at " + hourFormat.format(event.eventDate));

    }
}
