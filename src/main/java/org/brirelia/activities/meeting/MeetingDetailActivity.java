/*
 * onCreate parses the request id, adds the details and map fragments on the first creation only,
 * and asks for the map asynchronously. initView reloads the meeting from MeetingProxy and lays out
 * the screen, and the sharing box writes its changes through changeLocationSharing. Map drawing
 * needs three things at once: a loaded meeting, a ready map and a resumed screen. Both the map
 * callback and onResume therefore call initLocationService, which does nothing until all three
 * hold. Every pass then re-posts itself through locationRefresh. onPause cancels that pass and
 * unregisters the receiver, and onDestroy stops the marker executor.
 */
package org.brirelia.activities.meeting;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.activities.meeting.api.ChangeGpsLocationRequest;
import org.brirelia.activities.meeting.api.MeetingPartnerLocationRunnable;
import org.brirelia.gcm.GCMContract;
import org.brirelia.model.Model;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.L;

/**
 * One meeting of the planner, by the request id in the "position" extra: the meeting with its
 * written and spoken notes (MyMeetingDetailsFragment), whether the user shares the own location
 * with the other side (POST MEETING_GEO_CHANGE), and, while the other side shares, that user on a
 * map (GET USER_LOCATION, read again every minute). A push that the sharing changed
 * (GCMContract.ACTION_MEETING_GPS_CHANGE) rebuilds the screen through GpsChangeReceiver.
 */
public class MeetingDetailActivity extends AppCompatActivity {

    /**
     * The same key serves as the intent extra and the fragment argument, so one id flows through
     * both.
     */
    public static final String EXTRA_REQUEST_ID = MyMeetingDetailsFragment.MEETING_ID;

    private static final String MAP_TAG = "meeting_partner_map";
    /**
     * 60 000 ms between two partner-location reads.
     */
    private static final long LOCATION_REFRESH_MS = 60 * 1000;

    private int requestId;
    private MeetingVO meeting;
    private MeetingProxy proxy;
    private GoogleMap map;
    private GpsChangeReceiver gpsChangeReceiver;
    private ExecutorService markerService;
    /**
     * Bound to the main looper, so the refresh runs on the UI thread where the map is used.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stops location reads while the screen is paused, for example when the map becomes ready
     * after onPause.
     */
    private boolean resumed;

    private final Runnable locationRefresh = new Runnable() {
        @Override
        public void run() {
            // Rerunning the whole cycle cancels any pending pass before it is scheduled again, so
            // at most one pass is pending.
            initLocationService();
        }
    };

