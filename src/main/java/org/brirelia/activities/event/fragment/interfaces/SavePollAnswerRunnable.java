/*
 * Parses a JSON array of poll answers, then saves the poll and each answer, linked to that poll,
 * with ORMLite createOrUpdate, so rows whose ids already exist are updated rather than inserted.
 * Nothing is written if the weakly held Context is gone. Parse and SQL failures are only logged.
 */
package org.brirelia.activities.event.fragment.interfaces;

import android.content.Context;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.activities.event.entity.Poll;
import org.brirelia.activities.event.entity.PollAnswer;
import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.L;

public class SavePollAnswerRunnable implements Runnable {

	private WeakReference<Context> mWeakReference;
	private Poll mPoll;
	private JSONArray mResponse;

	public SavePollAnswerRunnable(Context context, Poll poll, JSONArray response) {
		mWeakReference = new WeakReference<Context>(context);
		mPoll = poll;
		mResponse = response;
	}

	public void run() {
		try {
			Type listType = new TypeToken<List<PollAnswer>>() {}.getType();
			List<PollAnswer> pollAnswerGetRespose = GsonUtils.getGson().fromJson(mResponse.toString(), listType);
			// Parsing happens before this check, so it runs even when nothing will be saved.
			if (mWeakReference.get() != null) {
				DatabaseHelper databaseHelper = OpenHelperManager.getHelper(mWeakReference.get(), DatabaseHelper.class);
				Dao<Poll, Long> pollDao = databaseHelper.getDao(Poll.class);
				Dao<PollAnswer, Long> pollAnswerDao = databaseHelper.getDao(PollAnswer.class);
				// The poll is saved before its answers so that each answer's poll reference points
				// to a stored row.
				pollDao.createOrUpdate(mPoll);
				for (PollAnswer answer : pollAnswerGetRespose) {
					answer.setPoll(mPoll);
					pollAnswerDao.createOrUpdate(answer);
				}
			}
		} catch (SQLException | JsonParseException e) {
			L.e("getSuccessPollAnswerListener : " + e.toString());
		}
	}
}
