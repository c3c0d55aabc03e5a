/*
 * Fetches the full event row behind each item of a list and shows the growing result in a ListView
 * as each fetch completes. Each input ParseObject points to an event under "Event". doInBackground
 * re-queries that event from EVENT with its amutot, currency, donation-target and user pointers
 * included, and publishes it. onProgressUpdate, on the UI thread, appends it to mEvents and
 * installs a fresh FeedAdapter in MODE_MY_EVENTS; the adapter can call onUserEventsGetComplete to
 * be rebuilt the same way.
 */
package com.eldarex.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.ListView;

import com.eldarex.adapters.FeedAdapter;
import com.eldarex.data_holders.Event;
import com.eldarex.fragments.MainFragmentListener;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class GetFullEventObject extends AsyncTask<Void, ParseObject, ArrayList<Event>> implements FeedAdapter.OnUserEventsGetComplete {

    private ListView lv;
    private List<ParseObject> events;
    private Activity context;
    private MainFragmentListener listener;
    private FeedAdapter adapter;
    /**
     * Shared by every adapter built here, each gets this same list, and doInBackground also
     * returns it.
     */
    private ArrayList<Event> mEvents = new ArrayList<>();

    public GetFullEventObject(List<ParseObject> pEvents, ListView pListView, Activity pContext, MainFragmentListener pListener) {
        events = pEvents;
        lv = pListView;
        context = pContext;
        listener = pListener;
    }

    @Override
    protected ArrayList<Event> doInBackground(Void... params) {
        for (ParseObject po : events) {
            // Each input row is expected to point to an event under "Event"; a row without one (a
            // deleted event) is skipped.
            ParseObject event = po.getParseObject("Event");
            if (event == null) continue;
            // One blocking query per input row on this worker thread, so N rows cost N round
            // trips.
            ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("EVENT");
            query.include("EventAmutot");
            query.include("EventAmutotENG");
            query.include("EventCurrencyID");
            query.include("EventDonateTo");
            query.include("EventUser");
            // On a failed fetch finalEvent stays null and nothing is published for the row.
            ParseObject finalEvent = null;
            try {
                finalEvent = query.get(event.getObjectId());
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
            if (finalEvent != null) publishProgress(finalEvent);
        }

        return mEvents;
    }

    @Override
    protected void onProgressUpdate(ParseObject... values) {
        super.onProgressUpdate(values);

        // Only values[0] is read, since doInBackground publishes one object per call.
        mEvents.add(new Event(values[0], 0));
        // A new adapter is built for each fetched row, so the ListView is reset to show all events
        // so far rather than told of one insertion.
        adapter = new FeedAdapter(context, mEvents, "MODE_MY_EVENTS", listener, this);
        lv.setAdapter(adapter);
    }

    @Override
    public void onUserEventsGetComplete() {
        // Rebuilds the adapter over the current mEvents when FeedAdapter reports its user events
        // loaded.
        adapter = new FeedAdapter(context, mEvents, "MODE_MY_EVENTS", listener, this);
        lv.setAdapter(adapter);
    }
}
