/*
 * Image view that flips between an on and an off drawable and reports the new state to an optional
 * listener. The drawables and starting state come from XML attributes or from setOnImage and
 * setOffImage. A click first runs performClick, which flips the state and swaps the image;
 * super.performClick then calls this view's own onClick, which passes the already-flipped state to
 * the listener.
 */
package com.eldarex.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.eldarex.activities.R;

public class ToggleImageView extends ImageView implements View.OnClickListener{

	private Drawable onImage;
	private Drawable offImage;
	private boolean toggled;

	/**
	 * Listener used to listen state changes.
	 */
	public interface OnToggleStateChangedListener{

		/**
		 * Called when state changes.
		 * 
		 * @param toggleState
		 *            this is the new state of toggle.
		 *            <ul>
		 *            <li><b>True</b> - When toggle is on</li>
		 *            <li><b>False</b> - When toggle is off</li>
		 *            </ul>
		 */
		public void onToggleStateChanged(boolean toggleState);
	}
	
	/**
	 * Reads no attributes and does not register itself as click listener, so clicks on views built
	 * this way never reach the state-change listener.
	 */
	public ToggleImageView(Context context) {
		super(context);
	}


	public ToggleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}


	public ToggleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}
	

	private void initView(Context context, AttributeSet attrs){
		TypedArray typedArr = context.obtainStyledAttributes(attrs,R.styleable.ToggleImageView);
		try{
		onImage = typedArr.getDrawable(R.styleable.ToggleImageView_imageChecked);
		offImage = typedArr.getDrawable(R.styleable.ToggleImageView_imageUnchecked);
		// Defaults to off when the attribute is absent.
		toggled = typedArr.getBoolean(R.styleable.ToggleImageView_isChecked, false);
		}
		finally{
			// Recycled in finally so the array is returned even if reading an attribute throws.
			typedArr.recycle();
		}
		if(toggled)
			setImageDrawable(onImage);
		else
			setImageDrawable(offImage);
		this.setOnClickListener(this);
	}
	
	public void setToggled(boolean bChecked){
		this.toggled =bChecked;
		if(toggled){
			this.setImageDrawable(onImage);
		}
		else{
			this.setImageDrawable(offImage);
		}
	}
	
	public boolean isToggled(){
		return this.toggled;
	}
	
	@Override
	public boolean performClick() {
		if(toggled)
			setToggled(false);
		else
			setToggled(true);
		return super.performClick();
	}
	
	
	
	private OnToggleStateChangedListener listener;
	
	/**
	 * Only stores the drawable; the shown image changes on the next setToggled call or click.
	 */
	public void setOnImage(Drawable on){
		this.onImage = on;
	}
	
	public void setOffImage(Drawable off){
		this.offImage = off;
	}
	
	public void setOnToggleStateChangedListener(OnToggleStateChangedListener listener) {
		this.listener = listener;
	}


	@Override
	public void onClick(View v) {
		if(listener != null)
			listener.onToggleStateChanged(toggled);
		
	}
	
}
