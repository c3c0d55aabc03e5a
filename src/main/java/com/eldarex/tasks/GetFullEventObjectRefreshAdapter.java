/*
 * Does the same lookup as GetFullEventObject but collects the results quietly and hands the whole
 * list to a listener at the end. Each input row's "Event" pointer is re-fetched from EVENT with
 * its related pointers included and wrapped as an Event with the "attend" marker. Rows with no
 * event, and fetches that throw, are left out, so the result can be shorter than the input.
 */
package com.eldarex.tasks;

import android.os.AsyncTask;

import com.eldarex.data_holders.Event;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class GetFullEventObjectRefreshAdapter extends AsyncTask<Void, ParseObject, ArrayList<Event>> {

    private List<ParseObject> events;
    private OnGetEventDone listener;

    public GetFullEventObjectRefreshAdapter(List<ParseObject> pEvents, OnGetEventDone pListener) {
        events = pEvents;
        listener = pListener;
    }

    @Override
    protected ArrayList<Event> doInBackground(Void... params) {
        ArrayList<Event> fullEvents = new ArrayList<Event>();
        for (ParseObject po : events) {
            ParseObject event = po.getParseObject("Event");
            if (event != null) {
                ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("EVENT");
                query.include("EventAmutot");
                query.include("EventAmutotENG");
                query.include("EventCurrencyID");
                query.include("EventDonateTo");
                query.include("EventUser");
                ParseObject finalEvent = null;
                try {
                    finalEvent = query.get(event.getObjectId());
                    // The add sits inside the try, so a failed get skips this row and no Event is
                    // built from a null object.
                    fullEvents.add(new Event(finalEvent, "attend", 0));
                } catch (ParseException pe) {
                    pe.printStackTrace();
                }
            }
        }

        return fullEvents;
    }

    @Override
    protected void onPostExecute(ArrayList<Event> result) {
        super.onPostExecute(result);
        // Runs on the UI thread; listener is a plain field, so it stays reachable until the task
        // finishes.
        listener.onGetEventDone(result);
    }

    public interface OnGetEventDone {
        public void onGetEventDone(ArrayList<Event> result);
    }
}
