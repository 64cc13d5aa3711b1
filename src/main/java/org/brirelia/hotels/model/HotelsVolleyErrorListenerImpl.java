/*
 * Reports a failed hotels request as a long toast, reached through
 * HotelsVolleyErrorListener.onErrorResponse.
 */
package org.brirelia.hotels.model;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import org.brirelia.R;

/**
 * Shows a failed hotels request to the user as a toast over the given fragment's screen: the
 * server's message, or a general text when there is none. Nothing is shown once the fragment has
 * left its activity.
 */
public class HotelsVolleyErrorListenerImpl extends HotelsVolleyErrorListener {

	private final Fragment fragment;

	public HotelsVolleyErrorListenerImpl(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected void onError(HotelsError error) {
		FragmentActivity activity = fragment.getActivity();
		// A response can arrive after the fragment is detached; without this check getString would
		// have no activity to read from.
		if (activity == null || !fragment.isAdded()) {
			return;
		}
		String text;
		// The server's own text comes first; only without it do the status-based general texts
		// apply.
		if (error.getMessage() != null && error.getMessage().length() > 0) {
			text = error.getMessage();
		} else if (!error.hasResponse()) {
			text = activity.getString(R.string.no_internet_connection);
		} else {
			text = activity.getString(R.string.error);
		}
		Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
	}
}
