/*
 * Builds and posts a notification for an incoming Smack chat message. The sender id comes from the
 * message's from address, and a name and avatar are added from BaseApplication.poster when
 * available. The id, name, avatar and chat type go into an intent for BrireLiaChatActivity. The
 * sender id's hash serves as both the notification id and the PendingIntent request code, which
 * ties each sender to one notification and one set of extras.
 */
package org.brirelia.activities.chat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.Map;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.chat.base.BrireLiaChatActivity;
import org.brirelia.activities.chat.base.ChatType;
import org.brirelia.activities.chat.base.Const;
import org.brirelia.utils.L;

/**
 * Notifications for XMPP chat messages that arrive while no chat screen shows them.
 */
public class NotificationUtils {


    /**
     * The private constructor keeps the class from being instantiated; it holds only a static
     * method.
     */
    private NotificationUtils() {
    }

    /**
     * Shows the message in a notification that stays until the user opens it; tapping it opens the
     * private chat with the sender. There is one notification per sender, so a newer message from
     * the same user replaces the older one instead of piling up. Looks the sender up over the
     * network, so it must not run on the main thread.
     */
    public static void sendPersistentNotification(Context context, Message message) {
        // A chat message's sender is "<user id>@<chat domain>/<resource>"; the id is the node.
        String senderId = StringUtils.parseName(message.getFrom());
        // When the address has no node part, parseName gives an empty string, and the full address
        // is used as the id instead.
        if (senderId == null || senderId.length() == 0) {
            senderId = message.getFrom();
        }
        // Without a profile, the title falls back to the sender id and the avatar stays null; the
        // chat screen receives both as they are.
        String senderName = senderId;
        String senderAvatar = null;
        try {
            if (BaseApplication.poster != null) {
                Map<String, String> sender = BaseApplication.poster.userInfo(senderId, UserPreferences.getToken());
                if (sender != null) {
                    if (sender.get("name") != null) {
                        senderName = sender.get("name");
                    }
                    senderAvatar = sender.get("avatar");
                }
            }
        } catch (RuntimeException e) {
            // Without the profile the notification still shows, titled with the sender id.
            L.e("sender info: " + e);
        }

        Intent intent = new Intent(context, BrireLiaChatActivity.class);
        // NEW_TASK lets the activity start from a notification tap, which is outside any activity.
        // SINGLE_TOP reuses a matching activity already on top instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(Const.OPEN_CHAT_TYPE, ChatType.PRIVATE_CHAT);
        intent.putExtra(Const.OPEN_CHAT_ROOM, senderId);
        intent.putExtra(Const.USER_NAME, senderName);
        intent.putExtra(Const.USER_AVATAR_URL, senderAvatar);
        intent.putExtra(Const.OPEN_NOTIFICATION, true);

        int notificationId = senderId.hashCode();
        // FLAG_UPDATE_CURRENT puts the newest extras into an existing PendingIntent for the same
        // sender. FLAG_IMMUTABLE is added from Android 6, the first version that defines it.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The request code is the notification id, so each sender keeps its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, flags);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // DEFAULT_ALL uses the device's default sound, vibration and lights. Auto cancel removes
        // the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_app_small)
                .setContentTitle(senderName)
                .setContentText(message.getBody())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message.getBody()))
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(notificationId, builder.build());
    }
}
