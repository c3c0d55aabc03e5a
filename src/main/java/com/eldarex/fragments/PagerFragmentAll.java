/*
 * Shows one sorted feed that merges the user's hosted and attended events. onCreateView pulls
 * hosted events from the activity, then attended ones, which arrive at once or later through
 * onGetEventsDone; onGetEventDone can add more. Each arrival is merged into feedArr, sorted by
 * Event's natural order, and wrapped in a new FeedAdapter. That adapter shares countTasksManager,
 * so scrapped rows can stop their countdown tasks.
 */
package com.eldarex.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.eldarex.activities.R;
import com.eldarex.adapters.FeedAdapter;
import com.eldarex.data_holders.Event;
import com.eldarex.tasks.CountDownTask;
import com.eldarex.tasks.GetFullEventObjectRefreshAdapter;
import com.eldarex.utils.CircularImageView;
import com.eldarex.utils.CounterTasksManager;
import com.eldarex.utils.HideActionBarListener;

import java.util.ArrayList;
import java.util.Collections;

public class PagerFragmentAll extends Fragment implements FeedAdapter.OnUserEventsGetComplete,
		GetFullEventObjectRefreshAdapter.OnGetEventDone, MainFragmentListener.WaitingForEventsListener {

	// lists
	private ArrayList<Event> feedArr = new ArrayList<Event>();
	private FeedAdapter adapter;
	private ListView lv;
	private static PagerFragmentAll mInstance;
	private CounterTasksManager countTasksManager;
	private HideActionBarListener actionBarListener;
	private MainFragmentListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.pager_fragment_my_events, container, false);
		// init Views & adapter
		lv = (ListView) view.findViewById(R.id.events_listView);
		// A new manager is made for each view, before any adapter that receives it.
		countTasksManager = new CounterTasksManager();
		
		// get events
		getHostingEvents();
		getAttendingEvents();
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// get current selected event
				Event event = adapter.getItem(position);
				
				
				// pass data to listener
				ImageView ivEventImage  = (ImageView) view.findViewById(R.id.feed_adapter_event_image);
				// The row images must hold BitmapDrawables; any other drawable makes this cast
				// throw.
				Bitmap eventImage = ((BitmapDrawable) ivEventImage.getDrawable()).getBitmap();
				
				ImageView ivAmutaLogo  = (ImageView) view.findViewById(R.id.amuta_logo);
				Bitmap amutaLogo = ((BitmapDrawable) ivAmutaLogo.getDrawable()).getBitmap();
				// "host".equals accepts a null hostOrAttend, but a hosted event needs a non-null
				// status. For example, a hosted event with status "ended" opens the summary, while
				// an attended ended event opens the editable page.
				if("host".equals(event.hostOrAttend) && event.status.equals("ended")){
					listener.goToEventSummary(event, eventImage, amutaLogo);	
				}else {

					Bitmap hostedImage = null;
					// Without userEventPhoto the hosted-by image is not read, and null is passed
					// on.
					if(event.userEventPhoto != null){
						CircularImageView ivHostedImage  = (CircularImageView) view.findViewById(R.id.hostedBy_image);
						hostedImage = ((BitmapDrawable) ivHostedImage.getDrawable()).getBitmap();
					}

					listener.goToEditableEventPage(event, eventImage, amutaLogo, hostedImage, true);
				}
			}
		});
		
		lv.setRecyclerListener(new AbsListView.RecyclerListener()
		{
			@Override
			public void onMovedToScrapHeap(View view)
			{
				// Any failure, including a NullPointerException if the lookup gives null, is
				// printed and ignored so scrolling goes on.
				try
				{
					CountDownTask task = countTasksManager.get(view);
					task.stop();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		});

		return view;
	}

	public void getAttendingEvents(){
		// A null return is handled as not ready yet; the list then comes through onGetEventsDone
		// into the same merge.
		ArrayList<Event> attendings = listener.getAttendingEventsList(this, true);
		if(attendings != null){
			addAttendingEvents(attendings);
		}
	}
	
	private void addAttendingEvents(ArrayList<Event> attendings) {
		
		Log.d("listLog", "Adding attendings");
		// The merge rule, shared with onGetEventDone: append when feedArr has items, otherwise
		// take the incoming list. For example, two hosted events and then one attended event give
		// a three-item list, which is then sorted.
		if (feedArr.size() != 0) {
			feedArr.addAll(attendings);

		} else {
			feedArr = null;
			feedArr = attendings;
		}
		logList(feedArr, "attendings - before sorting");
		Collections.sort(feedArr);
		logList(feedArr, "attendings - after sorting");
		// Exceptions are swallowed, so a call that comes before onCreateView has set lv leaves the
		// old adapter in place but does not crash.
		try {
			adapter = new FeedAdapter(getActivity(), feedArr, "MODE_MY_EVENTS", listener.getMainFragmentListener(), this);
			adapter.setCountTasksManager(countTasksManager);
			lv.setAdapter(adapter);
		} catch (Exception e) {
		}

	}

	private void getHostingEvents() {
		ArrayList<Event> hostings = listener.getHostingEventsList();
		// A null or empty hosted list leaves feedArr and the adapter as they were.
		if(hostings != null && hostings.size() != 0){
			Log.d("listLog", "Adding hostings");
			if (feedArr.size() != 0) {
				feedArr.addAll(listener.getHostingEventsList());

			} else {
				feedArr = null;
				// Copied, unlike the other sources, so sorting does not reorder the activity's
				// hosting list.
				feedArr = new ArrayList<Event>(listener.getHostingEventsList());
			}
			logList(feedArr, "hostings - before sorting");
			Collections.sort(feedArr);
			logList(feedArr, "hostings - after sorting");
			if (lv != null) {
				adapter = new FeedAdapter(getActivity(), feedArr, "MODE_MY_EVENTS", listener.getMainFragmentListener(), this);
				adapter.setCountTasksManager(countTasksManager);
				lv.setAdapter(adapter);
			}
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The activity must implement both HideActionBarListener and MainFragmentListener.
		actionBarListener = (HideActionBarListener) activity;
		listener = (MainFragmentListener) activity;
	}

	public static PagerFragmentAll newInstance(int position)
	{
		PagerFragmentAll f = new PagerFragmentAll();

		// Supply position input as an argument.
		Bundle b = new Bundle();
		b.putInt("position", position);
		f.setArguments(b);
		// getInstance returns whichever fragment newInstance built last, or null before the first
		// call.
		mInstance = f;
		return f;
	}

	public static PagerFragmentAll getInstance()
	{
		return mInstance;
	}

	@Override
	public void onGetEventDone(ArrayList<Event> result)
	{		
		
		// Same merge rule as addAttendingEvents; a null result throws.
		if (feedArr.size() != 0) {
			feedArr.addAll(result);

		} else {
			feedArr = null;
			feedArr = result;
		}
		logList(feedArr, "GetEventDone - before sorting");
		Collections.sort(feedArr);
		logList(feedArr, "GetEventDone - after sorting");
		try {
			adapter = new FeedAdapter(getActivity(), feedArr, "MODE_MY_EVENTS", listener.getMainFragmentListener(), this);
			adapter.setCountTasksManager(countTasksManager);
			lv.setAdapter(adapter);
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Emptying the list lets the next onCreateView merge new data instead of appending the
		// same events a second time.
		feedArr = null;
		feedArr = new ArrayList<Event>();
	}

	@Override
	public void onGetEventsDone(ArrayList<Event> attendingEvents)
	{
		addAttendingEvents(attendingEvents);
		
	}
	
	public void filterFeed(CharSequence s){
		// The adapter is made only once hosted or attended events are there.
		if(adapter != null && adapter.getCount() != 0){
			adapter.getFilter().filter(s);
		}
	}
	
	@Override
	public void onUserEventsGetComplete()
	{
		// Rebuilds the adapter over the current feedArr without sorting it again.
		adapter = new FeedAdapter(getActivity(), feedArr, "MODE_MY_EVENTS", listener.getMainFragmentListener(), this);
		adapter.setCountTasksManager(countTasksManager);
		lv.setAdapter(adapter);
	}
	
	/**
	 * Logs each event name under the tag logList, between marker lines; a null list throws.
	 */
	public void logList(ArrayList<Event> list, String desc){
		Log.d("logList", "###########" + desc + "#############");
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Log.d("logList", list.get(i).eventName);
		}
		Log.d("logList", "########################\n");
	}
}
