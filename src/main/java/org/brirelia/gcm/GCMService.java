/*
 * Turns incoming push intents into system notifications. onHandleIntent reads the push code from
 * the extras, asks MessageGenerator.generatePush for a target intent and message text, and stores
 * a taxi car identifier on the matching ride row when the returned intent carries one. It then
 * builds and posts a notification whose title, icon and expanded text depend on which of the event
 * name, address, taxi type and car identifier values are present. The push code serves as both the
 * notification id and the pending-intent request code.
 */
package org.brirelia.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.utils.L;

public class GCMService extends IntentService {

    private static final String TAG = "GCMService";

    public GCMService() {
        super("GCMService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {

        Bundle extras = intent.getExtras();
        // Intents without a push_code extra are ignored.
        if (extras != null && extras.containsKey(GCMContract.PUSH_CODE)) {
            Log.d(TAG, intent.getExtras().toString());
            final String pushCodeStr = extras.getString(GCMContract.PUSH_CODE);

            if (pushCodeStr != null) {
                // A non-numeric code throws NumberFormatException out of this method.
                final int pushCode = Integer.parseInt(pushCodeStr);
                final String userImage = extras.getString(GCMContract.AVATAR_URL);
                L.d("userImage: " + userImage);
                Pair<Intent, String> push = null;

                try {
                    // A NullPointerException from the generator is logged and leaves push null,
                    // which skips the notification.
                    push = MessageGenerator.generatePush(this, pushCode, extras);
                } catch (NullPointerException e) {
                    Log.e(GCMService.class.getSimpleName(), e.toString());
                }
                if (push != null) {
                    final String eventName = extras.getString(GCMContract.EVENT_NAME);
                    final String address = extras.getString(GCMContract.ADDRESS);
                    // Both values come from the intent the generator built, not from the raw push
                    // extras, and the taxi status is read from the "type" key.
                    String carIdentifier = push.first != null ? push.first.getStringExtra(GCMContract.CAR_IDENTIFIER) : null;
                    String taxiEventStatus = push.first != null ? push.first.getStringExtra(GCMContract.TAXI_EVENT_TYPE) : null;
                    if (!TextUtils.isEmpty(carIdentifier)) {
                        long rideId = push.first.getLongExtra(GCMContract.RIDE_ID, 0);
                        // A ride id of 0, which is also the result when the extra is absent, skips
                        // the database update while the notification still goes out.
                        if (rideId != 0) {
                            saveToDB(rideId, carIdentifier);
                        }
                    }
                    if (push.first != null && push.second != null) {
                        Notification.Builder builder = new Notification.Builder(this);
                        // Any non-null address selects the taxi icon; otherwise the launcher icon
                        // is used.
                        if (address == null) {
                            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                                    R.drawable.ic_launcher));
                        } else {
                            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                                    R.drawable.ic_taxi_push));
                        }
                        builder.setSmallIcon(R.drawable.ic_app_small);
                        // Title precedence is event name, then taxi type, then the app name; for
                        // example, a type of "arrived" gives "<app name> (<taxi label> arrived)".
                        if (eventName != null) {
                            builder.setContentTitle(eventName);
                        } else if (taxiEventStatus != null) {
                            builder.setContentTitle(String.format("%s (%s %s)", getString(R.string.app_name), getString(R.string.taxi), taxiEventStatus));
                        } else {
                            builder.setContentTitle(getString(R.string.app_name));
                        }
                        builder.setContentText(push.second);
                        builder.setDefaults(Notification.DEFAULT_ALL);
                        builder.setAutoCancel(true);
                        // With request code pushCode and FLAG_UPDATE_CURRENT, a later push with
                        // the same code replaces this intent's extras; FLAG_ONE_SHOT lets the
                        // intent fire once.
                        PendingIntent pendingIntent
                                = PendingIntent.getActivity(this, pushCode, push.first,
                                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                        builder.setContentIntent(pendingIntent);
                        // Falls back to the ringtone URI when no default notification sound is
                        // available.
                        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        if (defaultSoundUri == null) {
                            defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                            if(defaultSoundUri== null){
                                defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            }
                        }
                        builder.setSound(defaultSoundUri);
                        Notification notification;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // From Jelly Bean on, the expanded view shows the full message, or the
                            // car identifier instead when one is present.
                            notification = new Notification.BigTextStyle(builder).bigText(push.second).build();
                            if (carIdentifier != null) {
                                notification = new Notification.BigTextStyle(builder).bigText(carIdentifier).build();
                            }
                        } else {
                            notification = builder.getNotification();
                        }
                        NotificationManager mNotificationManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // Posting with the push code as id replaces any shown notification that
                        // has the same code.
                        mNotificationManager.notify(pushCode, notification);
                    }
                }
            }
        }
    }


    private void saveToDB(long rideId, String carIdentifier) {
        // Each getHelper call must be balanced by releaseHelper, which runs after the catch so
        // that a SQLException still releases the helper.
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            Dao<TaxiRide, Long> dao = databaseHelper.getTaxiRideDao();
            UpdateBuilder<TaxiRide, Long> updateBuilder = dao.updateBuilder();
            // Sets car_identifier on the TaxiRide row whose id equals rideId; if no such row
            // exists, nothing changes.
            updateBuilder.where().eq("id", rideId);
            updateBuilder.updateColumnValue("car_identifier", carIdentifier);
            updateBuilder.update();
        } catch (SQLException e) {
            Log.e(TAG, e.toString());
        }
        OpenHelperManager.releaseHelper();
    }
}
