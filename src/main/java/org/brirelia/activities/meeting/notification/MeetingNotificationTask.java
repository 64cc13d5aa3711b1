/*
 * Schedules and cancels wake-up alarms that broadcast a MEETING_REMIND intent to MeetingReceiver
 * carrying the meeting ID. createAlarm and cancelAlarm build matching intents and use the meeting
 * ID as request code, because the alarm manager cancels only an alarm whose PendingIntent matches.
 */
package org.brirelia.activities.meeting.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class MeetingNotificationTask {

    /**
     * Extra key under which the meeting ID travels; MeetingReceiver reads the ID back with this
     * key.
     */
    public static final String MEETING_ID = "meetin_id";

    public static final String MEETING_REMIND = "meeting_remind";

    public static final int ALARM_ID = 100;

    public static final int NOFICATION_TIME_BEETWEN_MEETING = -10;

    public static final String KEY_ALARM_ID = "topic_notification";

    private Context context;

    public MeetingNotificationTask(Context theContext) {
        context = theContext;
    }

    public void createAlarm(long meetingID, long time) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, MeetingReceiver.class);
        intent.setAction(MEETING_REMIND);
        intent.putExtra(MEETING_ID, meetingID);
        // one pending intent per meeting, so alarms do not replace each other
        PendingIntent pi = PendingIntent.getBroadcast(context, (int) meetingID, intent, 0);
        // time is an absolute wall-clock time in milliseconds, and RTC_WAKEUP wakes the device
        // when it fires.
        am.set(AlarmManager.RTC_WAKEUP, time, pi);
    }

    public void cancelAlarm(int meetingID) {
        Intent intent = new Intent(context, MeetingReceiver.class);
        intent.setAction(MEETING_REMIND);
        // Same component, action and request code as in createAlarm give an equal PendingIntent;
        // extras are not compared, so the ID extra is not needed here.
        PendingIntent sender = PendingIntent.getBroadcast(context, meetingID, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }
}
