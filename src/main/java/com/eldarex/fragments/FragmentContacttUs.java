/*
 * A contact form that collects a message in one text field. When the host activity asks to send,
 * it saves the message as a Parse "CONTACT" object, linked to the current user if there is one.
 * The host must implement MainFragmentListener. onAttach registers this fragment so the activity's
 * send button reaches onSendRequest, and onDestroyView unregisters it. The send button is disabled
 * when the view is created and afterwards enabled exactly while the field holds text.
 */
package com.eldarex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.eldarex.activities.R;
import com.eldarex.utils.MyActionBar;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

public class FragmentContacttUs extends Fragment implements
		MainFragmentListener.ContactUsListener, TextWatcher {

	private EditText etContactUs;
	private MainFragmentListener mainListener;
	private static FragmentContacttUs mInstance;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainListener = (MainFragmentListener) activity;
		mainListener.addContactUsListener(this);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact_us, container,
				false);
		mainListener.setSendButtonEnabled(false);
		
		etContactUs = (EditText) view.findViewById(R.id.et_contact_us);
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Forces the keyboard open on entry so the user can type at once.
		inputMethodManager.toggleSoftInputFromWindow(
				etContactUs.getApplicationWindowToken(),
				InputMethodManager.SHOW_FORCED, 0);
		etContactUs.addTextChangedListener(this);
		view.setLayoutParams(MyActionBar.actionBarPadding);
		return view;
	}

	public static FragmentContacttUs getInstance() {
		if (mInstance == null) {
			mInstance = new FragmentContacttUs();
		}
		return mInstance;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters here so the activity stops forwarding send requests once the view is gone.
		mainListener.removeContactUsListener();
	}

	@Override
	public void onSendRequest() {
		mainListener.showPleaseWaitDialog("Sending message");
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Hides the keyboard before the wait dialog takes over.
		imm.hideSoftInputFromWindow(etContactUs.getWindowToken(), 0);
		final ParseObject parseObject = new ParseObject("CONTACT");
		parseObject.put("ContactText", etContactUs.getText().toString());
		// With no logged-in user the message is saved without ContactUser.
		if (ParseUser.getCurrentUser() != null)
			parseObject.put("ContactUser", ParseUser.getCurrentUser());
		parseObject.saveInBackground(new SaveCallback() {

			@Override
			public void done(ParseException arg0) {
				// The dialog is closed. A failed save keeps the screen and its text; a saved
				// message is thanked for and the screen, if back has not closed it already, is
				// popped off the back stack.
				mainListener.hidePleaseWaitDialog();
				if (arg0 != null) {
					mainListener.showOneButtonDialog("Your message was not sent, please try again");
					return;
				}
				mainListener.showOneButtonDialog("Thank you for your Feedback");
				if (getActivity() != null)
					getActivity().getSupportFragmentManager().popBackStackImmediate();
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Recomputed on every edit, so clearing the field disables sending again.
		if(s.length() == 0){
			mainListener.setSendButtonEnabled(false);
		} else {
			mainListener.setSendButtonEnabled(true);
		}
		
	}
}
