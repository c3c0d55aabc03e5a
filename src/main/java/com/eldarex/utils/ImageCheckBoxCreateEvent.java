/*
 * Switch-style image view that works like the checkbox view but uses on and off switch drawables;
 * it starts off, and clicks or setChecked toggle both the drawable and the stored state.
 */
package com.eldarex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.eldarex.activities.R;

public class ImageCheckBoxCreateEvent extends ImageView {
	
	private boolean checked;

	public ImageCheckBoxCreateEvent(Context context) {
		super(context);
		this.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
		

	}

	
	public ImageCheckBoxCreateEvent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setImageDrawable(getResources().getDrawable(
				R.drawable.switch_off));
		
	}

	
	public ImageCheckBoxCreateEvent(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setImageDrawable(getResources().getDrawable(
				R.drawable.switch_off));
	}
	
	/**
	 * Changes the state without running any click listener; only performClick goes that way.
	 */
	public void setChecked(boolean bChecked){
		this.checked =bChecked;
		if(checked){
			this.setImageDrawable(getResources().getDrawable(
					R.drawable.switch_on));
		}
		else{
			this.setImageDrawable(getResources().getDrawable(
					R.drawable.switch_off));
		}
	}
	
	public boolean isChecked(){
		return this.checked;
	}
	
	@Override
	public boolean performClick() {
		// Flips the state first, so click listeners run by super.performClick read the updated
		// state.
		if(checked)
			setChecked(false);
		else
			setChecked(true);
		return super.performClick();
	}

}
