package org.brirelia.event.user_location.runnable;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.GoogleMap;

import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.brirelia.R;
import org.brirelia.event.user_location.UsersLocationJSONRequest;

/**
 * Runnable which will take user markers from server.
 */
public class UsersLocationRunnable implements Runnable
{
	private Activity mContext;
	private GoogleMap mMap;
	private long mId;
	private RequestQueue mRequestQueue;
	private int mFilterFrom;
	private boolean isFriendOnly;
	private ExecutorService mSingleThreadService;

	/**
	 * Constructor.
	 *
	 * @param requestQueue      RequestQueue to server.
	 * @param context           context of parent activity.
	 * @param map               GoogleMapInstance.
	 * @param id                id for the location request; no request is made for 0.
	 * @param filterFrom        time filter.
	 * @param isFriendOnly      flag about friend or group.
	 * @param singleThreadService   single thread executor servece.
	 */
	public UsersLocationRunnable(RequestQueue requestQueue, Activity context, GoogleMap map, long id, int filterFrom, boolean isFriendOnly, ExecutorService singleThreadService)
	{
		mRequestQueue = requestQueue;
		mContext = context;
		mMap = map;
		mId = id;
		mFilterFrom = filterFrom;
		this.isFriendOnly = isFriendOnly;
		mSingleThreadService = singleThreadService;
	}

	/**
	 * Will create server request JSONRequest and place it to the RequestQueue.
	 */
	@Override
	public void run()
	{
		// An id of 0 means nothing is requested and no callback ever fires, so no progress-dismiss
		// event is posted.
		if (mId != 0)
		{
			UsersLocationJSONRequest locationJSONRequest = new UsersLocationJSONRequest(mId, mFilterFrom, isFriendOnly, getUserLocationSuccessListener(), getErrorListener());
			mRequestQueue.add(locationJSONRequest);
		}
	}

	/**
	 * On success will create ShowUsersLocationRunnable and place it to a single thread executor service.
	 *
	 * @return Response listener for server.
	 */
	private Response.Listener<JSONArray> getUserLocationSuccessListener()
	{
		return new Response.Listener<JSONArray>()
		{
			// The listener runs on Volley's delivery thread, normally the main thread. That is why
			// parsing and avatar loading are handed off to the executor.
			@Override
			public void onResponse(JSONArray jsonRespone)
			{
				/*
				  Create new runnable task to load user location on map.
				 */
				ShowUsersLocationRunnable showUsersLocationRunnable = new ShowUsersLocationRunnable(jsonRespone, mContext, mMap);
				// Responses that arrive after the executor is shut down are dropped silently.
				// Using a single thread keeps marker updates in order and stops them from racing
				// on the shared holders.
				if (!mSingleThreadService.isShutdown())
					mSingleThreadService.execute(showUsersLocationRunnable);
			}
		};
	}

	/**
	 * @return error listener which will log error and show error message on device screen.
	 */
	private Response.ErrorListener getErrorListener()
	{
		return new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.e(getClass().getSimpleName(), error.toString());
				// The same message is shown for every Volley error, including timeouts and parse
				// failures.
				Toast.makeText(mContext, R.string.no_visitors_location_on_server, Toast.LENGTH_SHORT).show();
			}
		};
	}
}
