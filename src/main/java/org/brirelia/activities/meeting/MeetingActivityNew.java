/*
 * onCreate fills the header from the intent extras: the joined name, the job line, the avatar and
 * the time range formatted in GMT. A tap on send runs sendInvite. It checks the user id and start
 * time, copies the extras and the form fields into a new owner MeetingVO, and starts a
 * SendInviteTask. The task's callbacks hop back to the UI thread. Success goes through
 * onInviteSent, and failure re-enables the form with a toast. The sending flag and setSending keep
 * one request in flight at a time.
 */
package org.brirelia.activities.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.meeting.api.SendInviteTask;
import org.brirelia.utils.EWLoader;
import org.brirelia.utils.L;

/**
 * Writes a meeting request to one user for a chosen time: the place, a message and whether to
 * share the own location. Sending posts it (SendInviteTask, POST PROFILE_MEETING_REQ), keeps the
 * new meeting among "my meetings", tells the app (1009) and closes with RESULT_OK.
 * Meeting times are epoch seconds of the wall-clock time in GMT, the time every side is shown.
 */
public class MeetingActivityNew extends AppCompatActivity {

    public static final String EXTRA_USER_ID = "key_user_id";
    public static final String EXTRA_FIRST_NAME = "key_first_name";
    public static final String EXTRA_LAST_NAME = "key_last_name";
    public static final String EXTRA_AVATAR_URL = "key_avatar_url";
    public static final String EXTRA_COMPANY = "key_company";
    public static final String EXTRA_POSITION = "key_position";
    /**
     * Epoch seconds (long).
     */
    public static final String EXTRA_TIME_START = "key_time_start";
    /**
     * Epoch seconds (long).
     */
    public static final String EXTRA_TIME_END = "key_time_end";

    /**
     * True from the moment a task starts until it reports back; while it is set, sendInvite
     * ignores taps.
     */
    private boolean sending;

    /**
     * The moment whose wall-clock reading in the device's time zone equals the reading of date in
     * the zone zoneId, so a Calendar of the device shows the zone's time: with "GMT" on a device
     * at GMT+2, 10:00 GMT (12:00 on the device) becomes the moment shown as 10:00.
     */
    public static Date toGmtFromZone(Date date, String zoneId) {
        long time = date.getTime();
        // Both offsets are taken at the instant itself, so daylight saving in force at that moment
        // is counted. On a GMT+2 device with "GMT", the shift is 0 − 7200000 ms, which is two
        // hours back.
        long zoneOffset = TimeZone.getTimeZone(zoneId).getOffset(time);
        long deviceOffset = TimeZone.getDefault().getOffset(time);
        return new Date(time + zoneOffset - deviceOffset);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_new_activity);
        setTitle(R.string.meeting_new_title);

        Intent intent = getIntent();
        // Joining with a space and then trimming drops the gap when one part is missing: "Anna"
        // and "" give "Anna " and then "Anna".
        String name = TextUtils.join(" ", new String[]{nullToEmpty(intent.getStringExtra(EXTRA_FIRST_NAME)),
                nullToEmpty(intent.getStringExtra(EXTRA_LAST_NAME))}).trim();
        ((TextView) findViewById(R.id.meeting_new_name)).setText(name);
        // The job line gets a comma only when both parts exist: "Manager" and "Acme" give
        // "Manager, Acme", while "Manager" and "" give "Manager".
        String company = nullToEmpty(intent.getStringExtra(EXTRA_COMPANY));
        String position = nullToEmpty(intent.getStringExtra(EXTRA_POSITION));
        ((TextView) findViewById(R.id.meeting_new_job)).setText(
                position.length() > 0 && company.length() > 0 ? position + ", " + company : position + company);
        EWLoader.loadBigAvatar(this, intent.getStringExtra(EXTRA_AVATAR_URL),
                (ImageView) findViewById(R.id.meeting_new_avatar));

        // Missing time extras read as 0, which formatTime shows as the epoch start.
        long start = intent.getLongExtra(EXTRA_TIME_START, 0);
        long end = intent.getLongExtra(EXTRA_TIME_END, 0);
        ((TextView) findViewById(R.id.meeting_new_time)).setText(formatTime(start, end));

