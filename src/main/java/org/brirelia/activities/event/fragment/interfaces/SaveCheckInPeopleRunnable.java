/*
 * Parses a JSON array of check-in people, passes the parsed list to an optional listener, and then
 * queues a SaveEventUserRunnable on the shared cached thread pool to store that list against the
 * event. The Context is held weakly, so the save step is skipped if the Context has been collected
 * by the time this runs.
 */
package org.brirelia.activities.event.fragment.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.utils.GsonUtils;

public class SaveCheckInPeopleRunnable implements Runnable {

	private JSONArray mResponse;
	private WeakReference<Context> mContextWeakReference;
	private Event mEvent;
	private ShowEventUsersListener mEventUsersListener;

	public SaveCheckInPeopleRunnable(Event event, JSONArray response, Context context, ShowEventUsersListener showEventUsersListener) {
		mResponse = response;
		mContextWeakReference = new WeakReference<Context>(context);
		mEvent = event;
		mEventUsersListener = showEventUsersListener;
	}

	public void run() {
		Type listType = new TypeToken<List<CheckInPeopleResponse>>() {}.getType();
		List<CheckInPeopleResponse> result = GsonUtils.getGson().fromJson(mResponse.toString(), listType);
		// The listener is called on whichever thread runs this runnable, before the database save
		// has even been queued.
		if (mEventUsersListener != null)
			mEventUsersListener.showEventUsers(result);
		if (mContextWeakReference.get() != null)
			ExecutorServiceUtil.getCachedThreadPoolService().execute(new SaveEventUserRunnable(mEvent, result, mContextWeakReference.get()));
	}
}
