/*
 * onStart calls requestPermission at most once per fragment, and the flag survives recreation
 * through the saved state. requestPermission either answers at once (no name, already held) or
 * asks the system, whose answer arrives in onRequestPermissionsResult. Both paths end in
 * notifyResult, which looks up the listener only when the answer is ready, so a listener that was
 * recreated meanwhile still gets it. Every missing piece (name, listener) is logged rather than
 * thrown.
 */
package org.brirelia;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

/**
 * Headless fragment that asks for one runtime permission, named by the "PERMISSION NAME"
 * argument, and reports the answer through {@link OnRequestPermissionsListener}.
 * <p>
 * The answer goes to the first of these that implements the listener: the fragment given to
 * {@link #setTargetFragment(Fragment, int)}, the parent fragment, the host activity. A permission
 * that is already held is reported as granted at once, without asking. The fragment does not
 * remove itself; the listener does that when it needs to.
 */
public class PermissionRequestFragment extends Fragment {

    /**
     * Public so callers can add the fragment under this tag and find it again with
     * findFragmentByTag before adding a second one.
     */
    public static final String FRAGMENT_TAG = PermissionRequestFragment.class.getSimpleName();

    private static final String TAG = PermissionRequestFragment.class.getSimpleName();

    /**
     * Argument key the callers put the permission under (with the space).
     */
    private static final String ARG_PERMISSION_NAME = "PERMISSION NAME";

    /**
     * Bundle key under which mRequested is saved and restored.
     */
    private static final String STATE_REQUESTED = "state.permission.requested";

    /**
     * Lets onRequestPermissionsResult tell this request apart from others routed to the fragment.
     */
    private static final int REQUEST_CODE_PERMISSION = 101;

    public interface OnRequestPermissionsListener {

        void permissionGranted();

        void permissionDenied();
    }

    /**
     * Set once the question has been asked (or answered without asking), so a restart or a
     * recreated fragment does not ask again.
     */
    private boolean mRequested;

    /**
     * Not passed to super, so the fragment manager keeps no target; the field is the only record,
     * read in findListener.
     */
    private Fragment mListenerFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Without this restore a recreated fragment would ask again in its first onStart while
            // the earlier dialog's answer may still be on its way.
            mRequested = savedInstanceState.getBoolean(STATE_REQUESTED, false);
        }
    }

    /**
     * Callers add this fragment to their child fragment manager and name themselves as target.
     * The support library refuses a target from another fragment manager when the fragment is
     * added, so the target is kept here only to receive the answer.
     */
    @Override
    public void setTargetFragment(Fragment fragment, int requestCode) {
        mListenerFragment = fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is set before asking, so a second onStart during the system dialog (the
        // activity pauses and resumes around it) does not start another request.
        if (!mRequested) {
            mRequested = true;
            requestPermission();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved together with the rest of the fragment state so onCreate can restore it.
        outState.putBoolean(STATE_REQUESTED, mRequested);
    }

    private void requestPermission() {
        String permission = getPermissionName();
        // A missing argument or an empty name is answered as denied, so the listener still hears
        // back exactly once.
        if (TextUtils.isEmpty(permission)) {
            Log.w(TAG, "No permission name given");
            notifyResult(false);
            return;
        }
        // checkSelfPermission needs a context; onStart runs while attached, so getActivity is not
        // null here.
        if (ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
            notifyResult(true);
        } else {
            // The fragment's own requestPermissions routes the answer back to this fragment's
            // onRequestPermissionsResult rather than only to the activity.
            requestPermissions(new String[]{permission}, REQUEST_CODE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are left to the default handling.
        if (requestCode != REQUEST_CODE_PERMISSION) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty result means the request was interrupted; that counts as denied.
        boolean granted = grantResults != null && grantResults.length > 0;
        // All entries must be granted; with one permission per request this checks the single
        // entry, e.g. [GRANTED] gives true and [DENIED] gives false.
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        notifyResult(granted);
    }

    private String getPermissionName() {
        Bundle args = getArguments();
        // Returns null when there are no arguments or no entry under the key; requestPermission
        // treats that as denied.
        return args != null ? args.getString(ARG_PERMISSION_NAME) : null;
    }

    private void notifyResult(boolean granted) {
        OnRequestPermissionsListener listener = findListener();
        // Without a listener the answer is dropped; only the log shows it.
        if (listener == null) {
            Log.w(TAG, "No listener for the answer to " + getPermissionName());
            return;
        }
        if (granted) {
            listener.permissionGranted();
        } else {
            listener.permissionDenied();
        }
    }

    private OnRequestPermissionsListener findListener() {
        // isAdded excludes a target that has since been removed or destroyed, so the answer then
        // falls through to the parent or the activity.
        if (mListenerFragment instanceof OnRequestPermissionsListener && mListenerFragment.isAdded()) {
            return (OnRequestPermissionsListener) mListenerFragment;
        }
        // A parent that does not implement the interface is skipped, not returned as null.
        Fragment parent = getParentFragment();
        if (parent instanceof OnRequestPermissionsListener) {
            return (OnRequestPermissionsListener) parent;
        }
        Activity activity = getActivity();
        if (activity instanceof OnRequestPermissionsListener) {
            return (OnRequestPermissionsListener) activity;
        }
        return null;
    }
}
