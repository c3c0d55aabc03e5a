/*
 * Callbacks that the fragments in this package expect from their hosting activity, which they cast
 * to this type in onAttach. They cover moving between screens, wait and message dialogs, action
 * bar styling, location, and cached event lists.
 */
package com.eldarex.fragments;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import com.eldarex.data_holders.Event;
import com.eldarex.utils.MyActionBar;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseGeoPoint;

import java.util.ArrayList;

public interface MainFragmentListener
{
	public void goToZoozPayment(int ticketAmount);
	public void goToEventPage(	
			Event event,
			Bitmap eventImage, 
			Bitmap amutaLogoImage, 
			Bitmap hostedEventUserImage);
	public void goToEditableEventPage(
			Event event, 
			Bitmap eventImage, 
			Bitmap amutaLogoImage,
			Bitmap hostedEventUserImage, 
			boolean addToBackStack);
	public void switchFragment(Fragment fragment, String title, MyActionBar.ActionBarStyle style);
	public void updateEventLocation(
			Event event, 
			Bitmap eventImage, 
			Bitmap amutaLogoImage,
			Bitmap hostedEventUserImage);
	public void udpateEventAmuta(
			Event event, 
			Bitmap eventImage, 
			Bitmap amutaLogoImage, 
			Bitmap hostedEventUserImage);
	public void goToEventSummary(Event event, Bitmap eventImage, Bitmap amutaLogo);
	public void viewOrderDetails();
	public void refreshUserProfileImage();
	public void goToLoginWelcome();
	public void loginWithFacebook();
	public void goToEventFeed();
	public void goToEditEvent(
			Event eventToEdit, 
			Bitmap eventImage, 
			Bitmap amutaLogoImage, 
			Bitmap hostedEventUserImage);
	public void setSendButtonEnabled(boolean enable);
	public void onLoginSignupSuccess();
	public void goHome();
	/**
	 * FragmentZooz shows this before the payment details are fetched and calls
	 * hidePleaseWaitDialog when they arrive.
	 */
	public void showPleaseWaitDialog(String message);
	public void hidePleaseWaitDialog();
	public void setmActionBarColor(int color);
	public void showOneButtonDialog(String message);
	public void showEventLocation(LatLng latLng);
	public ParseGeoPoint getUserLocation();
	public interface ContactUsListener { void onSendRequest(); };
	public void addContactUsListener(ContactUsListener listener);
	public void removeContactUsListener();
	/**
	 * The pager fragments implement this and take its argument as the full attended list.
	 */
	public interface WaitingForEventsListener { void onGetEventsDone(ArrayList<Event> result); }
	/**
	 * Callers in this package pass themselves with notifyWhenLoaded set to true. They treat a null
	 * return as no list yet and wait for onGetEventsDone.
	 */
	public ArrayList<Event> getAttendingEventsList(WaitingForEventsListener listener ,boolean notifyWhenLoaded);
	public ArrayList<Event> getHostingEventsList();
	/**
	 * The pager fragments pass the returned listener to each FeedAdapter they build.
	 */
	public MainFragmentListener getMainFragmentListener();
}
