/*
 * Shows a countdown on a TextView as minutes and seconds in red, stepping down by a fixed interval
 * through a Handler created in start(). start() draws the initial time and posts the first tick,
 * and each tick subtracts one interval, redraws and posts the next. cancel() stops ticking and
 * blanks the view in black, while update() moves the timer to another tagged view with a new time.
 */
package org.brirelia.useractivity;

import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

public class CountdownTimerHadler {

	private TextView textView;
	private Handler handler;
	private long remainigTime;
	private long interval;
	private boolean isCancelled;
	private Object tag;

	/**
	 * One tick: the isCancelled check keeps an already queued tick from doing work after cancel(),
	 * and rescheduling stops at the first tick that leaves remainigTime below zero.
	 */
	private Runnable callback = new Runnable() {

		@Override
		public void run() {
			if (!isCancelled) {
				remainigTime -= interval;
				updateText();
				if (remainigTime >= 0) {
					handler.postDelayed(callback, interval);
				}
				isCancelled = false;
			}
		}
	};

	public CountdownTimerHadler(long remainigTime, long countDownInterval,
			TextView textView) {
		this.remainigTime = remainigTime;
		this.interval = countDownInterval;
		this.tag = textView.getTag();
		this.textView = textView;
		this.textView.setTextColor(Color.RED);
	}

	public void start() {
		// A view without a tag never starts, and handler stays null, so update()
		// before a started timer would dereference null.
		if (tag != null) {
			updateText();
			handler = new Handler();
			handler.postDelayed(callback, interval);
			Log.e(getClass().getName(), "Timer started for : " + remainigTime
					+ " - " + tag);
		}
	}

	public void cancel() {
		Log.e(getClass().getName(), "cancel timer");
		if (handler != null) {
			handler.removeCallbacks(callback);
		}
		textView.setText("");
		textView.setTextColor(Color.BLACK);
		isCancelled = true;
	}

	private void updateText() {
		// 125000 ms gives 125 s, so mins is 2 and seconds is 125 - 120 = 5, shown as 2:05.
		int mins = (int) (remainigTime / 1000 / 60);
		int seconds = (int) (remainigTime / 1000 - mins * 60);
		textView.setText(String.format("%d:%02d", mins, seconds));
		textView.setTextColor(Color.RED);
		Log.e(getClass().getName(), "updateText : "
				+ String.format("%d:%02d", mins, seconds) + " - " + tag);
	}

	public void update(TextView tv, long time) {
		if (tv.getTag() != null) {
			Log.e(getClass().getName(), "Timer updated for : " + remainigTime
					+ " - " + tag);
			textView = tv;
			textView.setTextColor(Color.RED);
			this.tag = tv.getTag();
			this.remainigTime = time;
			updateText();
			// Re-arms the tick loop after cancel(), clearing isCancelled so the
			// callback resumes its work.
			if (isCancelled) {
				isCancelled = false;
				handler.postDelayed(callback, interval);
			}
		}
	}

}
