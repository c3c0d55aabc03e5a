/*
 * Lets the user choose how many tickets to reserve for an event, shows the running total, and on
 * confirm passes the count to the listener's goToZoozPayment.
 */
package com.eldarex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarex.activities.R;
import com.eldarex.data_holders.Event;
import com.eldarex.fragments.MainFragmentListener;

public class ReserveDialog extends Dialog implements View.OnClickListener
{
	private Event event;
	private MainFragmentListener listener;
	/**
	 * Starts at 1 and never drops below it.
	 */
	private int counter = 1;
	private TextView title, tvCounter, total;
	private ImageView plus, minus;
	
	
	public ReserveDialog(Context context, MainFragmentListener listener, String title, Event event) {
		super(context);
		this.listener = listener;
		this.event = event;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_reserve);
		findViewById(R.id.dialog_rsvp_cancel).setOnClickListener(this);
		findViewById(R.id.dialog_rsvp_confirm).setOnClickListener(this);
		plus = (ImageView)findViewById(R.id.dialog_rsvp_plus);
		minus = (ImageView)findViewById(R.id.dialog_rsvp_minus);
		
		this.title = (TextView)findViewById(R.id.dialog_reserve_title);
		
		tvCounter = (TextView)findViewById(R.id.dialog_rsvp_counter);
		total = (TextView)findViewById(R.id.dialog_rsvp_total);
		// Before any press the total shows the raw per-participant amount followed by the currency
		// symbol.
		total.setText(event.eventAmountPerParticipant + event.eventCurrencySymbol);
		
		this.title.setText(title);
		
		// For a one-on-one event no click listeners are attached to plus or minus and plus is
		// drawn disabled, so the count stays at 1.
		if (event.isoneOnOneEvent == false)
		{
		  plus.setOnClickListener(this);
		  minus.setOnClickListener(this);
		} 
		else 
		{
		  plus.setImageResource(R.drawable.r_arrow_btn_dis);
		}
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
					// The total is counter times the integer amount, then the symbol: amount "30",
					// symbol "$" and counter 3 give "90$". A non-integer amount throws
					// NumberFormatException.
					total.setText((counter*Integer.valueOf(event.eventAmountPerParticipant)+event.eventCurrencySymbol));
				}
				break;
			case R.id.dialog_rsvp_plus:
					counter++;
					tvCounter.setText(counter+"");
					total.setText((counter*Integer.valueOf(event.eventAmountPerParticipant)+event.eventCurrencySymbol));
				break;
			case R.id.dialog_rsvp_cancel:
				dismiss();
				break;
			case R.id.dialog_rsvp_confirm:
				// go to zooz payment with the chosen tickets count
				// The count is read back from the shown text, which always matches counter.
				listener.goToZoozPayment(Integer.valueOf(tvCounter.getText().toString()));
				
				dismiss();
				break;
		}
	}
}
