/*
 * Shows the signed-in user's hosted events in a list, taking them from the hosting activity
 * instead of fetching them here. onAttach must run first, because onCreateView and every later
 * step use the activity as a MainFragmentListener. Rows come from a FeedAdapter in
 * "MODE_MY_EVENTS" that shares one CounterTasksManager with the recycler listener, which stops a
 * row's countdown when the list recycles that row. A tap opens an editable page for "valid" events
 * and a summary page otherwise. When the adapter reports that the user's events are ready,
 * onUserEventsGetComplete rebuilds the adapter.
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
import com.eldarex.utils.CircularImageView;
import com.eldarex.utils.CounterTasksManager;
import com.eldarex.utils.HideActionBarListener;
import com.parse.ParseUser;

import java.util.ArrayList;

public class PagerFragmentEventsHosting extends Fragment implements FeedAdapter.OnUserEventsGetComplete
{
    /**
     * Holds the last instance built by newInstance, and getInstance returns it. It is null until
     * newInstance runs, and each later call replaces it.
     */
    private static PagerFragmentEventsHosting mInstance = null;
    private ListView lv;
    private FeedAdapter adapter;
    private ArrayList<Event> feedArr;
    private HideActionBarListener actionBarListener;
    private LinearLayout noEventsLayout;
    private MainFragmentListener listener;
    /**
     * A new manager is created in each onCreateView and handed to every adapter built afterwards,
     * so the adapter and the recycler listener work with the same tasks.
     */
    private CounterTasksManager countTasksManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pager_fragment_my_events, container, false);

        countTasksManager = new CounterTasksManager();
        noEventsLayout = (LinearLayout) view.findViewById(R.id.no_event_message);
        lv = (ListView) view.findViewById(R.id.events_listView);
        adapter = new FeedAdapter( getActivity(), new ArrayList<Event>(), "MODE_MY_EVENTS", listener.getMainFragmentListener(), this);
        adapter.setCountTasksManager(countTasksManager);
        lv.setAdapter(adapter);
        // With no signed-in user the list stays empty and only the no-events message shows.
        if(ParseUser.getCurrentUser() != null) {
            getHostingEvents();
        }
        else {
            noEventsLayout.setVisibility(View.VISIBLE);
        }

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int position, long l) {
                // The row's event is the adapter's, which a search may have narrowed.
                final Event event = adapter.getItem(position);
                ImageView ivEventImage = (ImageView)view.findViewById(R.id.feed_adapter_event_image);
                // Assumes each row image holds a BitmapDrawable, because its bitmap is handed to
                // the next page.
                final Bitmap eventImage = (((BitmapDrawable)ivEventImage.getDrawable()).getBitmap());
                ImageView ivAmutaLogo = (ImageView)view.findViewById(R.id.amuta_logo);
                final Bitmap amutaLogo = (((BitmapDrawable)ivAmutaLogo.getDrawable()).getBitmap());
                if(event.status.equals("valid")) {
                    CircularImageView ivHostedImage;
                    Bitmap hostedImage = null;
                    // The host photo is read only when the event has one; otherwise null is passed
                    // on.
                    if(event.userEventPhoto != null) {
                        ivHostedImage = (CircularImageView) view.findViewById(R.id.hostedBy_image);
                        hostedImage = (((BitmapDrawable) ivHostedImage.getDrawable()).getBitmap());
                    }

                    listener.goToEditableEventPage(event, eventImage, amutaLogo, hostedImage, true);
                }
                else
                    listener.goToEventSummary(event, eventImage, amutaLogo);
            }
        });

        lv.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                // Any exception from looking up or stopping the row's task is printed and
                // swallowed, so recycling goes on.
                try
                {
                    CountDownTask task = countTasksManager.get(view);
                    task.stop();
                }
                catch(Exception e) { e.printStackTrace(); }
            }
        });

        return view;
    }

    private void getHostingEvents()
    {
        // A null or empty list shows the no-events message. A non-empty list is appended to the
        // adapter, and the message's visibility is left as it was.
        if(listener.getHostingEventsList() == null || listener.getHostingEventsList().size() == 0)
        {
            noEventsLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            feedArr = null;
            feedArr = listener.getHostingEventsList();
            adapter.addAll(feedArr);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts require the activity to implement HideActionBarListener and
        // MainFragmentListener; otherwise attaching throws ClassCastException.
        actionBarListener = (HideActionBarListener) activity;
        listener = (MainFragmentListener) activity;
    }

    public static PagerFragmentEventsHosting newInstance(int position){
        PagerFragmentEventsHosting f = new PagerFragmentEventsHosting();
        Bundle b = new Bundle();
        // The position is kept only in the arguments; nothing in this class reads it back.
        b.putInt("position", position);
        f.setArguments(b);
        mInstance = f;
        return f;
    }

    public static PagerFragmentEventsHosting getInstance(){
        return mInstance;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        feedArr = null;
    }

    public void filterFeed(CharSequence s)
    {
        // Does nothing while the adapter has no rows.
        if(adapter.getCount() != 0)
        {
            adapter.getFilter().filter(s);
        }
    }

    @Override
    public void onUserEventsGetComplete() {
        // A fresh empty adapter replaces the old one before refilling, so the events are not
        // appended to rows already shown.
        adapter = new FeedAdapter( getActivity(), new ArrayList<Event>(), "MODE_MY_EVENTS", listener.getMainFragmentListener(), this);
        adapter.setCountTasksManager(countTasksManager);
        lv.setAdapter(adapter);
        getHostingEvents();
    }
}
