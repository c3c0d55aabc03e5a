/*
 * A titleless dialog on a transparent background showing one message and an OK button that closes
 * it.
 */
package com.eldarex.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eldarex.activities.R;

public class OneButtonDialog extends Dialog implements View.OnClickListener{

	/**
	 * Shows itself at the end of construction, so creating one is enough to display it.
	 */
	public OneButtonDialog(Activity context, String msg) {
		super(context);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_one_button);
		
		findViewById(R.id.ok).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_message)).setText(msg);
		show();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.ok:
				((TextView)findViewById(R.id.tv_message)).setText("");
				dismiss();
				break;
		}
	}

}
