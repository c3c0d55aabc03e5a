package com.eldarex.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarex.activities.ActivityMain;
import com.eldarex.activities.R;
import com.eldarex.data_holders.Amuta;
import com.eldarex.data_holders.Currency;
import com.eldarex.data_holders.TmpEvent;
import com.eldarex.dialogs.DatePickerFragment;
import com.eldarex.dialogs.ParticipantsDialog;
import com.eldarex.dialogs.PleaseWaitDialog;
import com.eldarex.dialogs.TimePickerDialog;
import com.eldarex.general.App;
import com.eldarex.listeners.ActionBarNewEventListener;
import com.eldarex.listeners.CreateNewEventListener;
import com.eldarex.listeners.PriceAndCurrencyPickerListener;
import com.eldarex.listeners.ValidateCreateEventListener;
import com.eldarex.tasks.CreateEventTask;
import com.eldarex.tasks.GetCurrencies;
import com.eldarex.utils.ImageCheckBoxCreateEvent;
import com.eldarex.utils.LanguageItem;
import com.eldarex.utils.MyActionBar;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * The create-event form for one kind of event (gathering, group, one on one, live video), then a
 * final step showing what will be saved; Next there saves it with CreateEventTask.
 * The form's values live in a TmpEvent. It is handed to the activity (updateTmpEvent) before the
 * location, association or language screen opens, and comes back through restoreEventData, so the
 * form is refilled from it whenever its view is created or restored. The host activity must
 * implement NextBtnListener and CreateNewEventListener.
 */
