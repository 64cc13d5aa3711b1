/*
 * Stores a list of already parsed speakers, with their schedule entries, for one event in the
 * local database. Each speaker is stamped with the event id and the speaker flag. Its schedule
 * entries are written first, then the speaker row, each as an insert-or-update chosen by a query
 * on identifying columns. An optional OnRefreshFragment is told to refresh after all speakers are
 * saved; the Context is held weakly and, if it is gone, nothing is written.
 */
package org.brirelia.activities.event.utils;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.activities.event.fragment.interfaces.OnRefreshFragment;
import org.brirelia.schedule.api.ScheduleEvents;

public class SaveSpeakersToDbRunnable implements Runnable {
    private List<CheckInPeopleResponse> mSpeakerList;

    private WeakReference<Context> mWeakReference;

    private OnRefreshFragment mOnRefreshFragment;

    private long mEventId;

    public SaveSpeakersToDbRunnable(Context context, List<CheckInPeopleResponse> speakerList, long eventId) {
        this.mSpeakerList = speakerList;
        this.mWeakReference = new WeakReference<>(context);
        this.mEventId = eventId;
    }

    public void setOnRefreshFragment(OnRefreshFragment onRefreshFragment) {
        this.mOnRefreshFragment = onRefreshFragment;
    }

    @Override
    public void run() {
        // A SQLException stops the remaining speakers and skips the refresh; it is only logged.
        try {
            if (mWeakReference.get() != null) {
                for (CheckInPeopleResponse temp : mSpeakerList) {
                    // These fields are set before both the schedule writes and the speaker lookup,
                    // so the stored row is marked as a speaker of this event.
                    temp.setEventId(mEventId);
                    temp.setIsSpeaker(true);
                    List<ScheduleEvents> list = temp.getScheduleThemeList();
                    // A speaker with a null or empty schedule list skips this block, and only its
                    // own row is written.
                    if (list != null && list.size() > 0) {
                        Dao<ScheduleEvents, Long> schedulesDao = OpenHelperManager.getHelper(mWeakReference.get(), DatabaseHelper.class).getDao(ScheduleEvents.class);
                        for (ScheduleEvents e : list) {
                            e.setEventId(mEventId);
                            e.setSpeakerId(temp.getId());
                            // A schedule entry is matched on schedule id, speaker id and event id.
                            // An existing match is updated and a missing one is created, so the
                            // same entry sent twice does not create a second row.
                            ScheduleEvents scheduleEvent = schedulesDao.queryBuilder().where().eq("schedule_id", e.getScheduleId())
                                    .and().eq("speaker_id", temp.getId()).and().eq("event_id", mEventId).queryForFirst();
                            if (scheduleEvent == null) {
                                schedulesDao.create(e);
                            } else {
                                schedulesDao.update(e);
                            }
                        }
                    }
                    Dao<CheckInPeopleResponse, Long> dao = OpenHelperManager.getHelper(mWeakReference.get(), DatabaseHelper.class).getDao(CheckInPeopleResponse.class);
                    // A speaker is matched on event id, the speaker flag and name, not on id. For
                    // example, if speaker "A" arrives twice for event 7, the first time goes to
                    // create and the second goes to update.
                    CheckInPeopleResponse speakerOld = dao.queryBuilder().where().eq("event_id", mEventId).
                            and().eq("is_speaker", 1).and().eq("name", temp.getName()).queryForFirst();
                    if (speakerOld == null) {
                        dao.create(temp);
                    } else {
                        dao.update(temp);
                    }
                }
                if (mOnRefreshFragment != null){
                    mOnRefreshFragment.onRefresh();
                }
            }
        } catch (SQLException e) {
            Log.e(SaveDataToDbRunnable.class.getSimpleName(), "getSuccessQrScanListener : " + e);
        }
    }
}