        findViewById(R.id.meeting_new_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInvite();
            }
        });
    }

    private static String nullToEmpty(String value) {
        return value != null ? value : "";
    }

    /**
     * "dd.MM.yyyy HH:mm - HH:mm" read in GMT.
     */
    private static String formatTime(long start, long end) {
        SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);
        SimpleDateFormat hour = new SimpleDateFormat("HH:mm", Locale.US);
        // Both formatters read in GMT, so every device shows the same wall-clock time whatever its
        // own zone is.
        day.setTimeZone(TimeZone.getTimeZone("GMT"));
        hour.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Seconds are multiplied by 1000L into the milliseconds that Date expects.
        String text = day.format(new Date(start * 1000L));
        // The end part is appended only when end is after start. A start at 10:00 GMT with an end
        // 3600 s later gives "... 10:00 - 11:00", while an end of 0 or equal to start shows only
        // the start.
        return end > start ? text + " - " + hour.format(new Date(end * 1000L)) : text;
    }

    private void sendInvite() {
        if (sending) {
            return;
        }
        Intent intent = getIntent();
        // parseId turns a missing or non-numeric id into 0, and 0 marks the request as unsendable.
        int userId = parseId(intent.getStringExtra(EXTRA_USER_ID));
        long start = intent.getLongExtra(EXTRA_TIME_START, 0);
        // Without a target user or a start time, nothing is sent; only the "not sent" toast
        // appears.
        if (userId == 0 || start == 0) {
            Toast.makeText(this, R.string.meeting_new_not_sent, Toast.LENGTH_SHORT).show();
            return;
        }

        MeetingVO invite = new MeetingVO();
        // The own id also goes through parseId, so an unreadable stored id is sent as 0.
        invite.setMyId(parseId(UserPreferences.getUserId()));
        invite.setUserId(userId);
        invite.setFirstName(intent.getStringExtra(EXTRA_FIRST_NAME));
        invite.setLastName(intent.getStringExtra(EXTRA_LAST_NAME));
        invite.setUserAvatarUrl(intent.getStringExtra(EXTRA_AVATAR_URL));
        invite.setCompanyName(intent.getStringExtra(EXTRA_COMPANY));
        invite.setPosition(intent.getStringExtra(EXTRA_POSITION));
        invite.setStartDate(start);
        // Without an end extra, the meeting ends at its start.
        invite.setEndDate(intent.getLongExtra(EXTRA_TIME_END, start));
        invite.setWhere(((EditText) findViewById(R.id.meeting_new_where)).getText().toString().trim());
        invite.setMessage(((EditText) findViewById(R.id.meeting_new_message)).getText().toString().trim());
        // The sender owns the request, and both sides' states start as IN_PROGRESS, key 0, waiting
        // for an answer.
        invite.setOwner(true);
        invite.setStatus(MeetingEnum.IN_PROGRESS);
        invite.setUserStatus(MeetingEnum.IN_PROGRESS);

        boolean shareLocation = ((CheckBox) findViewById(R.id.meeting_new_share_location)).isChecked();
        // The sharing flag follows the box even when no coordinates are stored. In that case lat
        // and lng stay unset.
        invite.setOwnerGpsLocation(shareLocation);
        double lat = UserPreferences.getLatitude();
        double lng = UserPreferences.getLongitude();
        // NaN coordinates are never copied into the request.
        if (shareLocation && !Double.isNaN(lat) && !Double.isNaN(lng)) {
            invite.setLat(lat);
            invite.setLng(lng);
        }

        // Set before the task starts, so a second tap during the request is ignored and the button
        // is disabled.
        setSending(true);
        SendInviteTask task = new SendInviteTask() {
            @Override
            protected void onResult(final MeetingVO result) {
                // runOnUiThread runs the block at once when already on the UI thread and otherwise
                // posts it there, so views are always touched on that thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onInviteSent();
                    }
                });
            }

            @Override
            protected void onError(Exception ex) {
                L.e("meeting request not sent: " + ex);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the flag re-enables the button so the user can try again with
                        // the same form.
                        setSending(false);
                        Toast.makeText(MeetingActivityNew.this, R.string.meeting_new_not_sent,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        // The application context is handed over rather than the activity, because the activity
        // finishes on success.
        task.setInvite(invite, getApplicationContext());
        task.execute();
    }

    private static int parseId(String id) {
        try {
            // Surrounding spaces are allowed: " 42 " gives 42. Text that is not a number, or one
            // too large for an int, gives 0.
            return id != null ? Integer.parseInt(id.trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void setSending(boolean isSending) {
        sending = isSending;
        findViewById(R.id.meeting_new_send).setEnabled(!isSending);
        findViewById(R.id.progressBar).setVisibility(isSending ? View.VISIBLE : View.GONE);
    }

    private void onInviteSent() {
        setSending(false);
        Toast.makeText(this, R.string.meeting_new_sent, Toast.LENGTH_SHORT).show();
        ((BaseApplication) getApplicationContext()).getObservable().setValue(1009);
        // The caller sees RESULT_OK only on success; backing out leaves the default result.
        setResult(RESULT_OK);
        finish();
    }
}
