/*
 * Lists only the events the user attends. onCreateView installs an empty FeedAdapter and then, for
 * a logged-in Parse user, asks the activity for the attended list. If there is no user or the
 * answer is null, the no-events message is shown. onGetEventsDone later replaces the list, sorts
 * it, rebuilds the adapter and hides the message.
 */
package com.eldarex.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.eldarex.activities.R;
import com.eldarex.adapters.FeedAdapter;
import com.eldarex.data_holders.Event;
import com.eldarex.tasks.CountDownTask;
import com.eldarex.utils.CounterTasksManager;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Collections;

public class PagerFragmentEventsAttending extends Fragment implements FeedAdapter.OnUserEventsGetComplete,
		View.OnClickListener, MainFragmentListener.WaitingForEventsListener {

	// lists
	private ArrayList<Event> feedArr;
	private FeedAdapter adapter;
	private ListView lv;
	private static PagerFragmentEventsAttending mInstance;
	private CounterTasksManager countTasksManager;
	private LinearLayout noEventsLayout;
	private MainFragmentListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pager_fragment_attending, container, false);
		noEventsLayout = (LinearLayout) view.findViewById(R.id.not_participant_message);
		view.findViewById(R.id.go_to_event_feed_textView).setOnClickListener(this);
		
		countTasksManager = new CounterTasksManager();

		// init Views & adapter
		lv = (ListView) view.findViewById(R.id.events_listView);
		// An empty adapter is installed first, so the list and filterFeed have an adapter before
		// any events arrive. listener must already be set by onAttach.
		adapter = new FeedAdapter(getActivity(), new ArrayList<Event>(), "MODE_MY_EVENTS", listener.getMainFragmentListener(), this);
		adapter.setCountTasksManager(countTasksManager);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// get current selected event
				Event event = adapter.getItem(position);
				// pass data to listener
				ImageView ivEventImage  = (ImageView) view.findViewById(R.id.feed_adapter_event_image);
				// The row images must hold BitmapDrawables, or these casts throw.
				Bitmap eventImage = ((BitmapDrawable) ivEventImage.getDrawable()).getBitmap();
				ImageView ivAmutaLogo  = (ImageView) view.findViewById(R.id.amuta_logo);
				Bitmap amutaLogo = ((BitmapDrawable) ivAmutaLogo.getDrawable()).getBitmap();
				// Every row here opens the summary, whatever the event's status.
				listener.goToEventSummary(event, eventImage, amutaLogo);
			}
		});
		
		if(ParseUser.getCurrentUser() != null){
			// get events from the listener
			getAttendingEvents();	
		}else {
			noEventsLayout.setVisibility(View.VISIBLE);
		}
		
		
		lv.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				try {
					// A missing task or a failing stop is printed and ignored, so scrolling goes
					// on.
					CountDownTask task = countTasksManager.get(view);
					task.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (MainFragmentListener) activity;
	}


	public static PagerFragmentEventsAttending newInstance(int position) {
		PagerFragmentEventsAttending f = new PagerFragmentEventsAttending();

		// Supply position input as an argument.
		Bundle b = new Bundle();
		b.putInt("position", position);
		f.setArguments(b);
		// Recorded for getInstance, which returns the last fragment built here, or null before
		// any.
		mInstance = f;
		return f;
	}

	public static PagerFragmentEventsAttending getInstance() {
		return mInstance;
	}
	
	public void getAttendingEvents(){
		feedArr = null;
		// A null return is treated as no list yet. The no-events message stays visible until
		// onGetEventsDone hides it.
		feedArr = listener.getAttendingEventsList(this, true);
		if(feedArr != null){
			adapter = new FeedAdapter(getActivity(), feedArr, "MODE_MY_EVENTS", listener.getMainFragmentListener(), this);
			adapter.setCountTasksManager(countTasksManager);
			// A list returned directly is shown in the order received; only onGetEventsDone sorts.
			lv.setAdapter(adapter);
		}else {
			noEventsLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.go_to_event_feed_textView:
			listener.goToEventFeed();
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onGetEventsDone(ArrayList<Event> attendingEvents)
	{
		feedArr = null;
		feedArr = attendingEvents;
		// Sorts the received list object in place, outside the try block, so a null argument
		// throws here.
		Collections.sort(feedArr);
		try {
			adapter = new FeedAdapter(getActivity(), feedArr, "MODE_MY_EVENTS", listener.getMainFragmentListener(), this);
			adapter.setCountTasksManager(countTasksManager);
			lv.setAdapter(adapter);
			// The message is hidden only when the adapter was rebuilt without an exception.
			noEventsLayout.setVisibility(View.GONE);
		} catch (Exception e) {
		}
		
	}
	
	public void filterFeed(CharSequence s){
		// Relies on the adapter installed in onCreateView, so calling this before the view exists
		// throws a NullPointerException.
		if(adapter.getCount() != 0){
			adapter.getFilter().filter(s);
		}
	}
	
	@Override
	public void onUserEventsGetComplete()
	{
		// Rebuilds the adapter over feedArr as it stands, without sorting.
		adapter = new FeedAdapter(getActivity(), feedArr, "MODE_MY_EVENTS", listener.getMainFragmentListener(), this);
		adapter.setCountTasksManager(countTasksManager);
		lv.setAdapter(adapter);
	}
}
