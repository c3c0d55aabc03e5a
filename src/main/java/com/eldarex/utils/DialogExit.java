package com.eldarex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.eldarex.listeners.FinishListener;

/**
 * Log out confirmation; it shows itself as soon as it is constructed. The activity must implement
 * FinishListener.
 */
public class DialogExit {

	public DialogExit(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage("Are you sure you want to log out?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((FinishListener) activity).logOut();
					}
				})
				// a button without a listener just closes the dialog
				.setNegativeButton("No", null)
				.show();
	}
}