public class FragmentCreateNewEvent extends Fragment implements View.OnClickListener,
		ValidateCreateEventListener, ActionBarNewEventListener, DatePickerFragment.OnDatePickedListener,
		PriceAndCurrencyPickerListener, GetCurrencies.GetCurrenciesCallback, CreateEventTask.CreateEventTaskCallback {

	/**
	 * EventType of a live video event. TmpEvent and CreateEventTask compare mode with == against
	 * this literal, so mode must hold this very constant.
	 */
	private static final String MODE_LIVE_VIDEO = "Event_Live_Video";
	private static final String MODE_ONE_ON_ONE = "Event_One_On_One";
	private static final String MODE_GROUP = "Event_Group";
	private static final String MODE_GATHERING = "Event_Gathering";

	/**
	 * Stored as EventAddress and EventLocationName of a live video event, which has no place
	 * (TmpEvent puts both keys for every event and a null value is refused).
	 */
	private static final String LIVE_VIDEO_LOCATION_NAME = "Live video";

	/** The day as DatePickerFragment writes it into the date field's tag: day/month/two-digit year. */
	private static final String DAY_FORMAT = "d/M/yy";

	/** One instance per title; the title is also the fragment's tag and the activity's createEventMode. */
	private static HashMap<String, FragmentCreateNewEvent> mInstances = new HashMap<String, FragmentCreateNewEvent>();

	private String title;
	private TmpEvent tmpEvent;
	private ArrayList<Currency> currencies;
	/** True while the summary of the final step is shown instead of the form. */
	private boolean finalStep;
	/** True while the views are being filled from tmpEvent, so their listeners do not read them back half-filled. */
	private boolean filling;

	private NextBtnListener listener;
	private CreateNewEventListener createEventListener;
	private PleaseWaitDialog pleaseWaitDialog;

	private View form, summary;
	private EditText etTitle, etDescription;
	private LinearLayout dateLayout, timeLayout, participantsLayout, priceLayout, locationLayout, languageLayout, amutaLayout, hideLocationLayout;
	private TextView tvDate, tvTime, tvParticipants, tvPrice, tvLocation, tvLanguage, tvAmuta;
	private TextView tvSummaryTitle, tvSummaryDescription, tvSummaryDetails;
	private ImageCheckBoxCreateEvent hideLocationSwitch, globalSwitch;

	public FragmentCreateNewEvent() {}

	/**
	 * The same title always returns the same fragment, so its tmpEvent and currencies outlive its
	 * view. A fragment the system recreates through the empty constructor is not in the map, and
	 * its title is null, which means a gathering.
	 */
	public static FragmentCreateNewEvent getInstance(String title) {
		FragmentCreateNewEvent fragment = mInstances.get(title);
		if (fragment == null) {
			fragment = new FragmentCreateNewEvent();
			fragment.title = title;
			mInstances.put(title, fragment);
		}
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// An activity lacking either interface fails here with a ClassCastException.
		listener = (NextBtnListener) activity;
		createEventListener = (CreateNewEventListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty list means the last load failed, so it is tried again.
		if (currencies == null || currencies.isEmpty()) {
			new GetCurrencies(this).execute();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_create_new_event, container, false);
		view.setLayoutParams(MyActionBar.actionBarPadding);

		form = view.findViewById(R.id.create_event_form);
		summary = view.findViewById(R.id.create_event_summary);

		etTitle = (EditText) view.findViewById(R.id.create_event_title);
		etDescription = (EditText) view.findViewById(R.id.create_event_description);

		dateLayout = (LinearLayout) view.findViewById(R.id.create_event_date_layout);
		timeLayout = (LinearLayout) view.findViewById(R.id.create_event_time_layout);
		participantsLayout = (LinearLayout) view.findViewById(R.id.create_event_participants_layout);
		priceLayout = (LinearLayout) view.findViewById(R.id.create_event_price_layout);
		locationLayout = (LinearLayout) view.findViewById(R.id.create_event_location_layout);
		languageLayout = (LinearLayout) view.findViewById(R.id.create_event_language_layout);
		amutaLayout = (LinearLayout) view.findViewById(R.id.create_event_amuta_layout);
		hideLocationLayout = (LinearLayout) view.findViewById(R.id.create_event_hide_location_layout);

		tvDate = (TextView) view.findViewById(R.id.create_event_date);
		tvTime = (TextView) view.findViewById(R.id.create_event_time);
		tvParticipants = (TextView) view.findViewById(R.id.create_event_participants);
		tvPrice = (TextView) view.findViewById(R.id.create_event_price);
		tvLocation = (TextView) view.findViewById(R.id.create_event_location);
		tvLanguage = (TextView) view.findViewById(R.id.create_event_language);
		tvAmuta = (TextView) view.findViewById(R.id.create_event_amuta);

		hideLocationSwitch = (ImageCheckBoxCreateEvent) view.findViewById(R.id.create_event_hide_location);
		globalSwitch = (ImageCheckBoxCreateEvent) view.findViewById(R.id.create_event_global);

		tvSummaryTitle = (TextView) view.findViewById(R.id.create_event_summary_title);
		tvSummaryDescription = (TextView) view.findViewById(R.id.create_event_summary_description);
		tvSummaryDetails = (TextView) view.findViewById(R.id.create_event_summary_details);

		dateLayout.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		participantsLayout.setOnClickListener(this);
		priceLayout.setOnClickListener(this);
		locationLayout.setOnClickListener(this);
		languageLayout.setOnClickListener(this);
		amutaLayout.setOnClickListener(this);
		hideLocationSwitch.setOnClickListener(this);
		globalSwitch.setOnClickListener(this);

		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// setText in fillForm also fires this. The filling flag stops validateForm from
				// reading the half-filled views.
				validateForm();
			}
		};
		etTitle.addTextChangedListener(watcher);
		etDescription.addTextChangedListener(watcher);

		// A kept tmpEvent is not replaced, so a recreated view is refilled with what was entered.
		if (tmpEvent == null) {
			tmpEvent = newTmpEvent();
		}
		// A new view always opens on the form; the final step lasts only as long as its view.
		finalStep = false;
		// The listeners are set before this; filling keeps them from reacting to it.
		fillForm();

		return view;
	}

	/**
	 * Runs every time the view is created, including the return from the language screen, whose
	 * back button only pops the back stack and leaves that screen's title and style on the action
	 * bar.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This is paired with removeListener in onDestroyView, so each view registers once.
		createEventListener.addListener(this);
		ActivityMain.setActionBarStyle(MyActionBar.ActionBarStyle.CreateEvent);
		ActivityMain.setActionBarTitle(title);
	}

	@Override
	public void onResume() {
		super.onResume();
		validateForm();
		// ActivityMain restyles the action bar after the transaction that shows this form, and the
		// CreateEvent style paints Next as disabled; check the form again once that is done.
		getView().post(new Runnable() {
			@Override
			public void run() {
				validateForm();
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		createEventListener.removeListener();
	}

	/**
	 * Called by ActivityMain when it shows this form again after the location, association or
	 * language screen, right after the transaction ran (the view already exists). mode is the
	 * title the create flow was started with.
	 */
	public void restoreEventData(TmpEvent tmpEvent, String mode) {
		if (tmpEvent != null) {
			this.tmpEvent = tmpEvent;
		}
		// mode always comes from the title, overriding the mode the given TmpEvent carries.
		this.tmpEvent.mode = modeForTitle(mode);
		// Without a view, only the data changes; onCreateView fills the form later.
		if (getView() != null) {
			showForm();
			fillForm();
		}
		validateForm();
	}

	public void setAddress(String address, LatLng point) {
		tmpEvent.locationName = address;
		tmpEvent.locationPoint = point;
		// point must not be null. Setting geoPoint is what makes the place count as filled in
		// isFormComplete and fillForm.
		tmpEvent.geoPoint = new ParseGeoPoint(point.latitude, point.longitude);
		tmpEvent.tagLocation = getResources().getColor(R.color.app_pink);
		if (getView() != null) {
			fillForm();
		}
		validateForm();
	}

	public void setAmuta(Amuta amuta) {
		tmpEvent.amuta = amuta;
		tmpEvent.tagAmuta = getResources().getColor(R.color.app_pink);
		if (getView() != null) {
			fillForm();
		}
		validateForm();
	}

	public void setVideoLanguage(LanguageItem languageItem) {
		tmpEvent.languageItem = languageItem;
		if (getView() != null) {
			fillForm();
		}
		validateForm();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_event_date_layout:
			DatePickerFragment datePicker = new DatePickerFragment();
			datePicker.setDetails(getActivity(), tvDate, dateLayout, this);
			datePicker.show(getFragmentManager(), "datePicker");
			break;
		case R.id.create_event_time_layout:
			new TimePickerDialog(getActivity(), tvTime, timeLayout, this).show();
			break;
		case R.id.create_event_participants_layout:
			new ParticipantsDialog(getActivity(), tvParticipants, participantsLayout, this);
			break;
		case R.id.create_event_price_layout:
			showPriceDialog();
			break;
		// The pickers replace this fragment, so the form is saved into tmpEvent and handed over
		// first; ActivityMain gives it back through restoreEventData.
		case R.id.create_event_location_layout:
			// The views are read into tmpEvent before it is handed over, or the activity would get
			// stale values.
			collectForm();
			listener.updateTmpEvent(tmpEvent);
			createEventListener.chooseLocation();
			break;
		case R.id.create_event_language_layout:
			collectForm();
			listener.updateTmpEvent(tmpEvent);
			createEventListener.chooseLanguage();
			break;
		case R.id.create_event_amuta_layout:
			collectForm();
			listener.updateTmpEvent(tmpEvent);
			createEventListener.chooseDonateTo();
			break;
		case R.id.create_event_hide_location:
		case R.id.create_event_global:
			// The switch has already toggled itself when this runs.
			validateForm();
			break;
		}
	}

	@Override
	public void onDatePicked() {
		validateForm();
	}

	/**
	 * Reads the form into tmpEvent and lets Next through only when every field is filled: title,
	 * description, date, time, participants, price and currency, the place (or for live video the
	 * language) and the association.
	 */
	@Override
	public void validateForm() {
		// This skips reading while the views are being filled, and when called before the first
		// view set up tmpEvent.
		if (filling || tmpEvent == null) {
			return;
		}
		if (getView() != null) {
			collectForm();
		}
		tmpEvent.formValid = isFormComplete();
		// On the final step, Next stays as showFinalStep set it, whatever the form says.
		if (getView() != null && !finalStep) {
			listener.setEnable(tmpEvent.formValid);
		}
	}

	/**
	 * Next from the action bar. The action bar has already disabled the button: the final step
	 * enables it again, the save leaves it disabled.
	 */
	@Override
	public void nextStep() {
		if (!finalStep) {
			validateForm();
			// formValid was recomputed by the call above.
			if (tmpEvent.formValid) {
				showFinalStep();
			}
		} else {
			saveEvent();
		}
	}

	/**
	 * Back from the final step (its left icon is the back icon) returns to the form as it was.
	 */
	@Override
	public void goBack() {
		if (finalStep) {
			showForm();
			listener.setActionBarLeftIcon(R.drawable.close_icon);
			// This restores the label showFinalStep changed to "Create".
			listener.setRightBtnText("Next");
			validateForm();
		}
	}

	private void showFinalStep() {
		finalStep = true;
		fillSummary();
		form.setVisibility(View.GONE);
		summary.setVisibility(View.VISIBLE);
		// This style gives the bar its back icon, which goBack answers.
		ActivityMain.setActionBarStyle(MyActionBar.ActionBarStyle.CreateEventBackFromFinalStep);
		listener.setRightBtnText("Create");
		listener.setEnable(true);
	}

	private void showForm() {
		finalStep = false;
		summary.setVisibility(View.GONE);
		form.setVisibility(View.VISIBLE);
	}

	private void saveEvent() {
		pleaseWaitDialog = new PleaseWaitDialog(getActivity());
		pleaseWaitDialog.setMessage("Creating your event...");
		pleaseWaitDialog.show();

		if (isLiveVideo()) {
			// Live video has no place. The fixed name fills the stored address, and hiding does
			// not apply.
			tmpEvent.locationName = LIVE_VIDEO_LOCATION_NAME;
			tmpEvent.hideLocation = false;
		}
		tmpEvent.eventImage = makeEventImage();
		// The country code ActivityMain stored on the user at sign-in. TmpEvent puts it as is, and a
		// null value would be refused on the task's thread.
		String countryCode = ParseUser.getCurrentUser().getString("countryCode");
		// An empty code is stored instead of null.
		if (countryCode == null) {
			countryCode = "";
		}
		// Its own thread: TmpEvent waits there for the live video broadcast to be scheduled.
		new CreateEventTask(this, tmpEvent, countryCode, "New event: " + tmpEvent.title)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
	}

	/**
	 * A failed save keeps the final step with the form, so Create can be tried again; a saved event
	 * ends the flow, and the next event of this kind starts from an empty form.
	 */
	@Override
	public void onCreateEventTaskComplete(boolean saved) {
		// The dialog is dismissed once and dropped, so a late second callback does nothing to it.
		if (pleaseWaitDialog != null) {
			pleaseWaitDialog.dismiss();
			pleaseWaitDialog = null;
		}
		if (!saved) {
			Toast.makeText(getActivity(), "Something went wrong...", Toast.LENGTH_LONG).show();
			return;
		}
		// The view is not refilled here; the empty form shows when this fragment's view is next
		// created.
		tmpEvent = newTmpEvent();
		finalStep = false;
		App.REFRESH_DATA = true;
		listener.onFinishCreateEvent();
	}

	@Override
	public void onGetCurrenciesComplete(ArrayList<Currency> result) {
		currencies = result;
	}

	/**
	 * currencyId is the position of the currency in the loaded list.
	 */
	@Override
	public void onPriceAndCurrencyPickerConfirmed(int price, int currencyId) {
		// The spinner's positions follow the list order, because the names were built from it in
		// order. A position outside the list throws here.
		Currency currency = currencies.get(currencyId);
		tmpEvent.price = price;
		tmpEvent.currency = currency;
		// For example, price 50 with symbol "$" gives "50 $".
		tmpEvent.cost = price + " " + currency.curencySymbol;
		tmpEvent.tagCost = getResources().getColor(R.color.app_pink);
		if (getView() != null) {
			fillForm();
		}
		validateForm();
	}

	/**
	 * A whole-number price and a currency from the CURENCY list, preset to the current choice or
	 * else to the currency ActivityMain stored on the user at sign-in.
	 */
	private void showPriceDialog() {
		// null means the first load is still running, so none is started again. Empty means it
		// failed, so it is retried.
		if (currencies == null || currencies.isEmpty()) {
			if (currencies != null) {
				new GetCurrencies(this).execute();
			}
			Toast.makeText(getActivity(), "Loading currencies, please try again", Toast.LENGTH_SHORT).show();
			return;
		}

		final EditText etPrice = new EditText(getActivity());
		etPrice.setInputType(InputType.TYPE_CLASS_NUMBER);
		etPrice.setHint("Price per ticket");
		// A nonzero tagCost means a price was confirmed before, so it is offered again.
		if (tmpEvent.tagCost != 0) {
			etPrice.setText(String.valueOf(tmpEvent.price));
		}

		ArrayList<String> names = new ArrayList<String>();
		int selected = 0;
		String userCurrency = ParseUser.getCurrentUser().getString("countryCurrency");
		for (int i = 0; i < currencies.size(); i++) {
			Currency c = currencies.get(i);
			names.add(c.curencyShort + " " + c.curencySymbol);
			// The current choice wins over the user's currency, and with neither, the first
			// currency is selected.
			if (tmpEvent.currency != null) {
				if (tmpEvent.currency.id.equals(c.id)) {
					selected = i;
				}
			} else if (userCurrency != null && c.curencySymbol != null && userCurrency.equalsIgnoreCase(c.curencySymbol)) {
				selected = i;
			}
		}
		final Spinner spinner = new Spinner(getActivity());
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(selected);

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		// 16 dp in pixels. For example, density 2.0 gives 32.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, 0);
		layout.addView(etPrice);
		layout.addView(spinner);

		new AlertDialog.Builder(getActivity()).setTitle("Price per ticket").setView(layout)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int price;
						try {
							// The field takes digits only, so a parsed price is never negative.
							price = Integer.parseInt(etPrice.getText().toString());
						} catch (NumberFormatException e) {
							// empty or too long: the row stays as it was
							return;
						}
						onPriceAndCurrencyPickerConfirmed(price, spinner.getSelectedItemPosition());
					}
				}).setNegativeButton("Cancel", null).show();
	}

	/**
	 * Copies the fields the views hold into tmpEvent. The date, time and participants dialogs mark
	 * a filled row by tagging its layout with the pink colour; the date field's own tag holds the
	 * day as DAY_FORMAT.
	 */
	private void collectForm() {
		tmpEvent.title = etTitle.getText().toString().trim();
		tmpEvent.description = etDescription.getText().toString().trim();

		tmpEvent.tagDate = tagOf(dateLayout);
		// Both the pink tag and the day text are needed. A day that fails to parse makes the row
		// count as empty.
		if (tmpEvent.tagDate != 0 && tvDate.getTag() != null) {
			try {
				// Parsed in the default time zone at midnight; for example "5/3/24" gives 5 March
				// 2024 00:00.
				tmpEvent.date = new SimpleDateFormat(DAY_FORMAT).parse((String) tvDate.getTag());
			} catch (ParseException e) {
				e.printStackTrace();
				tmpEvent.tagDate = 0;
			}
		}
		tmpEvent.tagTime = tagOf(timeLayout);
		if (tmpEvent.tagTime != 0) {
			// Read as H:mm; another shape makes the split below throw.
			tmpEvent.time = tvTime.getText().toString();
		}
		tmpEvent.tagParticipants = tagOf(participantsLayout);
		if (tmpEvent.tagParticipants != 0) {
			tmpEvent.participants = tvParticipants.getText().toString();
		}
		tmpEvent.hideLocation = hideLocationSwitch.isChecked();
		tmpEvent.globalEvent = globalSwitch.isChecked();

		// date holds the picked day at the picked time (HH:mm)
		if (tmpEvent.date != null && tmpEvent.time != null) {
			String[] hourMinute = tmpEvent.time.split(":");
			Calendar c = Calendar.getInstance();
			c.setTime(tmpEvent.date);
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0]));
			c.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1]));
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			tmpEvent.date = c.getTime();
		}
	}

	private boolean isFormComplete() {
		// Each tagged row needs both its tag and its value.
		boolean complete = notEmpty(tmpEvent.title) && notEmpty(tmpEvent.description)
				&& tmpEvent.tagDate != 0 && tmpEvent.date != null
				&& tmpEvent.tagTime != 0 && tmpEvent.time != null
				&& tmpEvent.tagParticipants != 0 && notEmpty(tmpEvent.participants)
				&& tmpEvent.tagCost != 0 && tmpEvent.currency != null
				&& tmpEvent.amuta != null;
		// Live video needs a language instead of a place.
		if (isLiveVideo()) {
			return complete && tmpEvent.languageItem != null;
		}
		return complete && tmpEvent.geoPoint != null && notEmpty(tmpEvent.locationName);
	}

	/**
	 * Puts tmpEvent into the views. Empty rows show their hint; live video shows the language row
	 * instead of the location and hide-location rows.
	 */
	private void fillForm() {
		filling = true;

		etTitle.setText(tmpEvent.title == null ? "" : tmpEvent.title);
		etDescription.setText(tmpEvent.description == null ? "" : tmpEvent.description);

		String day = null;
		if (tmpEvent.tagDate != 0 && tmpEvent.date != null) {
			day = new SimpleDateFormat(DAY_FORMAT).format(tmpEvent.date);
		}
		// The day is tagged before the row, because collectForm reads it back from this tag.
		tvDate.setTag(day);
		fillRow(dateLayout, tvDate, day);
		fillRow(timeLayout, tvTime, tmpEvent.tagTime != 0 ? tmpEvent.time : null);
		fillRow(participantsLayout, tvParticipants, tmpEvent.tagParticipants != 0 ? tmpEvent.participants : null);
		fillRow(priceLayout, tvPrice, tmpEvent.tagCost != 0 ? tmpEvent.cost : null);
		fillRow(amutaLayout, tvAmuta, tmpEvent.amuta != null ? tmpEvent.amuta.association_name : null);

		if (isLiveVideo()) {
			locationLayout.setVisibility(View.GONE);
			hideLocationLayout.setVisibility(View.GONE);
			languageLayout.setVisibility(View.VISIBLE);
			fillRow(languageLayout, tvLanguage, tmpEvent.languageItem != null ? tmpEvent.languageItem.getName() : null);
		} else {
			locationLayout.setVisibility(View.VISIBLE);
			hideLocationLayout.setVisibility(View.VISIBLE);
			languageLayout.setVisibility(View.GONE);
			fillRow(locationLayout, tvLocation, tmpEvent.geoPoint != null ? tmpEvent.locationName : null);
		}

		hideLocationSwitch.setChecked(tmpEvent.hideLocation);
		globalSwitch.setChecked(tmpEvent.globalEvent);

		filling = false;
	}

	/**
	 * A filled row is pink with white text and tagged like the dialogs tag it; an empty one shows
	 * its hint.
	 */
	private void fillRow(LinearLayout layout, TextView tv, String value) {
		if (value != null) {
			int pink = getResources().getColor(R.color.app_pink);
			tv.setText(value);
			tv.setTextColor(Color.WHITE);
			layout.setBackgroundColor(pink);
			// The Integer tag is what tagOf reads as filled. A null tag reads as 0, which is
			// empty.
			layout.setTag(pink);
		} else {
			tv.setText("");
			tv.setTextColor(getResources().getColor(R.color.app_grey));
			layout.setBackgroundColor(Color.TRANSPARENT);
			layout.setTag(null);
		}
	}

	private void fillSummary() {
		tvSummaryTitle.setText(tmpEvent.title);
		tvSummaryDescription.setText(tmpEvent.description);

		StringBuilder details = new StringBuilder();
		// date is not null here, because the final step opens only on a valid form. The time shown
		// comes from date, not from the time text.
		details.append("Date: ").append(new SimpleDateFormat("dd/MM/yy").format(tmpEvent.date)).append('\n');
		details.append("Time: ").append(new SimpleDateFormat("HH:mm").format(tmpEvent.date)).append('\n');
		details.append("Participants: ").append(tmpEvent.participants).append('\n');
		details.append("Price per ticket: ").append(tmpEvent.cost).append('\n');
		if (isLiveVideo()) {
			// A live video event can only pass the form check with a language, so this is not
			// null.
			details.append("Language: ").append(tmpEvent.languageItem.getName()).append('\n');
		} else {
			details.append("Location: ").append(tmpEvent.locationName);
			if (tmpEvent.hideLocation) {
				details.append(" (hidden, guests see the distance only)");
			}
			details.append('\n');
		}
		details.append("Donate to: ").append(tmpEvent.amuta.association_name).append('\n');
		details.append("Global event: ").append(tmpEvent.globalEvent ? "Yes" : "No");
		tvSummaryDetails.setText(details.toString());
	}

	/**
	 * The form has no photo picker, and TmpEvent stores eventImage unconditionally (a null value
	 * is refused), so the event gets a plain picture in the app's colour.
	 */
	private ParseFile makeEventImage() {
		// 640 by 360, saved as JPEG at quality 90.
		Bitmap bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(getResources().getColor(R.color.app_turkiz));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return new ParseFile("eventImage.jpg", out.toByteArray());
	}

	private TmpEvent newTmpEvent() {
		TmpEvent event = new TmpEvent();
		event.mode = modeForTitle(title);
		return event;
	}

	private boolean isLiveVideo() {
		// equals is used here; other classes need the very constant, because they compare with ==.
		return MODE_LIVE_VIDEO.equals(tmpEvent.mode);
	}

	/**
	 * The EventType saved for each side menu title.
	 */
	private static String modeForTitle(String title) {
		if (App.TITLE_CREATE_EVENT_VIDEO.equals(title)) {
			return MODE_LIVE_VIDEO;
		} else if (App.TITLE_CREATE_EVENT_ON_ON_ONE.equals(title)) {
			return MODE_ONE_ON_ONE;
		} else if (App.TITLE_CREATE_EVENT_GROUP.equals(title)) {
			return MODE_GROUP;
		}
		// Any other title, null included, becomes a gathering.
		return MODE_GATHERING;
	}

	private static int tagOf(View v) {
		Object tag = v.getTag();
		// A missing tag or one that is not an Integer counts as 0, which means not filled.
		return tag instanceof Integer ? (Integer) tag : 0;
	}

	private static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}

	/**
	 * Implemented by ActivityMain.
	 */
	public interface NextBtnListener {
		void setEnable(boolean enabled);

		void setActionBarColor(int color);

		void setActionBarLeftIcon(int resId);

		void updateTmpEvent(TmpEvent tmpEvent);

		void setRightBtnText(String text);

		void onFinishCreateEvent();
	}
}
