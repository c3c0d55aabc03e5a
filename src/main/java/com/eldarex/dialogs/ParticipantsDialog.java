/*
 * Lets the user pick a participant count starting at 1 with plus and minus buttons, and on confirm
 * writes it into the caller's text view. When a background layout is given, confirming also paints
 * it pink, stores that colour in its tag and asks the listener to revalidate the form.
 */
package com.eldarex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarex.activities.R;
import com.eldarex.listeners.ValidateCreateEventListener;

/**
 * DIALOG - asking the user to insert a number with ability to use +/-,
 * used as a number picker,
 * retrieves the number and puts it in tv that is excpected to be TextView 
 * */
public class ParticipantsDialog extends Dialog implements View.OnClickListener 
{
	private ValidateCreateEventListener validateListener;
	/**
	 * Never drops below 1; the plus side has no upper bound.
	 */
	private int counter = 1;
	private Context context;
	private LinearLayout bgLayout;
	private ImageView plus, minus;
	private TextView tv, tvCounter;
	
	public ParticipantsDialog(Context context, TextView tv, LinearLayout bgLayout, ValidateCreateEventListener validateListener) 
	{
		super(context);
		this.context = context;
		this.tv = tv;
		this.bgLayout = bgLayout;
		this.validateListener = validateListener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_participants);
		findViewById(R.id.dialog_rsvp_cancel).setOnClickListener(this);
		findViewById(R.id.dialog_rsvp_confirm).setOnClickListener(this);
		plus = (ImageView)findViewById(R.id.dialog_rsvp_plus);
		minus = (ImageView)findViewById(R.id.dialog_rsvp_minus);
		tvCounter = (TextView)findViewById(R.id.dialog_rsvp_counter);
		plus.setOnClickListener(this);
		minus.setOnClickListener(this);
		// The dialog shows itself once built.
		show();
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.dialog_rsvp_minus:
				if (counter>1)
				{
					counter--;
					tvCounter.setText(counter+"");
					// Reaching 1 swaps in the disabled minus image; any press of plus restores the
					// enabled one.
					if (counter==1) minus.setImageResource(R.drawable.l_arrow_btn_dis);
				}
				break;
			case R.id.dialog_rsvp_plus:
					counter++;
					tvCounter.setText(counter+"");
					minus.setImageResource(R.drawable.l_arrow_btn);
				break;
			case R.id.dialog_rsvp_cancel:
				dismiss();
				break;
			case R.id.dialog_rsvp_confirm:
				// The shown counter text is copied, not the counter field.
				tv.setText(tvCounter.getText().toString()); // set participants count
				// validateForm runs only in this branch, so without a layout the form is not
				// revalidated.
				if(bgLayout != null) 
				{ // change layout color to pink
					tv.setTextColor(Color.WHITE);
					bgLayout.setBackgroundColor(context.getResources().getColor(R.color.app_pink));
					bgLayout.setTag(context.getResources().getColor(R.color.app_pink));	
					validateListener.validateForm();
				}
				dismiss();
				break;
		}
	}
}
