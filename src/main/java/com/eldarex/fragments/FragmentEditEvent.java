package com.eldarex.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarex.activities.R;
import com.eldarex.data.Requests;
import com.eldarex.data_holders.Event;
import com.eldarex.data_holders.NewEvent;
import com.eldarex.dialogs.DatePickerFragment;
import com.eldarex.dialogs.TimePickerDialog;
import com.eldarex.listeners.MyEventsListener;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lets the host change the date, time, place and association of one of their events. The screen
 * works on a copy: the place and association screens write into the copy and hand it back through
 * setData, Done (updateEvent) saves it and only then writes it into the event the editable page
 * holds, back (onCancelEdit) drops it. The host activity must implement MainFragmentListener and
 * MyEventsListener.
 */
public class FragmentEditEvent extends Fragment implements MyEventsListener.OnEditEventListener, View.OnClickListener {

	/**
	 * TimePickerDialog's event form parses the date view in this form, so the date is shown in it.
	 */
	private static final String DATE_FORMAT = "dd/MM/yy";
	private static final String TIME_FORMAT = "HH:mm";

	/**
	 * One instance serves every edit, so its fields outlive a single edit; both exits (onSaved and
	 * onCancelEdit) clear event and originalEvent.
	 */
	private static FragmentEditEvent mInstance;
	private MainFragmentListener mainListener;
	private MyEventsListener editListener;

	/** The event the editable page shows; changed only after a successful save. */
	private Event originalEvent;
	/** The copy being edited. */
	private Event event;
	/**
	 * The logo as it was when the edit began; the association screen can hand back a different
	 * amutaBitmap, and back restores this one.
	 */
	private Bitmap originalAmutaBitmap;
	private Bitmap eventBitmap, amutaBitmap, hostedBitmap;

	private ImageView eventImage, amutaLogo, hostedImage;
	private TextView eventTitle, hostedBy, place, date, time, amuta;

	public FragmentEditEvent() {}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainListener = (MainFragmentListener) activity;
		editListener = (MyEventsListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_edit_event, container, false);

		eventImage = (ImageView) view.findViewById(R.id.edit_event_image);
		amutaLogo = (ImageView) view.findViewById(R.id.edit_event_amuta_logo);
		hostedImage = (ImageView) view.findViewById(R.id.edit_event_hostedBy_image);
		eventTitle = (TextView) view.findViewById(R.id.edit_event_title);
		hostedBy = (TextView) view.findViewById(R.id.edit_event_hostedBy);
		place = (TextView) view.findViewById(R.id.edit_event_place);
		date = (TextView) view.findViewById(R.id.edit_event_date);
		time = (TextView) view.findViewById(R.id.edit_event_time);
		amuta = (TextView) view.findViewById(R.id.edit_event_amuta_name);

		view.findViewById(R.id.edit_event_date_layout).setOnClickListener(this);
		view.findViewById(R.id.edit_event_time_layout).setOnClickListener(this);
		view.findViewById(R.id.edit_event_location_layout).setOnClickListener(this);
		view.findViewById(R.id.edit_event_amuta_layout).setOnClickListener(this);

		// Enables Done; the view is made again on every return from the place and association
		// screens, and onDestroyView takes the listener off when one of them opens.
		editListener.addOnEditEventListener(this);

		// setData may already have run (it stores the data when there is no view yet).
		if (event != null) {
			showData();
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		editListener.removeOnEditEventListener();
	}

	/**
	 * Not synchronized; call it from the main thread.
	 */
	public static FragmentEditEvent getInstance() {
		if (mInstance == null) {
			mInstance = new FragmentEditEvent();
		}
		return mInstance;
	}

	/**
	 * Called with the editable page's event to start an edit, and with the copy this screen handed
	 * out when the place or association screen comes back. Works before and after onCreateView.
	 */
	public void setData(Event e, Bitmap eventImageBitmap, Bitmap amutaLogoBitmap, Bitmap hostedImageBitmap) {
		// The same object comes back only from the place or association screen, which got this
		// screen's copy; any other event starts a new edit and replaces the saved originals.
		if (e != event) {
			originalEvent = e;
			originalAmutaBitmap = amutaLogoBitmap;
			event = new Event();
			// Edits go to the copy, so the page's event keeps its values until a save succeeds.
			copyFields(e, event);
		} else if (!TextUtils.equals(e.address, originalEvent.address)) {
			// The place screen writes only the address and the point; as when an event is created,
			// the chosen address is also the place name.
			e.eventLocationName = e.address;
		}
		// Taken on every call, a return included, since the association screen can pass a new
		// logo.
		eventBitmap = eventImageBitmap;
		amutaBitmap = amutaLogoBitmap;
		hostedBitmap = hostedImageBitmap;

		if (getView() != null) {
			showData();
		}
	}

