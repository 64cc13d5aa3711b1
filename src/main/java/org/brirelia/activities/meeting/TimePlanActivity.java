/*
 * Shows, for one chosen day, which half-hour slots are open for asking the partner, and starts a
 * meeting request for an open slot. onCreate reads the partner id, finishing at once without one,
 * sets the day and loads the partner's profile for the header. onResume and each date pick call
 * loadPlan, which runs both schedule reads in a Task and hands the merged slots to SlotAdapter.
 * dayStart is shared state: setDay writes it, and loadPlan's callback drops any result whose day
 * no longer matches, so a slow reply for an earlier day cannot overwrite a newer one. partner is
 * optional: when its load fails, a slot click still carries the ids and times.
 */
package org.brirelia.activities.meeting;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.activities.profile.fragment.api.ProfileJSONRequest;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.model.Task;
import org.brirelia.profile.model.Profile;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.EWLoader;
import org.brirelia.utils.L;

/**
 * The day plan of the user in "key_chat_private_with", to ask that user for a meeting: the
 * half-hour slots of a day from 08:00 to 20:00 (GMT wall-clock, like every meeting time), each
 * free or taken by the user's meetings (GET SCHEDULE?user_id=&time=&timeStart=&timeEnd=, keyed by
 * the slot's number in the day, 0 for 00:00 to 47 for 23:30) or by the signed-in user's own
 * meetings (GET SCHEDULE?time=&timeStart=&timeEnd=). A free future slot opens MeetingActivityNew
 * for it. The plan is read again whenever the screen comes back.
 */
public class TimePlanActivity extends AppCompatActivity {

    /**
     * The extra may be of any type; onCreate turns it into a string with String.valueOf.
     */
    public static final String KEY_USER_ID = "key_chat_private_with";

    /**
     * One slot lasts 1800 seconds.
     */
    private static final long SLOT_SECONDS = 30 * 60;
    private static final long DAY_SECONDS = 24 * 60 * 60;
    /**
     * Slot 16 starts at 16 × 30 min = 08:00 and slot 39 at 19:30, ending at 20:00; 24 slots in
     * all.
     */
    private static final int FIRST_SLOT = 16;
    private static final int LAST_SLOT = 39;
    /**
     * Sent with the profile request in loadPartner.
     */
    private static final String COMPANY_ID = "3456";

