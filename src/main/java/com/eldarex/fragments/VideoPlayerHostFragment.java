/*
 * Broadcasts the host's live stream for an event. onCreateView takes a dim wake lock and fetches
 * the event record for its title. It then builds a Stream on the StreamSurface and starts a
 * countdown to the start date given in the arguments. When the countdown ends, the greeting shows
 * and the stream starts. onStreamStart then sends the push, marks the record as broadcasting,
 * stops the countdown and starts the elapsed-time chronometer. Tapping the end button stops the
 * stream, stores the event in App with the completion flag set and finishes the activity;
 * returning after any pause finishes it too.
 */
package com.eldarex.fragments;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarex.activities.R;
import com.eldarex.data_holders.Event;
import com.eldarex.general.App;
import com.eldarex.tasks.CountDownTask;
import com.eldarex.tasks.SendVideoPushTask;
import com.eldarex.utils.ToggleImageView;
import com.hippotec.hippostream.Stream;
import com.hippotec.hippostream.StreamSurface;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Date;

public class VideoPlayerHostFragment extends Fragment implements Stream.StreamListener {

    /**
     * Built in onCreateView. onDestroy and the end button both call stop on it with streamId.
     */
    private Stream stream;
    private RelativeLayout haveFunLayout, statusBarLayout, timerLayout, endEventLayout;
    private TextView participentsCount, titleTextView;
    private String title, streamId, eventId;
    /**
     * onCreate overwrites this with the "startDate" argument in milliseconds. A missing key gives
     * 0, which is the epoch, a date long past.
     */
    private Date startDate = new Date();
    private Chronometer timer;
    /**
     * streaming follows onStreamStart and onStreamStop. wasPaused turns true on the first onPause
     * and is never reset.
     */
    private boolean streaming = false, statusBarVisible = true, wasPaused = false;
    private StreamSurface streamSurface;
    private CountDownTask countDownTask;
    private ImageView switchCamera;
    private LinearLayout countDownLayout;
    private Event event;
    private TextView countDownHours, countDownMinutes, countDownSeconds, haveFunText;
    ToggleImageView flashBtn;
    private PowerManager.WakeLock wl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "name" is the title the push carries. The title shown on screen comes from the fetched
        // record instead.
        title = getArguments().getString("name");
        streamId = getArguments().getString("streamId");
        eventId = getArguments().getString("eventId");
        startDate.setTime(getArguments().getLong("startDate"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // Acquired here and released in onDestroy, so the screen stays on, at least dimmed, while
        // this screen exists.
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        wl.acquire();
        View view = inflater.inflate(R.layout.videoplayer_fragment_host, null);
        // The fetch starts before titleTextView is set. This works because Parse runs the callback
        // on the main thread, and so only after this method returns.
        getEventObject(eventId);
        titleTextView = (TextView) view.findViewById(R.id.eventName);
        statusBarLayout = (RelativeLayout) view.findViewById(R.id.videoStatusBar);
        countDownHours = (TextView) view.findViewById(R.id.videoCountDownHours);
        countDownMinutes = (TextView) view.findViewById(R.id.videoCountDownMinutes);
        countDownSeconds = (TextView) view.findViewById(R.id.videoCountDownSeconds);
        haveFunLayout = (RelativeLayout) view.findViewById(R.id.haveFunLayout);
        haveFunText = (TextView) view.findViewById(R.id.haveFunTextView);
        countDownLayout = (LinearLayout) view.findViewById(R.id.countDownLayout);
        timerLayout = (RelativeLayout) view.findViewById(R.id.timerLayout);
        participentsCount = (TextView) view.findViewById(R.id.participents);
        timer = (Chronometer) view.findViewById(R.id.timer);
        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Splits the time elapsed since the chronometer base into hours, minutes and
                // seconds, each padded to two digits. For 3,725,000 ms: h = 1, m = 125,000 /
                // 60,000 = 2, and s = 5,000 / 1,000 = 5, giving "01:02:05". Hours are not capped,
                // so 100 hours or more show as three digits.
                long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                int h   = (int)(time /3600000);
                int m = (int)(time - h*3600000)/60000;
                int s= (int)(time - h*3600000- m*60000)/1000 ;
                String hh = h < 10 ? "0"+h: h+"";
                String mm = m < 10 ? "0"+m: m+"";
                String ss = s < 10 ? "0"+s: s+"";
                chronometer.setText(hh+":"+mm+":"+ss);
            }
        });
        switchCamera = (ImageView) view.findViewById(R.id.switchCameraBtn);
        switchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Makes the same camera switch that onStreamStart makes once when the broadcast
                // begins.
                streamSurface.switchCamera();
            }
        });

        endEventLayout = (RelativeLayout) view.findViewById(R.id.endEventLayout);
        endEventLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the broadcast before leaving; onDestroy then calls stop again for the same
                // stream.
                stream.stop(streamId);
                App.VIDEO_HOST_COMPLETED = true;
                App.lastVideoEvent = event;
                getActivity().finish();
            }
        });

        flashBtn = (ToggleImageView) view.findViewById(R.id.flashBtn);
        flashBtn.setOnToggleStateChangedListener(new ToggleImageView.OnToggleStateChangedListener() {
            @Override
            public void onToggleStateChanged(boolean toggled) {
                // The flash follows the toggle state: on when toggled, off otherwise.
                if (toggled) streamSurface.flashOn();
                else streamSurface.flashOff();
            }
        });

        streamSurface = (StreamSurface) view.findViewById(R.id.streamSurface);
        streamSurface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // statusBarVisible flips as the fade starts, so the next tap reverses it even
                // mid-fade. The bar becomes GONE only when the fade-out ends.
                if (statusBarVisible) {
                    statusBarLayout.animate().setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            statusBarLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).alpha(0).start();
                    statusBarVisible = false;
                } else {
                    statusBarLayout.animate().setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            statusBarLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).alpha(1).start();
                    statusBarVisible = true;
                }

            }
        });


        // The stream is only built here. Broadcasting begins when the countdown completes and
        // calls start.
        stream = new Stream.StreamBuilder(getActivity())
                .setImageSize(480, 360)
                .setStreamSurface(streamSurface)
                .setStreamListener(this).build();
        // Counts down to startDate and writes hours, minutes and seconds into the three fields;
        // the days value is not displayed.
        countDownTask = new CountDownTask(startDate, new CountDownTask.OnCountDownListener() {
            @Override
            public void onCount(String days, String hours, String minutes, String seconds) {
                countDownHours.setText(hours);
                countDownMinutes.setText(minutes);
                countDownSeconds.setText(seconds);
            }

            @Override
            public void onCountCompleted() {
                // A NullPointerException from stopping the task is printed and skipped, so the
                // greeting and the stream start below still run.
                try {
                    countDownTask.stop();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                showHaveFunText();
                stream.start(streamId);
            }
        });
        countDownTask.start();
        return view;
    }

    @Override
    public void onStreamStart() {
        // The push carries the event's name from the arguments, whether or not the fetch is done.
        new SendVideoPushTask(eventId, title, streamId).execute();
        // Sets EventIsBroadcasting on the stored record once the stream is live.
        updateEventBroadcasting(true);
        countDownTask.stop();
        timer.start();
        // The timer row is shown only once the stream is live.
        timerLayout.setVisibility(View.VISIBLE);
        streamSurface.switchCamera();
        streaming = true;
    }

    @Override
    public void onStreamStop() {
        streaming = false;
        timer.stop();
        // Reports the stop to the user. This does not close the screen; after onDestroy stopped
        // the stream there is no screen to report on.
        if (getActivity() != null)
            Toast.makeText(getActivity(), "Stopped.", Toast.LENGTH_LONG).show();
    }

    private void hideHaveFunLayout() {
        // Fades the greeting layout out over one second, then removes it with GONE.
        haveFunLayout.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                haveFunLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).alpha(0).setDuration(1000).start();
    }

    private void showHaveFunText() {
        // Swaps the countdown for the greeting, then starts the one-second fade three seconds
        // later. The greeting is therefore gone about four seconds after the countdown ends.
        countDownLayout.setVisibility(View.GONE);
        haveFunText.setVisibility(View.VISIBLE);

        Handler handlerTimer = new Handler();
        handlerTimer.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideHaveFunLayout();
            }
        }, 3000);
    }

    private void updateEventBroadcasting(final boolean value) {
        // Fetches the record without includes, sets the flag and saves in the background; a failed
        // lookup changes nothing. The only caller passes true.
        ParseQuery<ParseObject> q = ParseQuery.getQuery("EVENT");
        q.getInBackground(eventId, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                if (parseObject != null) {
                    parseObject.put("EventIsBroadcasting", value);
                    parseObject.saveInBackground();
                }
            }
        });
    }

    private void getEventObject(String eventId) {
        ParseQuery<ParseObject> q = ParseQuery.getQuery("EVENT");
        q.include("EventAmutot");
        q.include("EventAmutotENG");
        q.include("EventCurrencyID");
        q.include("EventDonateTo");
        q.include("EventUser");

        q.getInBackground(eventId, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                // A failed or empty lookup leaves event null, and a null event is what the end
                // button then stores in App.
                if (parseObject != null) {
                    event = new Event(parseObject, 0);
                    titleTextView.setText(event.eventName);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown and the broadcast end with the screen, so none starts after it.
        countDownTask.stop();
        stream.stop(streamId);
        streaming = false;
        // Releases the lock taken in onCreateView.
        wl.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("test", "fragment paused.");
        wasPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("test", "fragment resumed.");
        // Any return after a pause finishes the activity, whose onDestroy ends the countdown and
        // the broadcast. The first onResume passes because wasPaused is still false.
        if(wasPaused) getActivity().finish();
    }
}
