package com.eldarex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldarex.activities.R;
import com.eldarex.utils.MyActionBar;

/**
 * Welcome screen for guests: one button that starts the Facebook login through the host
 * activity. The activity pops this screen once the login is through.
 */
public class FragmentLoginWelcome extends Fragment implements View.OnClickListener {

	/**
	 * Static, so the fragment and its mainListener outlive the activity it was attached to until
	 * another onAttach replaces it.
	 */
	private static FragmentLoginWelcome mInstance;
	private MainFragmentListener mainListener;

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public FragmentLoginWelcome() {}

	/**
	 * The host activity must implement MainFragmentListener or the cast throws.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainListener = (MainFragmentListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login_welcome, container, false);
		view.findViewById(R.id.login_facebook_button).setOnClickListener(this);
		view.setLayoutParams(MyActionBar.actionBarPadding);
		return view;
	}

	/**
	 * Always hands back the same fragment once made; not synchronized, so call it from the main
	 * thread.
	 */
	public static FragmentLoginWelcome getInstance() {
		if (mInstance == null) {
			mInstance = new FragmentLoginWelcome();
		}
		return mInstance;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_facebook_button:
			// The activity hides this dialog when the login is cancelled and replaces its
			// message with "Login in..." when it is through.
			mainListener.showPleaseWaitDialog("Please wait");
			mainListener.loginWithFacebook();
			break;
		}
	}
}