    private String userId;
    /**
     * Null until loadPartner succeeds, and stays null if it fails.
     */
    private Profile partner;
    /**
     * 00:00 GMT of the shown day, in epoch seconds.
     */
    private long dayStart;
    private SlotAdapter adapter;
    /**
     * The load in flight. loadPlan cancels it before starting another, and onDestroy cancels it.
     */
    private Task<List<MeetingVO>> loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_time_plan_activity);
        setTitle(R.string.meeting_time_plan_title);

        // Read with get rather than getString, so a numeric extra also works; e.g. Integer 42
        // becomes "42".
        Object id = getIntent().getExtras() != null ? getIntent().getExtras().get(KEY_USER_ID) : null;
        userId = id != null ? String.valueOf(id) : null;
        // The return skips the view setup; after finish in onCreate, Android goes on to onDestroy
        // without onResume, so loadPlan never runs with no user id.
        if (TextUtils.isEmpty(userId)) {
            finish();
            return;
        }

        // Year, month and day come from the device's time zone; setDay then treats them as a GMT
        // date.
        Calendar today = Calendar.getInstance();
        setDay(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));

        adapter = new SlotAdapter(this);
        ListView list = (ListView) findViewById(R.id.time_plan_list);
        // The empty view shows until the first setSlots, since the adapter starts with no slots.
        list.setEmptyView(findViewById(R.id.time_plan_empty));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSlotClick(adapter.getItem(position));
            }
        });
        findViewById(R.id.time_plan_change_day).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDay();
            }
        });

        // Loaded once; the plan is loaded by onResume, which follows onCreate.
        loadPartner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each return lets the slots reflect meetings made in the meantime, e.g. from
        // MeetingActivityNew.
        loadPlan();
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel();
        }
        super.onDestroy();
    }

    /**
     * month is zero-based, as in Calendar.
     */
    private void setDay(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // clear drops the current time's fields, milliseconds included, so the result is exactly
        // midnight; set alone would keep the milliseconds. dayStart is therefore always a multiple
        // of 86400.
        calendar.clear();
        calendar.set(year, month, day, 0, 0, 0);
        dayStart = calendar.getTimeInMillis() / 1000L;
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd.MM.yyyy", Locale.getDefault());
        // Also formatted in GMT, so the header shows the day that dayStart holds, whatever the
        // device zone.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        ((TextView) findViewById(R.id.time_plan_day)).setText(format.format(new Date(dayStart * 1000L)));
    }

    private void chooseDay() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // The picker opens on the shown day, read back in GMT so that it matches dayStart.
        calendar.setTimeInMillis(dayStart * 1000L);
        // Inside the legacy tab screens a dialog needs the tab host's window.
        Activity owner = getParent() != null ? getParent() : this;
        new DatePickerDialog(owner, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker's month is zero-based, as setDay expects.
                setDay(year, month, dayOfMonth);
                // setDay runs first, so the new task captures the new dayStart and the older
                // task's result fails the day check.
                loadPlan();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void loadPartner() {
        ProfileJSONRequest request = new ProfileJSONRequest(userId, COMPANY_ID,
                new VolleySuccessListener<Profile, JSONObject>() {
                    @Override
                    public void onResult(Profile result) {
                        // A profile that comes back without an id gets the one that was asked for,
                        // so the kept profile never has an empty id.
                        if (TextUtils.isEmpty(result.getId())) {
                            result.setId(userId);
                        }
                        partner = result;
                        ((TextView) findViewById(R.id.time_plan_name)).setText(result.getName());
                        ((TextView) findViewById(R.id.time_plan_job)).setText(result.getJob());
                        EWLoader.loadBigAvatar(TimePlanActivity.this, result.getAvatarUrl(),
                                (ImageView) findViewById(R.id.time_plan_avatar));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The plan still works; the request then goes out without the names.
                        L.e("profile " + userId + " not loaded: " + error);
                    }
                });
        RequestQueueUtil.addRequest(this, request);
    }

    private void loadPlan() {
        // The cancelled task checks isCancelled before passing a result to onResult.
        if (loadTask != null) {
            loadTask.cancel();
        }
        // Captured in a final local so the task keeps working on the day it was started for, even
        // if another day is picked meanwhile.
        final long day = dayStart;
        // Shown at every start; a matching result or an error hides it again.
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        loadTask = new Task<List<MeetingVO>>() {
            @Override
            public void run() {
                try {
                    // The last second of the day: day + 86399.
                    long dayEnd = day + DAY_SECONDS - 1;
                    // The two reads run one after the other inside the task, and the day start is
                    // passed both as time and as timeStart.
                    List<MeetingVO> partnerPlan = BaseApplication.poster.getUserShedule(userId, day, day, dayEnd);
                    List<MeetingVO> myPlan = BaseApplication.poster.getMyShedule(day, day, dayEnd);
                    if (!isCancelled()) {
                        onResult(buildSlots(day, partnerPlan, myPlan));
                    }
                } catch (RuntimeException e) {
                    // A runtime failure in either read ends here, and nothing is shown from a
                    // partial load.
                    onError(e);
                }
            }

            @Override
            protected void onResult(final List<MeetingVO> result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result when another day was picked since the task started or
                        // the screen is closing; the progress bar then stays up for the newer
                        // load.
                        if (day == dayStart && !isFinishing()) {
                            findViewById(R.id.progressBar).setVisibility(View.GONE);
                            adapter.setSlots(result);
                        }
                    }
                });
            }

            @Override
            protected void onError(final Exception ex) {
                L.e("time plan not loaded: " + ex);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        Toast.makeText(TimePlanActivity.this, R.string.no_internet_connection,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        loadTask.execute();
    }

    /**
     * One MeetingVO per slot: node id = slot number, start/end in epoch seconds, the time as
     * "HH:mm", the status of the partner's meeting in it (null when free) and whether the
     * signed-in user has a meeting that is not declined in it.
     */
    static List<MeetingVO> buildSlots(long day, List<MeetingVO> partnerPlan, List<MeetingVO> myPlan) {
        // Keyed by slot number. A declined meeting, or one with no status, leaves its slot free;
        // when two meetings share a slot, the later one in the list wins.
        Map<Integer, MeetingEnum> partnerStatus = new HashMap<>();
        for (MeetingVO meeting : partnerPlan) {
            if (meeting.getStatus() != null && meeting.getStatus() != MeetingEnum.INGNORE) {
                partnerStatus.put(meeting.getNodeId(), meeting.getStatus());
            }
        }
        // Both formats use GMT, so the labels read the wall clock of the GMT day; e.g. slot 16
        // shows "08:00".
        SimpleDateFormat hour = new SimpleDateFormat("HH:mm", Locale.US);
        hour.setTimeZone(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        dayFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        List<MeetingVO> slots = new ArrayList<>();
        for (int node = FIRST_SLOT; node <= LAST_SLOT; node++) {
            // E.g. slot 17: start = day + 17 × 1800 = day + 30600 (08:30), end = day + 32400.
            long start = day + node * SLOT_SECONDS;
            long end = start + SLOT_SECONDS;
            MeetingVO slot = new MeetingVO();
            slot.setNodeId(node);
            slot.setStartDate(start);
            slot.setEndDate(end);
            slot.setMeetingTime(hour.format(new Date(start * 1000L)));
            slot.setStartDay(dayFormat.format(new Date(start * 1000L)));
            // In milliseconds; startDate and endDate are in seconds.
            slot.setMeetingTimeMils(start * 1000L);
            slot.setStatus(partnerStatus.get(node));
            boolean mine = false;
            // The user's own meetings are matched by start time within [start, end) rather than by
            // node id; e.g. one starting at 08:40 marks slot 17 (08:30 to 09:00). A null status
            // counts as not declined.
            for (MeetingVO meeting : myPlan) {
                if (meeting.getStartDate() >= start && meeting.getStartDate() < end
                        && meeting.getStatus() != MeetingEnum.INGNORE) {
                    mine = true;
                    break;
                }
            }
            slot.setMySchedule(mine);
            slots.add(slot);
        }
        return slots;
    }

    private static boolean isPast(MeetingVO slot) {
        // Compares the slot's start with now, so a slot that has already begun counts as past;
        // e.g. at 08:31 GMT slot 17 is past.
        return slot.getStartDate() * 1000L < System.currentTimeMillis();
    }

    private void onSlotClick(MeetingVO slot) {
        // Order matters: past comes before taken by the partner, which comes before taken by the
        // user; only a free future slot gets through.
        if (isPast(slot)) {
            Toast.makeText(this, R.string.meeting_slot_past, Toast.LENGTH_SHORT).show();
        } else if (slot.getStatus() != null) {
            Toast.makeText(this, R.string.meeting_slot_busy, Toast.LENGTH_SHORT).show();
        } else if (slot.isMySchedule()) {
            Toast.makeText(this, R.string.meeting_slot_mine, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, MeetingActivityNew.class);
            intent.putExtra(MeetingActivityNew.EXTRA_USER_ID, userId);
            intent.putExtra(MeetingActivityNew.EXTRA_TIME_START, slot.getStartDate());
            intent.putExtra(MeetingActivityNew.EXTRA_TIME_END, slot.getEndDate());
            if (partner != null) {
                intent.putExtra(MeetingActivityNew.EXTRA_FIRST_NAME, partner.getFirstName());
                intent.putExtra(MeetingActivityNew.EXTRA_LAST_NAME, partner.getLastName());
                intent.putExtra(MeetingActivityNew.EXTRA_AVATAR_URL, partner.getAvatarUrl());
                intent.putExtra(MeetingActivityNew.EXTRA_COMPANY, partner.getCompany());
                intent.putExtra(MeetingActivityNew.EXTRA_POSITION, partner.getPosition());
            }
            startActivity(intent);
        }
    }

    private static class SlotAdapter extends ArrayAdapter<MeetingVO> {

        SlotAdapter(Context context) {
            // Starts with an empty list of its own; setSlots replaces its contents.
            super(context, R.layout.meeting_time_plan_item, new ArrayList<MeetingVO>());
        }

        void setSlots(List<MeetingVO> slots) {
            // With notify-on-change off, clear and each add do not redraw the list; the single
            // notifyDataSetChanged at the end redraws it and turns the flag back on.
            setNotifyOnChange(false);
            clear();
            for (MeetingVO slot : slots) {
                add(slot);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row; with no holder, both TextViews are looked up on every call.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.meeting_time_plan_item, parent, false);
            MeetingVO slot = getItem(position);
            ((TextView) view.findViewById(R.id.time_plan_slot_time)).setText(slot.getMeetingTime());
            int state;
            // Past is checked first, as in onSlotClick; the partner's accepted meeting reads as
            // busy and a pending one as requested.
            if (isPast(slot)) {
                state = R.string.meeting_slot_past;
            } else if (slot.getStatus() == MeetingEnum.DONE) {
                state = R.string.meeting_slot_busy;
            } else if (slot.getStatus() == MeetingEnum.IN_PROGRESS) {
                state = R.string.meeting_slot_requested;
            } else if (slot.isMySchedule()) {
                state = R.string.meeting_slot_mine;
            } else {
                state = R.string.meeting_slot_free;
            }
            TextView stateView = (TextView) view.findViewById(R.id.time_plan_slot_state);
            stateView.setText(state);
            // Only a free slot's label is enabled; every other state shows it disabled.
            stateView.setEnabled(state == R.string.meeting_slot_free);
            return view;
        }
    }
}
