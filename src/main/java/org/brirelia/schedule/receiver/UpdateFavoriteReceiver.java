/*
 * Turns the favourite-changed broadcast into an onRefresh call on whichever OnRefreshFragment was
 * set.
 */
package org.brirelia.schedule.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.brirelia.activities.event.fragment.interfaces.OnRefreshFragment;

/**
 * Tells a schedule screen that a session's favourite mark changed, so it reloads. Screens
 * register it for {@link #ACTION_UPDATE} while they exist.
 */
public class UpdateFavoriteReceiver extends BroadcastReceiver {

    public static final String ACTION_UPDATE = "org.brirelia.schedule.receiver.ACTION_UPDATE_FAVORITE";

    private OnRefreshFragment mOnRefreshListener;

    /**
     * Replaces any earlier listener; null stops the refreshing.
     */
    public void setOnRefreshListener(OnRefreshFragment onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, and before a listener is set the broadcast is simply dropped.
        if (intent != null && ACTION_UPDATE.equals(intent.getAction()) && mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
    }
}
