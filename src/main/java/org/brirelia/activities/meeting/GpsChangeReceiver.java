/*
 * Refreshes an open meeting detail screen when a meeting GPS change broadcast arrives. It reloads
 * the meeting by its request id through the proxy and replaces the held message with it. It then
 * has MeetingDetailActivity rebuild its view and call initLocationService.
 */
package org.brirelia.activities.meeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.brirelia.gcm.GCMContract;

public class GpsChangeReceiver extends BroadcastReceiver {
    private MeetingVO mMessage;
    private MeetingProxy mProxy;

    public GpsChangeReceiver(MeetingVO message, MeetingProxy proxy) {
        mMessage = message;
        mProxy = proxy;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions, and contexts that are not a MeetingDetailActivity, are ignored.
        if( !TextUtils.isEmpty(action) && action.equals(GCMContract.ACTION_MEETING_GPS_CHANGE)
                && context != null && context instanceof MeetingDetailActivity) {
            // The reloaded meeting replaces the held one, so the next broadcast looks up its
            // request id.
            mMessage = mProxy.getMeetingByRequestId(mMessage.getRequestId());
            ((MeetingDetailActivity)context).initView();
            ((MeetingDetailActivity)context).initLocationService();
        }
    }
}
