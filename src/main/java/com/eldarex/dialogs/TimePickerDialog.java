/*
 * Shows a 24-hour time picker and, on confirm, writes the picked time as zero-padded HH:mm. The
 * constructor used sets the mode: the form constructors supply a target view, a layout and a
 * validation listener, and confirming colours the layout pink and revalidates; the event
 * constructor supplies time and date views, and confirming writes the time and rebuilds the
 * event's date from both texts. The view is built in onCreate, so the caller must show the dialog.
 */
package com.eldarex.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.eldarex.activities.R;
import com.eldarex.data_holders.Event;
import com.eldarex.listeners.ValidateCreateEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * DIALOG - pick a time and returns a text in a given textview in the time format 00:00,
 * 			or updates the date of a given event.
 * **/
public class TimePickerDialog extends Dialog implements View.OnClickListener
{
	private Activity activity;
	private TextView tvDate, tvTime;
	private Event event;
	
	/**
	 * Form mode with a plain Activity as the host for resources.
	 */
	public  TimePickerDialog(Activity activity, TextView tvToSet, LinearLayout timeLayout, ValidateCreateEventListener validateListener) 
	{
		super(activity);
		this.activity = activity;
		this.tvToSet = tvToSet;
		this.timeLayout = timeLayout;
		this.validateListener = validateListener;
	}
	
	private FragmentActivity fragmentActivity;
	/**
	 * Form mode with a FragmentActivity as the host for resources.
	 */
	public  TimePickerDialog(FragmentActivity fragmentActivity, TextView tvToSet, LinearLayout timeLayout, ValidateCreateEventListener validateListener) 
	{
		super(fragmentActivity);
		this.fragmentActivity = fragmentActivity;
		this.tvToSet = tvToSet;
		this.timeLayout = timeLayout;
		this.validateListener = validateListener;
	}
	
	/**
	 * Event mode: timeLayout stays null, which routes onClick to the event branch.
	 */
	public TimePickerDialog(FragmentActivity fragmentActivity, TextView tvTime, TextView tvDate, Event event){
		super(fragmentActivity);
		this.fragmentActivity = fragmentActivity;
		this.tvTime = tvTime;
		this.tvDate = tvDate;
		this.event = event;
	}

	private TextView tvToSet;	//the tv we want to update
	public TimePicker tPicker;
	public Button confirm;
	private LinearLayout timeLayout;
	private ValidateCreateEventListener validateListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.time_picker_dialog);
		confirm = (Button)findViewById(R.id.timepicker_dialog_btn_confirm);
		tPicker = (TimePicker)findViewById(R.id.timepicker_dialog_timepicker);
		tPicker.setIs24HourView(true);
		confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.timepicker_dialog_btn_confirm:
				int currentHour = tPicker.getCurrentHour();
				// Values under 10 get a leading zero, e.g. hour 7 and minute 5 give "07:05".
				if (currentHour < 10) newHour = "0" + String.valueOf(currentHour); 
				else newHour = String.valueOf(currentHour);
				
				int currentMinute = tPicker.getCurrentMinute();	
				if (currentMinute < 10) newMinute = "0" + String.valueOf(currentMinute); 
				else newMinute = String.valueOf(currentMinute);
	
				// The branch is chosen by whether a layout was supplied, so form mode needs a
				// non-null timeLayout.
				if (timeLayout != null){
					// whichever constructor was used supplies the host activity
					Activity host = fragmentActivity != null ? fragmentActivity : activity;
					tvToSet.setText(newHour + ":" +newMinute);
					tvToSet.setTextColor(Color.WHITE);
					timeLayout.setBackgroundColor(host.getResources().getColor(R.color.app_pink));
					timeLayout.setTag(host.getResources().getColor(R.color.app_pink));
					validateListener.validateForm();
				}
				else {
					tvTime.setText(newHour + ":" + newMinute);
					updateEventDate();
				}
					
				dismiss();

				break;
		}
		// Any click dismisses the dialog, including one that matches no case.
		dismiss();
	}

	private String newHour, newMinute;
	
	private void updateEventDate(){
		//need to update the date obj in event with the new time
		Date d = null;
		try {
			// Parses the date text and the new time together as dd/MM/yy HH:mm; single-digit day
			// or month text also parses because numeric fields are not held to the pattern width,
			// and yy maps two digits into a century window around the current date.
			d = new SimpleDateFormat("dd/MM/yy HH:mm").parse(tvDate.getText().toString() + " " + tvTime.getText().toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A parse failure leaves d null, so eventDate is then set to null.
		event.eventDate = d;
	}
	
}