    private final CompoundButton.OnCheckedChangeListener shareListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            changeLocationSharing(isChecked);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_detail_activity);
        setTitle(R.string.meeting_detail_title);

        Object extra = getIntent().getExtras() != null ? getIntent().getExtras().get(EXTRA_REQUEST_ID) : null;
        try {
            // The extra may be an int or a string, since String.valueOf handles both: 12 and " 12"
            // give 12. A missing or unreadable value gives 0, which initView treats as not found.
            requestId = extra != null ? Integer.parseInt(String.valueOf(extra).trim()) : 0;
        } catch (NumberFormatException e) {
            requestId = 0;
        }
        proxy = (MeetingProxy) Model.instance().getProxy(MeetingProxy.NAME);
        // One thread, so marker work for successive refreshes runs one task at a time.
        markerService = Executors.newSingleThreadExecutor();

        findViewById(R.id.meeting_detail_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is needed here too, because a tap can come while the meeting is still
                // null.
                if (meeting != null && !TextUtils.isEmpty(meeting.getPhone())) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + meeting.getPhone().trim())));
                }
            }
        });

        // After a recreation the fragment manager restores both fragments, and adding them again
        // would duplicate them.
        if (savedInstanceState == null) {
            Fragment details = MyMeetingDetailsFragment.getInstance();
            Bundle args = new Bundle();
            args.putInt(MyMeetingDetailsFragment.MEETING_ID, requestId);
            details.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragments_content, details, MyMeetingDetailsFragment.class.getName())
                    .add(R.id.meeting_detail_map, SupportMapFragment.newInstance(), MAP_TAG)
                    .commitNow();
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentByTag(MAP_TAG);
        if (mapFragment != null) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // The map may become ready before or after onResume. Either order works,
                    // because initLocationService waits for all of its conditions.
                    map = googleMap;
                    initLocationService();
                }
            });
        }
        // Running before onResume loads the meeting, which onResume needs before it can register
        // the receiver.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (meeting != null) {
            // The receiver captures the meeting loaded now, and is made again on every resume with
            // the current one.
            gpsChangeReceiver = new GpsChangeReceiver(meeting, proxy);
            // Registered on the activity itself: the receiver calls back initView on its context.
            // The app sends the broadcast itself, so the receiver is not exported.
            IntentFilter filter = new IntentFilter(GCMContract.ACTION_MEETING_GPS_CHANGE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(gpsChangeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(gpsChangeReceiver, filter);
            }
        }
        initLocationService();
    }

    @Override
    protected void onPause() {
        resumed = false;
        // No refresh stays pending while the screen is paused.
        handler.removeCallbacks(locationRefresh);
        // Unregistered only when onResume registered it; a null receiver means no meeting was
        // found.
        if (gpsChangeReceiver != null) {
            unregisterReceiver(gpsChangeReceiver);
            gpsChangeReceiver = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Queued marker work is dropped and running work is interrupted once the screen is gone.
        markerService.shutdownNow();
        super.onDestroy();
    }

    /**
     * Reads the meeting again and shows its sharing state, the map (only while the other side
     * shares) and the call button (when a phone number is known).
     */
    public void initView() {
        // Reloading from the proxy on each call lets a rebuild triggered by the receiver see the
        // new sharing flags; id 0 means no meeting.
        meeting = requestId != 0 ? proxy.getMeetingByRequestId(requestId) : null;
        CheckBox shareBox = (CheckBox) findViewById(R.id.meeting_detail_share_location);
        TextView partnerState = (TextView) findViewById(R.id.meeting_detail_partner_location);
        if (meeting == null) {
            findViewById(R.id.meeting_detail_panel).setVisibility(View.GONE);
            findViewById(R.id.meeting_detail_map).setVisibility(View.GONE);
            Toast.makeText(this, R.string.meeting_detail_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        findViewById(R.id.meeting_detail_panel).setVisibility(View.VISIBLE);
        // The listener is detached while the stored state is shown, so filling in the box does not
        // send a change to the server.
        shareBox.setOnCheckedChangeListener(null);
        shareBox.setChecked(isMySharing(meeting));
        shareBox.setOnCheckedChangeListener(shareListener);

        // The partner is the other side: the owner looks at the invited flag, the invited user at
        // the owner flag.
        boolean partnerShares = isPartnerSharing(meeting);
        partnerState.setText(partnerShares ? R.string.meeting_partner_shares : R.string.meeting_partner_not_shares);
        findViewById(R.id.meeting_detail_map).setVisibility(partnerShares ? View.VISIBLE : View.GONE);
        findViewById(R.id.meeting_detail_call).setVisibility(
                TextUtils.isEmpty(meeting.getPhone()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows where the other side is while it shares the location and the screen is in front,
     * again every minute; clears the map when it does not share.
     */
    public void initLocationService() {
        // Cancelling first keeps one pending pass at most; an early return leaves none.
        handler.removeCallbacks(locationRefresh);
        if (meeting == null || map == null || !resumed) {
            return;
        }
        // Cleared on every pass, so old markers vanish, and the map stays empty when the partner
        // stops sharing.
        map.clear();
        if (isPartnerSharing(meeting)) {
            new MeetingPartnerLocationRunnable(RequestQueueUtil.getQueue(this), this, map, meeting, markerService).run();
            // The next read is scheduled only while the partner shares.
            handler.postDelayed(locationRefresh, LOCATION_REFRESH_MS);
        }
    }

    private static boolean isMySharing(MeetingVO meeting) {
        // For example, an owner whose owner flag is set sees the box checked.
        return meeting.isOwner() ? meeting.isOwnerGpsLocation() : meeting.isInvitedGpsLocation();
    }

    private static boolean isPartnerSharing(MeetingVO meeting) {
        return meeting.isOwner() ? meeting.isInvitedGpsLocation() : meeting.isOwnerGpsLocation();
    }

    private void changeLocationSharing(final boolean share) {
        if (meeting == null) {
            return;
        }
        // Captured so the callbacks work on this object even if initView swaps the field in
        // between.
        final MeetingVO changed = meeting;
        // The flag is changed in memory before the request so the request carries the new value.
        // The stored value changes only in the success callback.
        if (changed.isOwner()) {
            changed.setOwnerGpsLocation(share);
        } else {
            changed.setInvitedGpsLocation(share);
        }
        // The box is disabled until the answer comes, so a second toggle cannot overlap the first.
        findViewById(R.id.meeting_detail_share_location).setEnabled(false);
        ChangeGpsLocationRequest request = new ChangeGpsLocationRequest(changed,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // 1 or 0, matching the proxy's update methods.
                        int value = share ? 1 : 0;
                        if (changed.isOwner()) {
                            proxy.updateMeetingOwnerGpsStatus(changed.getRequestId(), value);
                        } else {
                            proxy.updateMeetingInvitedStatus(changed.getRequestId(), value);
                        }
                        findViewById(R.id.meeting_detail_share_location).setEnabled(true);
                        Toast.makeText(MeetingDetailActivity.this,
                                share ? R.string.meeting_location_shared : R.string.meeting_location_hidden,
                                Toast.LENGTH_SHORT).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        L.e("location sharing not changed: " + error);
                        // The stored state stays; the box shows it again.
                        findViewById(R.id.meeting_detail_share_location).setEnabled(true);
                        // initView swaps in the meeting read from the proxy and shows its stored
                        // flags again.
                        initView();
                        Toast.makeText(MeetingDetailActivity.this, R.string.no_internet_connection,
                                Toast.LENGTH_SHORT).show();
                    }
                });
        RequestQueueUtil.addRequest(this, request);
    }
}
