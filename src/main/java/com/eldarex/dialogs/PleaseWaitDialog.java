/*
 * A titleless, transparent wait dialog with a settable message; it ignores touches outside and can
 * hand the back button to a listener.
 */
package com.eldarex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.eldarex.activities.R;

public class PleaseWaitDialog extends Dialog {

	private TextView tvMsg;
	private Context context;
	private OnBackButtonPressedListener listener;
	
	
	/**
	 * Does not show itself; the caller must call show().
	 */
	public PleaseWaitDialog(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.dialog_please_wait);
		tvMsg = (TextView)findViewById(R.id.message);
		
		this.setCanceledOnTouchOutside(false);
	}
	
	public void setMessage(String message){
		tvMsg.setText(message);
	}
	public void setOnBackButtonPressedListener(OnBackButtonPressedListener listener){
		this.listener = listener;
	}
	
	/**
	 * With a listener set, the default cancel on back is skipped and the listener decides what
	 * happens.
	 */
	@Override
	public void onBackPressed() {
		if (listener == null)
			super.onBackPressed();
		else
			listener.onBackButtonPressed();
	}
	
	public interface OnBackButtonPressedListener{
		public void onBackButtonPressed();
	}

}
