/*
 * Plays a live stream as a guest, using the stream and event ids from the arguments. onCreateView
 * takes a bright-screen wake lock and starts a background fetch of the event record for its title.
 * It also tells the PlayerSurface to watch the stream, with this fragment as its listener. When
 * playback starts, a greeting shows and then fades away. When playback stops or the back button is
 * tapped, the fetched event is stored in App with the completion flag set, and the activity
 * finishes. Tapping the video fades the status bar out or in, and coming back after any pause also
 * finishes the activity.
 */
package com.eldarex.fragments;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarex.activities.R;
import com.eldarex.data_holders.Event;
import com.eldarex.general.App;
import com.hippotec.hippostream.PlayerSurface;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

public class VideoPlayerGuestFragment extends Fragment implements PlayerSurface.PlayerListener {

    private PlayerSurface playerSurfaceView;
    private RelativeLayout haveFunLayout, statusBarLayout;
    private TextView participentsCount, titleTextView;
    private ProgressBar videoProgressBar;
    private TextView haveFunText;
    private Event event;
    private String streamId, eventId;
    /**
     * wasPause turns true on the first onPause and is never reset. statusBarVisible tracks the
     * state the last tap asked for, not the state of the finished animation.
     */
    private boolean wasPause = false, statusBarVisible = true;
    private ImageView backBtn;
    /**
     * Acquired in onCreateView and released in onDestroy, so the screen stays bright while the
     * player is shown.
     */
    private PowerManager.WakeLock wl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both ids come from the arguments, so getArguments() must be non-null; a missing key
        // yields null.
        eventId = getArguments().getString("eventId");
        streamId = getArguments().getString("streamId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final PowerManager pm=(PowerManager)getActivity().getSystemService(Context.POWER_SERVICE);
        wl=pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,"My Tag");
        wl.acquire();
        // The fetch starts before titleTextView is assigned. Parse delivers the callback on the
        // main thread, so it cannot run until this method has returned and the view is set.
        getEventObject(eventId);
        View view = inflater.inflate(R.layout.videoplayer_fragment_guest, null);
        titleTextView = (TextView) view.findViewById(R.id.eventName);
        statusBarLayout = (RelativeLayout) view.findViewById(R.id.videoStatusBar);
        videoProgressBar = (ProgressBar) view.findViewById(R.id.videoProgressBar);
        haveFunText = (TextView) view.findViewById(R.id.haveFunTextView);
        haveFunLayout = (RelativeLayout) view.findViewById(R.id.haveFunLayout);
        participentsCount = (TextView) view.findViewById(R.id.participents);
        playerSurfaceView = (PlayerSurface) view.findViewById(R.id.playersurface);
        playerSurfaceView.setPlayerListener(this);
        playerSurfaceView.watch(streamId);
        playerSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag flips as soon as the fade starts, so a second tap mid-fade reverses it.
                // The fade-out sets the bar to GONE only once the animation ends.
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

        backBtn = (ImageView) view.findViewById(R.id.guestBackBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // event is still null if the fetch has not finished or found no record, and that
                // null is what App receives.
                App.VIDEO_HOST_COMPLETED = true;
                App.lastVideoEvent = event;
                getActivity().finish();
            }
        });
        return view;
    }


    /**
     * Fades the greeting layout to transparent over one second, then removes it from layout with
     * GONE.
     */
    private void hideHaveFunLayout() {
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
        videoProgressBar.setVisibility(View.GONE);
        haveFunText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlayStart() {
        // Three seconds after playback starts, the greeting layout begins its one-second fade, so
        // it is gone about four seconds in.
        Handler handlerTimer = new Handler();
        showHaveFunText();
        handlerTimer.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideHaveFunLayout();
            }
        }, 3000);

    }

    @Override
    public void onPlayStop() {
        // Once the player reports the stream stopped, the screen closes the same way as with the
        // back button.
        App.VIDEO_HOST_COMPLETED = true;
        App.lastVideoEvent = event;
        getActivity().finish();
    }

    private void getEventObject(String eventId) {
        // The included pointer fields arrive with the event in the same query.
        ParseQuery<ParseObject> q = ParseQuery.getQuery("EVENT");
        q.include("EventAmutot");
        q.include("EventAmutotENG");
        q.include("EventCurrencyID");
        q.include("EventDonateTo");
        q.include("EventUser");

        q.getInBackground(eventId, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                // A failed or empty lookup leaves event null and the title unchanged; the
                // exception is not read.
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
        // Releases the lock taken in onCreateView.
        wl.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        wasPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any return from the background ends playback by finishing the activity. The first
        // onResume passes because wasPause is still false.
        if(wasPause) getActivity().finish();
    }
}