	private void showData() {
		if (eventBitmap != null) {
			eventImage.setImageBitmap(eventBitmap);
		}
		if (amutaBitmap != null) {
			amutaLogo.setImageBitmap(amutaBitmap);
		}
		// A null host bitmap leaves the layout's default avatar.
		if (hostedBitmap != null) {
			hostedImage.setImageBitmap(hostedBitmap);
		}
		eventTitle.setText(event.eventName);
		hostedBy.setText(event.personName);
		// An event with no place name shows its address.
		place.setText(event.eventLocationName != null ? event.eventLocationName : event.address);
		showDate();
		amuta.setText("\"" + event.amutaName + "\"");
	}

	private void showDate() {
		// Default locale and time zone; for example 5 March 2016, 18:30 shows as 05/03/16 and
		// 18:30.
		date.setText(new SimpleDateFormat(DATE_FORMAT).format(event.eventDate));
		time.setText(new SimpleDateFormat(TIME_FORMAT).format(event.eventDate));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_event_date_layout:
			DatePickerFragment datePicker = new DatePickerFragment();
			datePicker.setDetails(getActivity(), date, null, new DatePickerFragment.OnDatePickedListener() {
				@Override
				public void onDatePicked() {
					// The picker wrote the new day into the date view; the time stays.
					try {
						// Parses e.g. "12/04/16 18:30". On a ParseException eventDate keeps its
						// old value, and showDate below puts the old day back in the view.
						event.eventDate = new SimpleDateFormat(DATE_FORMAT + " " + TIME_FORMAT)
								.parse(date.getText().toString() + " " + time.getText().toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					showDate();
				}
			});
			datePicker.show(getActivity().getSupportFragmentManager(), "datePicker");
			break;

		case R.id.edit_event_time_layout:
			// The event form writes the time view and event.eventDate (date view + new time).
			new TimePickerDialog(getActivity(), time, date, event).show();
			break;

		case R.id.edit_event_location_layout:
			// Comes back through ActivityMain.onAddressUpdate -> setData.
			mainListener.updateEventLocation(event, eventBitmap, amutaBitmap, hostedBitmap);
			break;

		case R.id.edit_event_amuta_layout:
			// Comes back through ActivityMain.onUpdateAmutaSelected -> setData.
			mainListener.udpateEventAmuta(event, eventBitmap, amutaBitmap, hostedBitmap);
			break;
		}
	}

	@Override
	public void onEditEvent() {
	}

	/**
	 * Done: saves the copy off the UI thread, then shows the editable page with the saved values.
	 */
	@Override
	public void updateEvent() {
		mainListener.showPleaseWaitDialog("Saving event");
		// Runs on a background thread; onSaved runs on the UI thread when it ends.
		new SaveEventTask(event).execute();
	}

	/**
	 * Back: the editable page gets its event and logo as they were.
	 */
	@Override
	public void onCancelEdit() {
		// Read before the fields are cleared; the edited copy is dropped.
		Event e = originalEvent;
		Bitmap logo = originalAmutaBitmap;
		originalEvent = event = null;
		mainListener.goToEditableEventPage(e, eventBitmap, logo, hostedBitmap, false);
	}

	private void onSaved(String id) {
		mainListener.hidePleaseWaitDialog();
		if (id == null) {
			// Stays on this screen with the edits, so Done can be tried again.
			if (getActivity() != null) {
				Toast.makeText(getActivity(), "Something went wrong...", Toast.LENGTH_LONG).show();
			}
			return;
		}
		// The editable page, the active event and the hosting list all hold the original.
		copyFields(event, originalEvent);
		Event e = originalEvent;
		originalEvent = event = null;
		mainListener.goToEditableEventPage(e, eventBitmap, amutaBitmap, hostedBitmap, false);
	}

	/**
	 * Shallow copy of every public field; editing replaces values (strings, Date, ParseGeoPoint)
	 * and never changes a shared object.
	 */
	private static void copyFields(Event from, Event to) {
		// getFields lists public fields, inherited ones included. Static fields are skipped so a
		// copy never writes class-wide state; a final field makes set throw
		// IllegalAccessException, which is logged and that field left as is.
		for (Field f : Event.class.getFields()) {
			if (Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			try {
				f.set(to, f.get(from));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the EVENT object with NewEvent and posts it; returns the saved id, or null on failure.
	 */
	private class SaveEventTask extends AsyncTask<Void, Void, String> {
		private Event e;

		SaveEventTask(Event e) {
			this.e = e;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// The stored row gives what Event does not keep: the image file and the country.
				ParseObject stored = new ParseQuery<ParseObject>("EVENT").get(e.id);
				NewEvent newEvent = new NewEvent(e);
				newEvent.eventImage = stored.getParseFile("eventImage");
				ParseObject parseObject = newEvent.getParseObject(e.eventUserNumOfEvents,
						stored.getString("countryCode"), ParseUser.getCurrentUser().getParseFile("userImage"));
				return Requests.postNewEvent(parseObject);
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String id) {
			onSaved(id);
		}
	}
}
