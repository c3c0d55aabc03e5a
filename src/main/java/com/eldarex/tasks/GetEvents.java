/*
 * Loads events on a background thread and hands the list to a callback on the UI thread.
 * doInBackground calls getEvents, which either pulls every event of one amuta or runs the general
 * events query with its list of flagged positions. It then wraps each row in an Event and lets
 * Utils.checkIfEnded mark the ones already over. Callback and query data are held through weak
 * references, so the task keeps neither alive. onPostExecute delivers only while the callback is
 * reachable and isAsyncTaskCancelledRefrence is still a false Boolean; onCancelled nulls that
 * flag.
 */
package com.eldarex.tasks;

import android.os.AsyncTask;
import android.util.Pair;

import com.eldarex.data.Requests;
import com.eldarex.data_holders.Event;
import com.eldarex.data_holders.GetEventsData;
import com.eldarex.enums.SortType;
import com.eldarex.utils.MemoryHelper;
import com.eldarex.utils.Utils;
import com.parse.ParseObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GetEvents extends AsyncTask<Integer, Void, ArrayList<Event>>
{
	/**
	 * Weak, so a closed screen can be collected while the query runs; if it has been collected,
	 * onPostExecute drops the result.
	 */
	WeakReference<GetEventsCallback> mGetEventsCallback;
	WeakReference<GetEventsData>     mGetEventsData;
	SortType                         mSortType;
	boolean byAmuta;

	/**
	 * Cancellation flag handed to getEvents and Requests.getEvents: null or true means stop, false
	 * means continue and deliver.
	 */
	Boolean isAsyncTaskCancelledRefrence;
	public GetEvents(GetEventsCallback pGetEventsCallback, GetEventsData pGetEventsData, boolean pByAmuta)
	{
		MemoryHelper.freeWeakReference(mGetEventsData);
		MemoryHelper.freeWeakReference(mGetEventsCallback);
		mGetEventsCallback = new WeakReference<GetEventsCallback>(pGetEventsCallback);
		mGetEventsData = new WeakReference<GetEventsData>(pGetEventsData);


		isAsyncTaskCancelledRefrence = new Boolean(false);
		byAmuta = pByAmuta;
	}

	@Override
	protected ArrayList<Event> doInBackground(Integer... params)
	{
		// mGetEventsData.get() can be null once the data holder has been collected; it is passed
		// on as is.
		return getEvents(mGetEventsData.get(), isAsyncTaskCancelledRefrence, byAmuta);
	}

	@Override
	protected void onCancelled()
	{
		// Assigning a new Boolean does not reach the copy already passed into getEvents, so the
		// loops there check isCancelled() as well.
		isAsyncTaskCancelledRefrence = true;
		isAsyncTaskCancelledRefrence = null;
		MemoryHelper.freeWeakReference(mGetEventsCallback);
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(ArrayList<Event> events)
	{
		// Delivery needs a callback reference, a live callback, a flag that onCancelled has not
		// nulled, and that flag still false.
		if (mGetEventsCallback != null && mGetEventsCallback.get() != null && isAsyncTaskCancelledRefrence != null && !isAsyncTaskCancelledRefrence)
		{
			mGetEventsCallback.get().onGetEventsComplete(events);
		}

		super.onPostExecute(events);
		MemoryHelper.freeWeakReference(mGetEventsCallback);
		mSortType = null;
	}

	/**
	 * Builds a new list of Event wrappers, checking for cancellation before each row; on
	 * cancellation the rows converted so far are returned.
	 */
	public ArrayList<Event> getEvents(GetEventsData pGetEventsData, Boolean isAsyncTaskCancelledRefrence, boolean byAmuta)
	{
		ArrayList<Event> events = new ArrayList<Event>();

		ArrayList<ParseObject> allAmutaEvents = new ArrayList<ParseObject>();
		Pair<ArrayList<ParseObject>, ArrayList<Integer>> eventsParse = null;
		
		if(byAmuta){
			allAmutaEvents = Requests.getAllAmutaEvents(pGetEventsData);
		}
		else{
			eventsParse = Requests.getEvents(pGetEventsData, isAsyncTaskCancelledRefrence);	
		}

		if(!byAmuta){
			// eventsParse.second holds indexes into eventsParse.first; e.g. second = [0, 2] gives
			// rows 0 and 2 true as the second Event argument and row 1 false.
			for(int i = 0, size = eventsParse.first.size(); i < size; i++){
				// Cancelled: stop and return what was collected so far
				if(isCancelled() || isAsyncTaskCancelledRefrence == null || isAsyncTaskCancelledRefrence){
					eventsParse.first.clear();
					eventsParse.second.clear();
					break;
				}
				Event e = new Event(eventsParse.first.get(i), eventsParse.second.contains(i), 0);
				Utils.checkIfEnded(e);
				events.add(e);
			}
			// Both lists from Requests are emptied once copied into Events, so the Pair holds no
			// ParseObjects afterwards.
			eventsParse.first.clear();
			eventsParse.second.clear();
			return events;
		}
		else{
			for(int i = 0; i< allAmutaEvents.size(); i++){
				if(isCancelled() || isAsyncTaskCancelledRefrence == null || isAsyncTaskCancelledRefrence){
					break;
				}
				// Amuta events use the Event constructor without the flag argument.
				Event e = new Event(allAmutaEvents.get(i), 0);
				Utils.checkIfEnded(e);
				events.add(e);
			}
			return events;
		}
	}

	/**
	 * Receives the loaded events on the UI thread, from onPostExecute.
	 */
	public interface GetEventsCallback
	{
		public void onGetEventsComplete(ArrayList<Event> eventsToDisplay);
	}
}
