/*
 * Schedules one wake-up broadcast with a fixed action string. The constructor builds a single
 * PendingIntent with request code 0, which createAlarm hands to AlarmManager and cancel withdraws.
 * The intent is the same on every call, so scheduling again replaces the earlier alarm instead of
 * adding a second one.
 */
package org.brirelia.activities.meeting;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class MeetingNotificationTask {
	private static final String MEETING_EVENT_NOTIFICATION = "meeting_event_notification";
	
	private Context context;
	private AlarmManager alarmManager;
	private PendingIntent alarmPendingIntent;

	public MeetingNotificationTask(Context theContext) {
		this.context = theContext;
		init();
	}

	private void init() {
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		int m_alarmId = 0;
		Intent alarmIntent = new Intent(MEETING_EVENT_NOTIFICATION);
		alarmPendingIntent = PendingIntent.getBroadcast(context, m_alarmId,
				alarmIntent, 0);
	}

	/**
	 * theTime is an offset, not a clock time: createAlarm(60000) fires one minute of wall-clock
	 * time after the call.
	 */
	public void createAlarm(long theTime) {
		Calendar calAlarm = Calendar.getInstance();
		// fire theTime milliseconds from now
		calAlarm.setTimeInMillis(calAlarm.getTimeInMillis() + theTime);

		alarmManager.set(AlarmManager.RTC_WAKEUP, calAlarm.getTimeInMillis(),
				alarmPendingIntent);
	}

	public void cancel() {
		alarmManager.cancel(alarmPendingIntent);
	}

}
