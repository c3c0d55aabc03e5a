/*
 * Shows an event to the user, reports the visit to analytics and lets the user reserve a place,
 * see where the event is or open their order details. setEventData fills the views and starts
 * doesUserParticipant, which shows a wait dialog while two background queries look for an
 * EVENT_USER row linking the current user to the event. The answer decides which control becomes
 * active: a user who has joined gets the order-details control, and anyone else gets the RSVP
 * click. onResume repeats the check for the event it holds, and onAttach supplies the
 * MainFragmentListener used for the map, reservation and order actions.
 */
package com.eldarex.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarex.activities.ActivityMain;
import com.eldarex.activities.R;
import com.eldarex.data_holders.Event;
import com.eldarex.dialogs.PleaseWaitDialog;
import com.eldarex.dialogs.ReserveDialog;
import com.eldarex.general.App;
import com.eldarex.utils.CircularImageView;
import com.eldarex.utils.MyActionBar;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.maps.model.LatLng;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class FragmentEventPage extends Fragment implements View.OnClickListener {
	
	/**
	 * Created by getInstance and cleared in onDestroy, but only while it still refers to this
	 * fragment.
	 */
	private static FragmentEventPage mInstance;
	private TextView rsvpBtn, eventTitle, hostedBy, date, time, userIn;
	private TextView participants, description, amutaName, location;
	private LinearLayout viewOrderDetailsLayout, eventLocationLayout, eventLanguageLayout;
	private ImageView eventImage, amutaImage, locationArrow;
	private CircularImageView hostedByImage;
	private MainFragmentListener listener;
	/**
	 * The event being shown. It stays null until setEventData runs, which keeps onResume from
	 * querying.
	 */
	private Event mEvent;
	private TextView eventLanguage;
	
	public FragmentEventPage(){}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (MainFragmentListener)activity;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        View view = inflater.inflate(R.layout.fragment_event_page, container, false);
        // Clears any event left from an earlier view, so onResume does not query until
        // setEventData runs again.
        mEvent = null;
        
        rsvpBtn = (TextView)view.findViewById(R.id.event_page_rsvp);
        userIn = (TextView)view.findViewById(R.id.event_page_user_in);
        eventTitle = (TextView)view.findViewById(R.id.event_title);
        eventImage = (ImageView)view.findViewById(R.id.event_page_event_image);
        amutaImage = (ImageView)view.findViewById(R.id.amuta_logo);
        locationArrow = (ImageView)view.findViewById(R.id.event_page_location_arrow);
        hostedByImage = (CircularImageView)view.findViewById(R.id.event_page_hostedBy_image);
        hostedBy = (TextView)view.findViewById(R.id.hostedBy_textView);
        date = (TextView)view.findViewById(R.id.event_page_date);
        time = (TextView)view.findViewById(R.id.event_page_time);
        participants = (TextView)view.findViewById(R.id.event_page_participants);
        description = (TextView)view.findViewById(R.id.event_page_description);
        location = (TextView)view.findViewById(R.id.event_page_location);
        amutaName = (TextView)view.findViewById(R.id.amuta_name);
        eventLocationLayout = (LinearLayout)view.findViewById(R.id.event_location_layout);
        eventLanguageLayout = (LinearLayout)view.findViewById(R.id.event_page_languageLayout);
        eventLanguage = (TextView)view.findViewById(R.id.event_page_language);
		
        return view;
    }
    
	public static FragmentEventPage getInstance() {
		if (mInstance == null) {
			mInstance = new FragmentEventPage();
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

	public void setEventData(Event e, Bitmap eventBitmap, Bitmap amutaBitmap, 
			Bitmap hostedBitmap) {
		
		mEvent = e;
		
		// Runs first so the wait dialog covers the page. The RSVP button gets no listener until
		// this check answers.
		doesUserParticipant(e.id);
		eventTitle.setText(e.eventName);
		hostedByImage.setImageBitmap(hostedBitmap);
		amutaImage.setImageBitmap(amutaBitmap);
		eventImage.setImageBitmap(eventBitmap);
		hostedBy.setText(e.personName);
		setDate(date, e);
		setTime(time, e);
		participants.setText(e.eventCurrentParticipantCount + "/" + e.eventQuantityOfGuests);
		description.setMovementMethod(new ScrollingMovementMethod());
		description.setText(e.eventDescription);

		// Live video events have no place row, so the language row is shown instead.
		if (e.type.equals("Event_Live_Video")) {
			eventLocationLayout.setVisibility(View.GONE);
			
			eventLanguageLayout.setVisibility(View.VISIBLE);
			eventLanguage.setText(e.eventLanguage);
		}
		
		// Sends one analytics hit per visit, with a fixed category, the event name as the action
		// and its id as the label.
		App.getTracker().send(new HitBuilders.EventBuilder()
		    .setCategory("Entered event page")
		    .setAction(e.eventName)
		    .setLabel(e.id)
		    .build());
		
		
		amutaName.setText("\"" + e.amutaName + "\"");
		// Reads as the rsvp text, a space, the for text, the amount, a space and the currency
		// symbol.
		rsvpBtn.setText(getResources().getString(R.string.rsvp) + " " +
				getResources().getString(R.string.for_) + e.eventAmountPerParticipant +
				" " + e.eventCurrencySymbol);
		
		// The host sees the order-details control at once, with no fade, before the participation
		// query returns. getView must be non-null at this point.
		if (e.eventUser.equals(ParseUser.getCurrentUser())) {
			showEventDetailsBtn();
		}
		
		// The distance is rounded to whole kilometres with HALF_UP, so 4.5 gives 5. The arrow is
		// made invisible and the row gets no click listener.
		if (e.hideLocation && !e.type.equals("Event_Live_Video")) {
			DecimalFormat df = new DecimalFormat("#");
			df.setRoundingMode(RoundingMode.HALF_UP);
			String distance = df.format(e.eventGeoLocation.distanceInKilometersTo(listener.getUserLocation()));
			location.setText(distance + getResources().getString(R.string.km) + " " +
					getResources().getString(R.string.from_your_location));
			locationArrow.setVisibility(View.INVISIBLE);
		} else {
			// Live video events also reach this branch, but their row is already GONE, so the
			// listener has nothing visible to attach to.
			location.setText(e.eventLocationName);
			eventLocationLayout.setOnClickListener(this);
		}
	}
	
	private void setDate(TextView date,Event event) {
        SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        DateFormat format = df.toPattern().equals("dd/MM/yy") ? new SimpleDateFormat("dd/MM/yy") : new SimpleDateFormat("MM/dd/yy");
        date.setText(format.format(event.eventDate));
    }
    
    private void setTime(TextView time, Event event) {
    	DateFormat dateFormat = new SimpleDateFormat("HH:mm");
    	time.setText(dateFormat.format(event.eventDate));
    }

	private void showEventDetailsBtn() {
		userIn.animate().setDuration(0).alpha(1).start();
		userIn.setOnClickListener(this);
		viewOrderDetailsLayout = (LinearLayout)getView().findViewById(R.id.view_order_details);
		viewOrderDetailsLayout.setVisibility(View.VISIBLE);
	}
    
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.event_location_layout:
			ParseGeoPoint point = mEvent.eventGeoLocation;
			listener.showEventLocation(new LatLng(point.getLatitude(), point.getLongitude()));
			break;
		case R.id.event_page_rsvp:
			// Needs the event set by setEventData. The dialog receives the listener and the title
			// currently shown.
			new ReserveDialog(getActivity(), listener, eventTitle.getText().toString(), mEvent);
			break;
			
		case R.id.event_page_user_in:
			listener.viewOrderDetails();
			break;
		}
	}
	
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActivityMain.setActionBarStyle(MyActionBar.ActionBarStyle.EventPage);
    }
    
    /**
     * The answer arrives through the callbacks below, and the returned false carries none of it.
     */
    private boolean doesUserParticipant(final String eventId) {
		
		final PleaseWaitDialog dialog = new PleaseWaitDialog(getActivity());
		dialog.setMessage("Please wait...");
		// Pressing back while waiting hides the dialog and leaves the page, without waiting for
		// the queries.
		dialog.setOnBackButtonPressedListener(new PleaseWaitDialog.OnBackButtonPressedListener() {
			@Override
			public void onBackButtonPressed() {
				dialog.hide();
				getActivity().onBackPressed();
			}
		});
		dialog.show();
		
		// Loads the EVENT object by id first, because the join query below matches on the object,
		// not on the id string.
		final ParseQuery<ParseObject> eventQuery = new ParseQuery<ParseObject>("EVENT");
		eventQuery.getInBackground(eventId, new GetCallback<ParseObject>() {
			@Override
			public void done(final ParseObject event, ParseException exception) {
				// If the event cannot be loaded, RSVP is still allowed and the dialog is hidden.
				if (exception != null) {
					dialog.hide();
					if (rsvpBtn != null)
					rsvpBtn.setOnClickListener(FragmentEventPage.this);
					return;
				}
		
				ParseQuery<ParseObject> eventsQuery = new ParseQuery<ParseObject>("EVENT_USER");
				eventsQuery.whereEqualTo("User", ParseUser.getCurrentUser());
				eventsQuery.whereEqualTo("Event", event);
				eventsQuery.findInBackground(new FindCallback<ParseObject>() {
					@Override
					public void done(List<ParseObject> list, ParseException e) {
						// If the join query fails, neither control is enabled and only the dialog
						// is hidden.
						if (e == null) {
							if (list.size() != 0) {
								// The page may have been left before the answer came.
								if(getView() != null) {
								userIn.animate().setDuration(200).alpha(1).start();
								userIn.setOnClickListener(FragmentEventPage.this);
								viewOrderDetailsLayout = (LinearLayout)FragmentEventPage.this.getView().findViewById(R.id.view_order_details);
								viewOrderDetailsLayout.setVisibility(View.VISIBLE);
								}
							} else {
								// Not joined: RSVP is open. The place row stays as setEventData
								// set it, so a hidden place stays hidden.
								if (FragmentEventPage.this.rsvpBtn != null)
								rsvpBtn.setOnClickListener(FragmentEventPage.this);
							}
						}
						// Hidden after either answer, including an error.
						dialog.hide();
					}
				});
			}
		});		
		
		return false;
	}
    
    @Override
    public void onResume() {
    	super.onResume();
		// Rechecks so that the joined state is refreshed each time the page comes back into view.
		if (mEvent != null) {
			doesUserParticipant(mEvent.id);
		}
    }
}
