/*
 * Image view that acts as a checkbox: it starts unchecked with the unchecked drawable, and each
 * click or setChecked call swaps between two drawables and records the state.
 */
package com.eldarex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.eldarex.activities.R;

public class ImageCheckBox extends ImageView {
	
	private boolean checked;

	public ImageCheckBox(Context context) {
		super(context);
		this.setImageDrawable(getResources().getDrawable(R.drawable.uncheked));
		

	}

	
	public ImageCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setImageDrawable(getResources().getDrawable(
				R.drawable.uncheked));
		
	}

	
	public ImageCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setImageDrawable(getResources().getDrawable(
				R.drawable.uncheked));
	}
	
	/**
	 * Always reloads the drawable, even when the state does not change.
	 */
	public void setChecked(boolean bChecked){
		this.checked =bChecked;
		if(checked){
			this.setImageDrawable(getResources().getDrawable(
					R.drawable.checked));
		}
		else{
			this.setImageDrawable(getResources().getDrawable(
					R.drawable.uncheked));
		}
	}
	
	public boolean isChecked(){
		return this.checked;
	}
	
	@Override
	public boolean performClick() {
		// The state flips before super.performClick, so any click listener already sees the new
		// isChecked value and image.
		if(checked)
			setChecked(false);
		else
			setChecked(true);
		return super.performClick();
	}

}
