/*
 * Forwards each received push intent, unchanged, to GCMService inside this app.
 */
package org.brirelia.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Receives a push from Google Play services (action com.google.android.c2dm.intent.RECEIVE, sent
 * only by holders of com.google.android.c2dm.permission.SEND, see the manifest) and hands it to
 * GCMService with its extras unchanged. GCMService releases no wake lock, so none is taken here.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Copying the intent keeps the action and all extras; only the target component changes,
        // to GCMService in this package.
        Intent service = new Intent(intent);
        service.setComponent(new ComponentName(context.getPackageName(), GCMService.class.getName()));
        context.startService(service);
        // Reports success back to the sender of the ordered broadcast.
        setResultCode(Activity.RESULT_OK);
    }
}
