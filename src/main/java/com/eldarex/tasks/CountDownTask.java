package com.eldarex.tasks;

import android.os.CountDownTimer;

import java.util.Date;

/**
 * Counts down to a due date and reports days, hours, minutes and seconds once per second.
 */
public class CountDownTask {

    private final OnCountDownListener mListener;
    private final CountDownTimer countDownTimer;
    private long diffSeconds;
    private long diffMinutes;
    private long diffHours;
    private long diffDays;
    private final Date mDueDate;
    private long dueDateMillis;
    private long diff;

    private final String tag = "CountDownTask";

    public CountDownTask(final Date countTo, OnCountDownListener listener) {
        mListener = listener;
        mDueDate = countTo;
        dueDateMillis = mDueDate.getTime();
        diff = dueDateMillis - System.currentTimeMillis();
        // A due date already past is reported at once; the timer is still created, and if started
        // it finishes at once and reports it again.
        if (diff <= 0) {
            listener.onCountCompleted();
        }

        // The timer runs for the time left, so it stops at the due date.
        countDownTimer = new CountDownTimer(diff, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Recomputed from the clock on every tick, so a late tick does not cause drift.
                diff = dueDateMillis - System.currentTimeMillis();
                // Example: diff 90061000 ms gives 1 day, 1 hour, 1 minute, 1 second.
                diffSeconds = diff / 1000 % 60;
                diffMinutes = diff / (60 * 1000) % 60;
                diffHours = diff / (60 * 60 * 1000) % 24;
                diffDays = diff / (24 * 60 * 60 * 1000);

                // Reports completion on a tick at or past the due date.
                if (diffDays <= 0 && diffHours <= 0 && diffMinutes <= 0 && diffSeconds <= 0) {
                    listener.onCountCompleted();
                } else {
                    mListener.onCount(Long.toString(diffDays), Long.toString(diffHours), Long.toString(diffMinutes), Long.toString(diffSeconds));
                }
            }

            @Override
            public void onFinish() {
                mListener.onCountCompleted();
            }
        };
    }

    public void start() {
        countDownTimer.start();
    }

    public void stop() {
        countDownTimer.cancel();
    }

    public interface OnCountDownListener {
        void onCount(String days, String hours, String minutes, String seconds);
        void onCountCompleted();
    }
}
