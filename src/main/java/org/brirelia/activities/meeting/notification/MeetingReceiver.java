/*
 * Receives the reminder alarm broadcast, loads the meeting named by the ID extra through
 * MeetingDAO and posts a notification made of the meetin_with string and the person's first and
 * last name. Tapping the notification opens MainTabActivity with the OPEN_MY_MEETINS_SCREEN
 * action. A broadcast with another action, with no extras or with an ID that matches no stored
 * meeting posts nothing.
 */
package org.brirelia.activities.meeting.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.brirelia.R;
import org.brirelia.activities.MainTabActivity;
import org.brirelia.activities.meeting.MeetingDAO;
import org.brirelia.activities.meeting.MeetingVO;
import org.brirelia.utils.L;

public class MeetingReceiver extends BroadcastReceiver {

    public static final String OPEN_MY_MEETINS_SCREEN = "open_my_meeting_screen";

    @Override
    public void onReceive(Context context, Intent intent) {
        L.d("receiver work");
        if (intent != null) {
            String action = intent.getAction();
            L.d("action: " + action);
            if (MeetingNotificationTask.MEETING_REMIND.equals(action) && intent.getExtras() != null) {
                // A missing ID extra reads as 0, which is then looked up like any other ID.
                long requestId = intent.getExtras().getLong(MeetingNotificationTask.MEETING_ID, 0);
                L.d("request id: " + requestId);
                MeetingDAO dao = new MeetingDAO();
                List<MeetingVO> resultList = dao.getDataSafe(requestId);

                // Only the first meeting returned for the ID is shown.
                if (!resultList.isEmpty()) {
                    MeetingVO meetingItem = resultList.get(0);

                    showNotification(context, meetingItem);
                }
            }
        }
    }

    private void showNotification(Context theContext, MeetingVO meetingItem) {
        L.d(meetingItem.toString());
        NotificationManager mNM = (NotificationManager) theContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // StringUtils.join turns null names into empty strings and trim strips only outer spaces,
        // so a missing last name leaves no trailing space.
        CharSequence text =
                StringUtils.join(
                        new String[]{
                                theContext.getString(R.string.meetin_with),
                                meetingItem.getFirstName(),
                                meetingItem.getLastName()
                        }," ").trim();

        Notification.Builder builder = new Notification.Builder(theContext);
        builder.setLargeIcon(BitmapFactory.decodeResource(theContext.getResources(), R.drawable.ic_launcher));
        builder.setSmallIcon(R.drawable.ic_app_small);
        builder.setContentText(text);
        builder.setWhen(System.currentTimeMillis());

        Intent intent = new Intent(theContext, MainTabActivity.class);
        intent.setAction(OPEN_MY_MEETINS_SCREEN);
        // Request code 0 with no flags makes every reminder reuse one PendingIntent for this
        // intent.
        PendingIntent pending = PendingIntent.getActivity(theContext, 0, intent, 0);
        builder.setContentIntent(pending);

        Notification notification;
        // Notification.Builder.build() exists only from Jelly Bean on, so older releases use
        // getNotification().
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.getNotification();
        } else {
            notification = builder.build();
        }
        // Assigning replaces any flags already set; auto-cancel removes the notification once it
        // is tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The notification ID is fixed, so a new reminder replaces the one still shown instead of
        // adding another.
        mNM.notify(R.string.call, notification);

    }
}
