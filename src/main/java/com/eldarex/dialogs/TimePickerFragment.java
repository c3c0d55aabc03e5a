/*
 * Shows a time picker dialog that starts at the current time and, when confirmed, writes the
 * chosen time into a text view, colours its layout and notifies a listener. setDetails must be
 * called before the user confirms, because onTimeSet uses the activity, layout and listener
 * whenever timeTv is set. setLimitRange can optionally stop the picker from going below a minimum
 * hour and minute. After one confirmation every reference is cleared, so a later onTimeSet does
 * nothing until setDetails is called again.
 */
package com.eldarex.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.eldarex.activities.R;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements
OnTimeSetListener {

	private FragmentActivity activity;
	
	private LinearLayout timeLayout;
	private TextView timeTv;
	private OnTimePickedListener listener;

	private int minHour;
	private int minMinute;
	/**
	 * Off by default, so the picker accepts any time until setLimitRange turns it on.
	 */
	private boolean limitRange = false;
	
	public void setDetails(FragmentActivity activity, TextView timeTv, LinearLayout timeLayout, OnTimePickedListener listener) {
		this.activity = activity;
		this.timeTv = timeTv;
		this.timeLayout = timeLayout;
		this.listener = listener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the current time as the default values for the picker
		final Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		// Create a new instance of TimePickerDialog and return it
		TimePickerDialog tp = new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity())) {
			// Pulls the picker back on each change while the limit is on. Example with a 14:30
			// minimum: at 13:50 the hour becomes 14 and the minute stays 50; at 14:10 the minute
			// becomes 30; at 15:05 nothing changes, because minutes are checked only in the
			// minimum hour.
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				super.onTimeChanged(view, hourOfDay, minute);
				if(limitRange) {
					Log.d("test","Limiting range");
					if(hourOfDay < minHour) {
						view.setCurrentHour(minHour);
					}
					if(hourOfDay == minHour) {
						if(minute < minMinute) {
							view.setCurrentMinute(minMinute);
						}
					}
				}
			}
		};
		return tp;
	}

	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Show the chosen time and mark the field as filled
		String minutesStr = "";
		// Pads only the minute: 7 and 5 show as "7:05".
		if (minute < 10) {
			minutesStr = "0" + minute;
		} else {
			minutesStr += minute;
		}

		if (timeTv != null) {
			timeTv.setText(hourOfDay + ":" + minutesStr);
			timeTv.setTextColor(Color.WHITE);
			timeLayout.setBackgroundColor(activity.getResources().getColor(R.color.app_pink));
			// The colour value is also stored as the layout's tag.
			timeLayout.setTag(activity.getResources().getColor(R.color.app_pink));
			listener.onTimePicked();

			// Clears these references so that confirming again does nothing.
			activity = null;
			timeTv = null;
			timeLayout = null;
			listener = null;
		}
	}

	public interface OnTimePickedListener {
		public void onTimePicked();
	}
	
	public void setLimitRange(boolean value, int minHour, int minMinute) {
		limitRange = value;
		this.minHour = minHour;
		this.minMinute = minMinute;
	}
}
