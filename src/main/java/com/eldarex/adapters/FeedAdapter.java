/*
 * Binds a list of events to feed rows, giving each row a status computed from the event time every
 * time it is bound. getView calls setStatus, then uses that status to choose the RSVP text, the
 * price field, the visible status panel and whether the row is enabled. For upcoming rows it
 * starts a countdown task, which it registers with the CounterTasksManager passed to
 * setCountTasksManager. The events list stays the source for filtering by amutaName, while
 * tmpEvents holds what is shown and backs getCount, getItem, isEnabled and the view type. An empty
 * filter result becomes a single placeholder row of view type 1.
 */
package com.eldarex.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarex.activities.R;
import com.eldarex.data_holders.Event;
import com.eldarex.fragments.MainFragmentListener;
import com.eldarex.holders.FeedHolder;
import com.eldarex.tasks.CountDownTask;
import com.eldarex.tasks.MyTimerTask;
import com.eldarex.utils.CircularImageView;
import com.eldarex.utils.CounterTasksManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FeedAdapter extends ArrayAdapter<Event> implements Filterable, MyTimerTask.OnTimeEndListener, MainFragmentListener.WaitingForEventsListener {

    private Activity activity;
    private ArrayList<Event> events; //father list
    private ArrayList<Event> tmpEvents; //currently displayed list
    /**
     * Events the user attends, taken from mainListener in the constructor; setStatus scans it by
     * id only when userAttendEvent is true.
     */
    private ArrayList<Event> userEvents;
    /**
     * Compared with MODE_MY_EVENTS to apply pink styling at inflation and to make every row
     * clickable.
     */
    private String mode;
    /**
     * Display options with the placeholder logo, built once in initImageLoader and passed to every
     * displayImage call in getView.
     */
    private DisplayImageOptions mOptions;
    private Drawable mPlaceHolderLogo;
    private ImageLoaderConfiguration mImageLoaderConfig;
    private ImageLoader mImageLoader;
    /**
     * Defaults handed to the loader configuration; they carry no placeholder images.
     */
    private DisplayImageOptions mImageLoaderDefaultDisplayImageOptions;
    private MainFragmentListener mainListener;
    /**
     * True only when the attending list was non-null and non-empty at construction, which lets
     * setStatus iterate userEvents without a null check.
     */
    private boolean userAttendEvent;
    private boolean waitingForUserAttendEvent;
    /**
     * Told when onGetEventsDone fires.
     */
    private OnUserEventsGetComplete listener;
    /**
     * Stays null until setCountTasksManager is called, and beginCountDown needs it.
     */
    private CounterTasksManager counterTasksManager;

    public FeedAdapter(Activity activity, ArrayList<Event> events, String mode, MainFragmentListener mainListener, OnUserEventsGetComplete listener) {

        // getView is overridden and inflates its own layouts, so the resource argument given to
        // ArrayAdapter is not used for rows here.
        super(activity, 770, events);

        this.activity = activity;
        this.events = events;
        // Both fields start as the same list; only the filter's publishResults rebinds tmpEvents,
        // so until a filter runs, edits to one are seen through the other.
        this.tmpEvents = events;
        this.mode = mode;
        this.mainListener = mainListener;

        this.listener = listener;

        // Passing this registers the adapter as the WaitingForEventsListener whose onGetEventsDone
        // forwards completion to listener.
        userAttendEvent = mainListener.getAttendingEventsList(this, false) != null && mainListener.getAttendingEventsList(this, false).size() != 0;

        if (userAttendEvent) {
            userEvents = mainListener.getAttendingEventsList(this, false);
            if (userEvents == null) {
                waitingForUserAttendEvent = true;
                mainListener.showPleaseWaitDialog("Loading events");
            }
        }
        // Must run before any getView call, which uses mImageLoader and mOptions.
        initImageLoader();

    }

    /**
     * Loading, failure and an empty URI all show the given placeholder. RGB_565 uses two bytes per
     * pixel instead of four, and resetViewBeforeLoading clears a recycled ImageView before its new
     * image arrives.
     */
    public DisplayImageOptions createImageLoaderOptions(Drawable placeHolderLogo) {
        return new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(placeHolderLogo)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnFail(placeHolderLogo)
                .showImageOnLoading(placeHolderLogo)
                .build();
    }

    /**
     * Implemented by whoever creates the adapter, and called from onGetEventsDone once the
     * attending events arrive.
     */
    public interface OnUserEventsGetComplete {
        void onUserEventsGetComplete();
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is an event row and type 1 is the no-events placeholder added by the filter.
        // Every viewType in tmpEvents must be 0 or 1, since ListView recycles views per type
        // within this count.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return tmpEvents.get(position).viewType;
    }


    /**
     * ListView hands back only a recycled view of the same type, so in case 0 the tag of a
     * non-null convertView is the FeedHolder set at inflation.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FeedHolder holder;

        switch (getItemViewType(position)) {
            case 0:
                // This fresh holder is kept only when a row is inflated; for a recycled row it is
                // replaced by the one stored in the tag.
                holder = new FeedHolder();

                if (convertView == null) {

                    convertView = View.inflate(activity, R.layout.list_item_feed, null);
                    // Records the position the row was first inflated for; it is not updated when
                    // the row is reused.
                    holder.itemPosition = position;
                    holder.date = (TextView) convertView.findViewById(R.id.event_date);
                    holder.title = (TextView) convertView.findViewById(R.id.event_title);
                    holder.location = (TextView) convertView.findViewById(R.id.event_location);
                    holder.hostBy = (TextView) convertView.findViewById(R.id.hostedBy_textView);
                    holder.hostedByImage = (CircularImageView) convertView.findViewById(R.id.hostedBy_image);
                    holder.eventImage = (ImageView) convertView.findViewById(R.id.feed_adapter_event_image);
                    holder.amutaLogo = (ImageView) convertView.findViewById(R.id.amuta_logo);
                    holder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.video_event_layout);
                    holder.videoTitleLayout = (LinearLayout) convertView.findViewById(R.id.live_video_title);
                    holder.regularEventTitleLayout = (LinearLayout) convertView.findViewById(R.id.regular_event_title);

                    holder.days = (TextView) convertView.findViewById(R.id.days_textView);
                    holder.hours = (TextView) convertView.findViewById(R.id.hours_textView);
                    holder.min = (TextView) convertView.findViewById(R.id.minutes_textView);
                    holder.sec = (TextView) convertView.findViewById(R.id.seconds_textView);

                    holder.regularPrice = (TextView) convertView.findViewById(R.id.regular_event_price_textView);
                    holder.eventStartedPrice = (TextView) convertView.findViewById(R.id.price_textView);
                    holder.forText = (TextView) convertView.findViewById(R.id.event_for_text);
                    holder.rsvpText = (TextView) convertView.findViewById(R.id.event_rsvp_text);

                    // showStatusLayout shows the one panel whose view tag equals the event's
                    // status, so the tags in the layout file decide which status each panel stands
                    // for.
                    holder.statuses = new ArrayList<>();
                    holder.statuses.add((LinearLayout) convertView.findViewById(R.id.sold_out_layout));
                    holder.statuses.add((LinearLayout) convertView.findViewById(R.id.ended_layout));
                    holder.statuses.add((LinearLayout) convertView.findViewById(R.id.video_started_layout));
                    holder.statuses.add((LinearLayout) convertView.findViewById(R.id.started_layout));
                    holder.statuses.add((LinearLayout) convertView.findViewById(R.id.timer_layout));

                    // The mode is fixed for the adapter's lifetime, so styling applied once at
                    // inflation holds for every reuse of the row.
                    if (mode.equals("MODE_MY_EVENTS")) {
                        holder.date.setBackgroundResource(R.drawable.pink_ring);
                        holder.hostBy.setTextColor(activity.getResources().getColor(R.color.app_pink));
                    }
                    convertView.setTag(holder);
                } else {
                    holder = (FeedHolder) convertView.getTag();
                }

                Event event = tmpEvents.get(position);

                // The host and logo photos supply their URL through getUrl(), while eventImage is
                // passed directly as the URL string.
                if (event.userEventPhoto != null) {
                    mImageLoader.displayImage(event.userEventPhoto.getUrl(), holder.hostedByImage, mOptions);

                }
                if (event.eventAmutotPhoto != null) {
                    mImageLoader.displayImage(event.eventAmutotPhoto.getUrl(), holder.amutaLogo, mOptions);
                }
                if (event.eventImage != null) {
                    mImageLoader.displayImage(event.eventImage, holder.eventImage, mOptions);
                    Log.d("imageLoader", "Loading image:" + event.eventImage);
                }


                holder.title.setText(event.eventName);
                holder.location.setText(event.address);
                holder.hostBy.setText(event.personName);

                setDateAndTime(holder, event);

                // The status is recomputed against the current time on each bind, and every step
                // below reads it, so this call must stay ahead of them.
                setStatus(event.eventDate, new Date(), event);


                // Only valid and youAreIn rows get a countdown, and that task writes its digits
                // into this row's holder.
                if (event.status == "valid") {
                    beginCountDown(event, convertView);
                } else if (event.status == "youAreIn") {
                    beginCountDown(event, convertView);

                } else {
                    Log.d("tag", "not valid");
                }

                //for user in event mode
                if (event.status == "youAreIn") {
                    // Attending users see the event_page_user_in text and no price. Every other
                    // status restores the RSVP text and the price views, which an earlier bind of
                    // a recycled row may have hidden.
                    holder.rsvpText.setText(parent.getResources().getString(R.string.event_page_user_in));
                    holder.forText.setVisibility(View.GONE);
                    holder.eventStartedPrice.setVisibility(View.GONE);
                    holder.regularPrice.setVisibility(View.GONE);
                } else {
                    holder.rsvpText.setText(parent.getResources().getString(R.string.rsvp));
                    holder.forText.setVisibility(View.VISIBLE);
                    holder.eventStartedPrice.setVisibility(View.VISIBLE);
                    holder.regularPrice.setVisibility(View.VISIBLE);
                }


                // For youAreIn this writes no price text, because setEventPrice only handles valid
                // and started.
                setEventPrice(event, holder);


                // hideLocation hides both the video and the regular title blocks, whatever the
                // event type.
                if (event.hideLocation) {
                    holder.videoLayout.setVisibility(View.GONE);
                    holder.videoTitleLayout.setVisibility(View.GONE);
                    holder.regularEventTitleLayout.setVisibility(View.GONE);
                } else {
                    setVideoOrRegularMode(holder, event.type);
                }

                showStatusLayout(holder.statuses, event.status);

                // Writes event.isEnable, which isEnabled(position) then reports to the ListView.
                isEventClickable(event);

                break;

            case 1:

                // The placeholder row needs no binding, so a recycled type-1 view is returned
                // unchanged.
                if (convertView == null) {

                    convertView = View.inflate(activity, R.layout.list_item_no_events, null);

                }
                break;

        }


        return convertView;
    }

    /**
     * Re-applies the status panel and clickability from the status already stored on the event;
     * the status itself is not recomputed here.
     */
    @Override
    public void onTimeEnd(FeedHolder holder, Event event) {
        showStatusLayout(holder.statuses, event.status);
        isEventClickable(event);
    }

    private void setDateAndTime(FeedHolder holder, Event event) {

        // The default locale's short date pattern sets the field order. Exactly dd/MM/yy gives day
        // first and any other pattern gives month first, so 5 March 14:30 shows as 05/03 14:30 or
        // 03/05 14:30.
        SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT, Locale.getDefault());
        SimpleDateFormat formatter;
        if (df.toPattern().equals("dd/MM/yy")) {
            formatter = new SimpleDateFormat("dd/MM HH:mm");
        } else {
            formatter = new SimpleDateFormat("MM/dd HH:mm");
        }
        holder.date.setText(formatter.format(event.eventDate));

    }


    /**
     * Valid rows fill regularPrice and started rows fill eventStartedPrice; an amount of 50 with
     * symbol $ gives "50 $". Other statuses leave both texts unchanged. A null status throws
     * inside the try, and the event name is logged.
     */
    private void setEventPrice(Event event, FeedHolder holder) {
        try {
            if (event.status.equals("valid")) {
                holder.regularPrice.setText(event.eventAmountPerParticipant + " " + event.eventCurrencySymbol);
            } else if (event.status.equals("started")) {
                holder.eventStartedPrice.setText(event.eventAmountPerParticipant + " " + event.eventCurrencySymbol);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("test", event.eventName);
        }
    }

    /**
     * In MODE_MY_EVENTS every row is clickable whatever its status. Otherwise sold-out and ended
     * events are disabled, and started events are disabled unless they are live videos.
     */
    private void isEventClickable(Event event) {
        if (mode.equals("MODE_MY_EVENTS")) {
            event.isEnable = true;
        } else if (event.status.matches("soldOut|ended")) {  //if sold out or ended
            event.isEnable = false;
        } else if (event.status.equals("started") && !"Event_Live_Video".equals(event.type)) {  //if started but not video
            event.isEnable = false;
        } else {
            event.isEnable = true;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Returns the flag last written by isEventClickable for that event, either when its row
        // was bound or when its timer ended.
        return tmpEvents.get(position).isEnable;
    }

    private void setVideoOrRegularMode(FeedHolder holder, String type) {
        // A null or unknown type falls back to the regular title block.
        if (type != null && type.equals("Event_Live_Video")) {
            holder.videoLayout.setVisibility(View.VISIBLE);
            holder.videoTitleLayout.setVisibility(View.VISIBLE);
            holder.regularEventTitleLayout.setVisibility(View.GONE);
        } else {
            holder.videoLayout.setVisibility(View.GONE);
            holder.videoTitleLayout.setVisibility(View.GONE);
            holder.regularEventTitleLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showStatusLayout(ArrayList<LinearLayout> statuses, String status) {
        //hide all status layouts except the one that contains the tag that match the status
        for (int i = 0; i < statuses.size(); i++) {
            // youAreIn has no panel of its own and shares the one tagged valid.
            if (status == "youAreIn") {
                status = "valid";
            }

            // If no tag equals the status, every status panel ends up hidden.
            if (statuses.get(i).getTag().equals(status)) {
                statuses.get(i).setVisibility(View.VISIBLE);
            } else {
                statuses.get(i).setVisibility(View.GONE);
            }

        }
    }

    /**
     * diff is the event time less now, so it is positive while the event is in the future.
     * For example, an event 1 day 3 hours away gives diffDays=1 and diffHours=3. Because the
     * division truncates toward zero, a past time gives negative parts: 30 minutes ago gives
     * diffDays=0, diffHours=0 and diffMinutes=-30.
     */
    private void setStatus(Date eventDate, Date now, Event event) {
        try {

            // The three checks below run in order, and later ones overwrite earlier ones. The
            // result is one of three bands: at least a minute ahead is valid (or youAreIn), from
            // under a minute ahead to under two hours past is started, and two or more hours past
            // is ended.
            long diff = eventDate.getTime() - now.getTime();
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);
            long diffMinutes = diff / (60 * 1000) % 60;

            //valid
            if (diffDays >= 0 && diffHours > -2) {
                event.status = "valid";
                Log.d("datetest", event.eventName + " valid");

                // Only when the constructor found attended events. A matching id turns valid into
                // youAreIn, though the started check below can still overwrite it.
                if (userAttendEvent) {

                    for (Event userEvent : userEvents) {
                        if (userEvent.id.equals(event.id)) {
                            event.status = "youAreIn";
                        }
                    }
                }
            }
            //started
            if (diffDays == 0 && (diffHours > -2 && diffHours <= 0) && (diffMinutes <= 0)) {
                // 90 minutes past gives diffDays=0, diffHours=-1 and diffMinutes=-30, so this
                // applies. 30 seconds ahead also lands here, because diffMinutes truncates to 0.
                event.status = "started";
                Log.d("datetest", event.eventName + " started");
            }
            //ended
            if (diffDays == 0 && (diffHours <= -2) || diffDays < 0) {
                // 3 hours past gives diffDays=0 and diffHours=-3, and 2 days past gives
                // diffDays=-2; both end here.
                event.status = "ended";
                Log.d("datetest", event.eventName + " ended");
            }

        } catch (Exception e) {
            // The exception is printed, and the status keeps whatever was assigned before the
            // throw.
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // Counts tmpEvents, so after an empty filter result this is 1, for the placeholder row.
        return tmpEvents.size();

    }

    @Override
    public Event getItem(int position) {
        return tmpEvents.get(position);
    }

    @Override
    public Filter getFilter() {

        // Matches events whose amutaName contains the constraint, case-sensitively. Android runs
        // performFiltering on a worker thread and publishResults on the UI thread, so tmpEvents is
        // only swapped on the UI thread.
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                if (results.count != 0) {
                    // values is the ArrayList built in performFiltering below, so the cast holds.
                    tmpEvents = (ArrayList<Event>) results.values;
                } else {
                    //create fake event so that listview`s adapter will inflate the no events item view
                    tmpEvents = new ArrayList<Event>();
                    Event e = new Event();
                    e.viewType = 1;
                    tmpEvents.add(e);
                }
                // Makes the ListView re-query getCount and getView against the new tmpEvents.
                notifyDataSetChanged();

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<Event> matches = new ArrayList<>();
                // Each filter scans the full events list, so it replaces the previous filter
                // instead of narrowing it. An empty constraint matches any non-null amutaName,
                // because contains("") is true.
                for (int i = 0; i < events.size(); i++) {
                    if (events.get(i).amutaName.contains(constraint.toString())) {
                        Log.d("adapter filter", "event added: " + events.get(i).eventName);
                        matches.add(events.get(i));
                    }
                }


                results.count = matches.size();
                results.values = matches;

                return results;
            }
        };
    }

    private void initImageLoader() {
        mPlaceHolderLogo = activity.getResources().getDrawable(R.drawable.default_pic);
        mOptions = createImageLoaderOptions(mPlaceHolderLogo);

        mImageLoaderDefaultDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .build();

        // LIFO makes the newest requests, from rows just bound, load before older queued ones. 10
        // * 1024 * 1024 bytes caps the memory cache at 10 MB, MD5 hashes of URLs name the disk
        // cache files, and NORM_PRIORITY - 2 runs loader threads below normal priority.
        mImageLoaderConfig = new ImageLoaderConfiguration.Builder(activity)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCacheSize(10 * 1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(mImageLoaderDefaultDisplayImageOptions)
                .build();
        // Configures the process-wide singleton on every adapter construction, and mImageLoader
        // then refers to that same shared instance.
        ImageLoader.getInstance().init(mImageLoaderConfig);
        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public void onTimeEnd() {

    }

    /**
     * The attending list passed in is ignored; the adapter only forwards the completion to
     * listener.
     */
    @Override
    public void onGetEventsDone(ArrayList<Event> attendingEvents) {
        listener.onUserEventsGetComplete();
    }

    /**
     * Reads the holder from the row's tag, so it must run after setTag in getView.
     */
    private void beginCountDown(Event event, View holderView) {
        final FeedHolder holder = (FeedHolder) holderView.getTag();
        CountDownTask t = new CountDownTask(event.eventDate, new CountDownTask.OnCountDownListener() {
            @Override
            public void onCount(String days, String hours, String minutes, String seconds) {
                holder.days.setText(days);
                holder.hours.setText(hours);
                holder.min.setText(minutes);
                holder.sec.setText(seconds);
            }

            @Override
            public void onCountCompleted() {

            }
        });

        try {
            // If setCountTasksManager was never called, this throws on the null manager, the stack
            // trace is printed, and the task starts unregistered.
            counterTasksManager.registerCountDownTask(holderView, t);
        }catch (Exception e){
            e.printStackTrace();
        }
        t.start();
    }

    public void setCountTasksManager(CounterTasksManager counterTasksManager) {
        this.counterTasksManager = counterTasksManager;
    }

    /**
     * Returns 1 when the image fits, otherwise the smaller of the rounded height and width ratios.
     * For outHeight 2000 and outWidth 1000 with 500 by 500 requested, the ratios are 4 and 2, so
     * it returns 2.
     */
    private int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // The smaller ratio keeps the decoded side nearest its requested size from shrinking
            // well below it.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }
}
