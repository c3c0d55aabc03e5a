/*
 * Re-renders a countdown each time the timer fires. setEvent must be called before scheduling. run
 * posts the work to the activity's UI thread: the holder form when setHolder was given a holder,
 * otherwise the text form when tvTime is non-null. The holder form writes days, hours, minutes and
 * seconds and sets event.status to "valid" or "ended". The text form writes h:m:ss and cancels
 * itself when time runs out. Both report the end through the listener from setTimerListener.
 */
package com.eldarex.tasks;

import android.app.Activity;
import android.widget.TextView;

import com.eldarex.data_holders.Event;
import com.eldarex.holders.FeedHolder;

import java.util.Date;
import java.util.TimerTask;

/**
 * Ticks a countdown to the event's date, either into a feed holder or a single text view, on the
 * activity's UI thread.
 */
public class MyTimerTask extends TimerTask
{

	/**
	 * The deadline: the date of the event that setEvent gives.
	 */
	private Date     eventDate;
	private Event    event;
	private FeedHolder holder;
	private TextView tvTime;
	private OnTimeEndListener listener;
	private Activity activity;

	public void setTimerListener(OnTimeEndListener listener) {
		this.listener = listener;
	}

	/**
	 * The two-argument form comes from the holder countdown, the no-argument form from the text
	 * countdown.
	 */
	public interface OnTimeEndListener {
		public void onTimeEnd(FeedHolder holder, Event event);
		public void onTimeEnd();
	}

	/**
	 * run uses activity on every tick, so the task should be cancelled before this is called.
	 */
	public void clearActivity(){
		activity = null;
	};

	public MyTimerTask(Activity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		if (holder != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					calculateTimeDifferance(eventDate, holder, event);
				}
			});
		} else if(tvTime != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateTimeToEvent(tvTime, event);
				}
			});
		}
	}

	private void calculateTimeDifferance(Date eventDate, FeedHolder holder, Event event) {
		try {
			Date now = new Date();
			// Each unit comes from truncating division of one millisecond difference; e.g. diff =
			// 90,061,000 gives 1 day, 1 hour, 1 minute, 1 second. Past the date every unit is zero
			// or negative, since Java division truncates toward zero.
			long diff = eventDate.getTime() - now.getTime();
			long diffSeconds = diff / 1000 % 60;
			long diffMinutes = diff / (60 * 1000) % 60;
			long diffHours = diff / (60 * 60 * 1000) % 24;
			long diffDays = diff / (24 * 60 * 60 * 1000);

			// diffDays stays 0 for the first day after the date, so this branch holds until two
			// full hours have passed (diffHours 0 or -1); e.g. 30 minutes late shows days 0, hours
			// 0, minutes -30 and stays "valid".
			if (diffDays >= 0&& diffHours > -2) {
				holder.days.setText(diffDays + "");
				holder.hours.setText(diffHours + "");
				holder.min.setText(diffMinutes + "");
				holder.sec.setText(diffSeconds + "");

				event.status = "valid";
			} else {

				holder.days.setText(diffDays + "");
				holder.hours.setText(diffHours + "");
				holder.min.setText(diffMinutes + "");
				holder.sec.setText(diffSeconds + "");
				event.status = "ended";
				listener.onTimeEnd(holder, event);
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateTimeToEvent(TextView tvTime, Event event){
		try {
			setTime(tvTime, event);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setTime(TextView tvTime, Event event) {
		Date now = new Date();
		long diff = eventDate.getTime() - now.getTime();
		long diffSeconds = diff / 1000 % 60;
		long diffMinutes = diff / (60 * 1000) % 60;
		long diffHours = diff / (60 * 60 * 1000) % 24;
		long diffDays = diff / (24 * 60 * 60 * 1000);
		String secondsPadding = "";
		// Only seconds are padded and days are not shown; e.g. a 26-hour wait shows hours as 2.
		if (diffSeconds < 10)
			secondsPadding = "0";

		// Ends only once diffHours turns negative, that is after a full hour has passed since the
		// date.
		if (diffDays >= 0 && diffHours >= 0) {

			tvTime.setText(diffHours + ":" + diffMinutes + ":" + secondsPadding+ diffSeconds);
		} else {
			// cancel() stops further runs of this TimerTask before the listener is told.
			cancel();
			listener.onTimeEnd();
		}
	}


	public void setEvent(Event pEvent){
		event = pEvent;
		// The date is cached here; later reassigning pEvent.eventDate is not picked up.
		eventDate = pEvent.eventDate;
	}

	public void setHolder(FeedHolder pHolder){
		holder = pHolder;
	}
}
