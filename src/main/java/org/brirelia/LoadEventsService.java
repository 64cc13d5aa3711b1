/*
 * Service that does no work and refuses binding: onBind returns null.
 */
package org.brirelia;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LoadEventsService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
