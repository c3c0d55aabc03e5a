/*
 * Shows a payment page in a WebView and reports its outcome to the hosting activity. setZooz
 * clears the outcome flag and starts GetZoozDetails; onGetZoozDetailsComplete then checks the
 * result, builds a purchase URL from it and a configurable prefix, and loads that URL. The
 * WebViewClient watches each URL for a success or failure marker and, through paymentIsDone,
 * reports only the first one per setZooz call. onAttach and onCreateView must run before the
 * details arrive, because the callback needs the listeners, the WebView and the preferences.
 */
package com.eldarex.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eldarex.activities.R;
import com.eldarex.data_holders.Order;
import com.eldarex.data_holders.Zooz;
import com.eldarex.general.App;
import com.eldarex.listeners.GetZoozDetailsCallback;
import com.eldarex.tasks.GetZoozDetails;
import com.eldarex.utils.MyActionBar;
import com.google.android.gms.analytics.HitBuilders;

@SuppressLint("SetJavaScriptEnabled")
public class FragmentZooz extends Fragment implements GetZoozDetailsCallback
{

	// interface for communicating with the hosting activity
	public interface ZoozListener {
		void onPaymentSuccess(Zooz zooz);

		void onPaymentFailed();

		void onGetZoozFailed();
	}

	// fields
	private WebView mWebView;
	private WebViewClient mWebViewClient;
	private Zooz mZooz;
	private ZoozListener listener;
	private MainFragmentListener mainListener;
	private SharedPreferences mSharedPreferences;
	private Order order;
	private static FragmentZooz mInstance;
	/**
	 * Both shouldOverrideUrlLoading and onPageFinished can see the same marker URL, so this flag
	 * stops onPaymentSuccess or onPaymentFailed from firing twice; setZooz clears it.
	 */
	private boolean paymentIsDone = false;
	private ProgressDialog mProgressDialog;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The hosting activity must implement both ZoozListener and MainFragmentListener, or these
		// casts throw ClassCastException on attach.
		listener = (ZoozListener) activity;
		mainListener = (MainFragmentListener) activity;
	}

	@Override
	public View onCreateView(	LayoutInflater inflater, 
								ViewGroup container, 
								Bundle savedInstanceState)
	{

		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		View view = inflater.inflate(R.layout.activity_web_view, container,
				false);
		view.setLayoutParams(MyActionBar.actionBarPadding);
		// build webView
		mWebView = (WebView) view.findViewById(R.id.orderWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.setVerticalScrollBarEnabled(true);
		mWebViewClient = new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Returning true for a marker URL keeps the WebView from trying to load the custom
				// scheme itself.
				return catchUrlEvent(url);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				// The finished URL is checked too, so a marker page that never went through
				// shouldOverrideUrlLoading is still caught; the boolean result is ignored here.
				catchUrlEvent(url);
			}

			private boolean catchUrlEvent(String url)
			{
				/*
				 * Catch and handle various url "events"
				 */
				if (url.contains("donaprotocol://success") && !paymentIsDone)
				{
					sendPaymentEvent();
					paymentIsDone = true;
					listener.onPaymentSuccess(mZooz);
					return true;
				}
				else if(url.contains("donaprotocol://failed") && !paymentIsDone)
				{
					paymentIsDone = true;
					listener.onPaymentFailed();
					return true;
				}
				return false;
			}
		};
		// This wait dialog is hidden only in onGetZoozDetailsComplete.
		mainListener.showPleaseWaitDialog("please Wait");
		mWebView.setWebViewClient(mWebViewClient);
		return view;
	}
	
	/**
	 * Clears the outcome flag so a new payment can report its result. The fetch runs on
	 * THREAD_POOL_EXECUTOR, so it is not queued behind other AsyncTasks on the default serial
	 * executor.
	 */
	public void setZooz(Zooz zooz){
		mZooz = zooz;
		paymentIsDone = false;
		new GetZoozDetails(FragmentZooz.this)
		.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mZooz);
	}
	
	public static FragmentZooz getInstance() {
		if (mInstance == null) {
			mInstance = new FragmentZooz();
		}
		return mInstance;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	@Override
	public void onGetZoozDetailsComplete(Zooz result)
	{
		mainListener.hidePleaseWaitDialog();
		// A null result, a missing key or a WebView that is not created yet all end in
		// onGetZoozFailed, and no page is loaded.
		if(result == null 
				|| result.appKey == null 
				|| result.bundleID == null 
				|| mWebView == null){
			listener.onGetZoozFailed();
			return;
		}
		
		// The fetched object replaces mZooz, so later success callbacks and analytics use these
		// details.
		mZooz = result;
		String urlPerfix = getUrlPerfix();
		String cmd = "openTrx";
		
		// create URL from Zooz details and load it with webView
		String url = urlPerfix
				+ "/purchase.php?debug=0&appId=" 	+ mZooz.appKey 
				+ "&uAppId="		+ mZooz.bundleID 
				+ "&amount="		+ mZooz.sum
				+ "&currency="		+ mZooz.currency.toUpperCase() 
				+ "&firstname="		+ Uri.encode(mZooz.firstName)
				+ "&cmd="			+ cmd 
				+ "&amutaName="		+ Uri.encode(mZooz.amutaName)
				+ "&eventName="		+ Uri.encode(mZooz.eventName)
				+ "&numOfTickets="	+ mZooz.ticketsAmount;

		// Only firstName, amutaName and eventName go through Uri.encode, so an eventName of
		// "Spring Run" becomes "Spring%20Run". The keys, sum, upper-cased currency and ticket
		// count are appended as they are.
		mWebView.loadUrl(url);
	}
	
	private void sendPaymentEvent() {
		App.getTracker().send(new HitBuilders.EventBuilder().setCategory("RSVP")
				.setAction("Payment completed: " + mZooz.eventName)
				.setLabel("Event id: " + mZooz.eventID)
				.build());
	}
	
	/**
	 * A "urlPerfix" entry in the default shared preferences overrides the payment_url_prefix
	 * string resource.
	 */
	private String getUrlPerfix()
	{
		return mSharedPreferences.getString("urlPerfix",
				mWebView.getContext().getString(R.string.payment_url_prefix));
	}

}
