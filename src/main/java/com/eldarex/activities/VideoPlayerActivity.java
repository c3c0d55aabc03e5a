/*
 * Runs the video player screen for an event as either guest or host, chosen by the "type" extra.
 * It reads name, stream id, event id and start time from the intent and places the matching player
 * fragment in the frame with those values as arguments. For hosts it also starts a countdown to
 * the start time, shown in the hour, minute and second fields. A sliding overlay panel opens
 * expanded and is hidden once it collapses. The back button does nothing, and a running countdown
 * is stopped when the activity is destroyed.
 */
package com.eldarex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarex.data_holders.Event;
import com.eldarex.fragments.VideoPlayerGuestFragment;
import com.eldarex.fragments.VideoPlayerHostFragment;
import com.eldarex.tasks.CountDownTask;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Date;

public class VideoPlayerActivity extends FragmentActivity{

	private SlidingUpPanelLayout slidingUpPanel;
	private RelativeLayout guestCover;
	private RelativeLayout hostCover;

	private CountDownTask countDownTask;

	private TextView countDownHours;
	private TextView countDownMinutes;
	private TextView countDownSeconds;

	private String name;

	private String streamId;
	private String eventId;
	private long startDate;

	private Event event;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoplayer);

		guestCover = (RelativeLayout) findViewById(R.id.slidingPanelGuest);
		hostCover = (RelativeLayout) findViewById(R.id.slidingPanelHost);

		Intent i = getIntent();
		// Only the exact value "guest" picks the guest path; any other string takes the host path.
		String type = i.getExtras().getString("type");
		name = i.getExtras().getString("name");

		streamId = i.getExtras().getString("streamId");
		eventId = i.getExtras().getString("eventId");
		// Epoch milliseconds; Bundle.getLong yields 0 when the extra is absent.
		startDate = i.getExtras().getLong("startDate");

		countDownHours = (TextView) findViewById(R.id.video_countdown_hours);
		countDownMinutes = (TextView) findViewById(R.id.video_countdown_minutes);
		countDownSeconds = (TextView) findViewById(R.id.video_countdown_seconds);

		slidingUpPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

		// Checking whether host or guest
		if(type.equals("guest"))
		{
			guestCover.setVisibility(View.VISIBLE);

			// Guests get name, streamId and eventId but not the start date.
			VideoPlayerGuestFragment f = new VideoPlayerGuestFragment();
			Bundle b = new Bundle();
			b.putString("name", name);
			b.putString("streamId", streamId);
			b.putString("eventId", eventId);
			f.setArguments(b);
			getSupportFragmentManager().beginTransaction().replace(R.id.videoplayer_frame, f).commit();
		}
		else
		{
			hostCover.setVisibility(View.VISIBLE);
			// Converts the millisecond start time into the Date the countdown runs toward.
			Date dueDate = new Date();
			dueDate.setTime(startDate);
			startCountDown(dueDate);

			VideoPlayerHostFragment f = new VideoPlayerHostFragment();
			Bundle b = new Bundle();
			b.putString("name", name);
			b.putString("streamId", streamId);
			b.putLong("startDate", startDate);
			b.putString("eventId", eventId);
			f.setArguments(b);
			getSupportFragmentManager().beginTransaction().replace(R.id.videoplayer_frame, f).commit();
		}

		// Lets the panel lie over the player frame instead of pushing it aside.
		slidingUpPanel.setOverlayed(true);

		// Collapsing the panel hides it entirely
		slidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
		// Only the collapse callback acts, so the panel is never left resting in the collapsed
		// state.
		slidingUpPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

			@Override
			public void onPanelSlide(View panel, float slideOffset) {
			}

			@Override
			public void onPanelHidden(View panel) {
			}

			@Override
			public void onPanelExpanded(View panel) {
			}

			@Override
			public void onPanelCollapsed(View panel) {
				// Collapsing turns straight into hidden, and nothing in this class shows the panel
				// again.
				slidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
			}

			@Override
			public void onPanelAnchored(View panel) {
			}

		});

	}

	// back button disabled
	@Override
	public void onBackPressed() {
	}

	// We are starting countdown timer for host
	private void startCountDown(Date date){
		// Kept in a field so that onCountCompleted and onDestroy can stop it.
		countDownTask = new CountDownTask(date, new CountDownTask.OnCountDownListener() {
			@Override
			public void onCount(String days, String hours, String minutes, String seconds) {
				// The days value is dropped; only hours, minutes and seconds are shown.
				countDownHours.setText(hours);
				countDownMinutes.setText(minutes);
				countDownSeconds.setText(seconds);
			}

			@Override
			public void onCountCompleted() {
				try {
					// Stops the task once the countdown reaches the start time.
					countDownTask.stop();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

			}
		});

		countDownTask.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("test", "resumed.");
	}

	@Override
	protected void onDestroy() {
		// Only the host path creates a task, so the field is null for guests.
		if (countDownTask != null)
			countDownTask.stop();
		super.onDestroy();
	}

}
