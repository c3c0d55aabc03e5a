package com.eldarex.dialogs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarex.activities.R;

import java.util.Calendar;

/**
 * Date picker that writes the chosen date into a TextView and then drops its references.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{
	private Activity context;
	private LinearLayout dateLayout;
	private OnDatePickedListener listener;
	
	/**
	 * Must be called before the dialog is shown; onDateSet uses all four values.
	 */
	public void setDetails(Activity context, TextView tvToSet, LinearLayout dateLayout, OnDatePickedListener listener){
		this.context = context;
		this.dateTv = tvToSet;
		this.dateLayout = dateLayout;
		this.listener = listener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		
		//the picker opens on today's date, limited to today up to 19 years ahead
		DatePickerDialog picker = new DatePickerDialog(getActivity(), this, year, month, day);
		// The one-second margin keeps today itself selectable.
		picker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
		// The 19-year limit uses 365-day years and a long product, so the millisecond count does
		// not overflow an int.
		picker.getDatePicker().setMaxDate(System.currentTimeMillis()+19L*365*24*60*60*1000);
		return picker;
	}
	
	private TextView dateTv;
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// D/MM/YY
		//check if the date textview is not null!
		if (dateTv != null){
			//need to format the string correctly
			dateTv.setText(day + "/" + (month+1) + "/" + (year-2000));
			//save the correct format of the date in the tag so we can send it to Parse in the create event
			dateTv.setTag(day + "/" + (month+1) + "/" + (year-2000));
			dateTv.setTextColor(Color.WHITE);
			
			//if we need to set the layout color
			if (dateLayout != null){
				dateLayout.setBackgroundColor(context.getResources().getColor(R.color.app_pink));
				dateLayout.setTag(context.getResources().getColor(R.color.app_pink));
			}
			// A listener must have been set; it is not checked for null.
			listener.onDatePicked();
			
			// The references are cleared, so a second pick after this does nothing.
			context = null;
			dateTv = null;
			dateLayout = null;
			listener = null;
		}
	}

	public interface OnDatePickedListener{
		public void onDatePicked();
	}
}
