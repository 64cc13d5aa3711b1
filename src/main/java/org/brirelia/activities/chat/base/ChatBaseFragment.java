/*
 * Provides a base fragment for chat screens: subclasses supply a layout resource and set up their
 * views, while this class inflates the layout and holds the shared connection helper. The helper
 * is fetched in onCreate, so the join and send methods depend on onCreate having run. Joining a
 * chat first leaves the general and room chats, then joins the requested one. Fragments found by
 * tag can be removed or hidden through the fragment manager.
 */
package org.brirelia.activities.chat.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.brirelia.activities.chat.api.ConnectionHelper;
import org.brirelia.activities.chat.interfaces.ChatCallbackInterface;

public abstract class ChatBaseFragment extends Fragment implements ChatCallbackInterface {

    protected ConnectionHelper connectionHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Until this runs the field is null, and the join and send methods would throw
        // NullPointerException.
        connectionHelper = ConnectionHelper.getInstance();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView has inflated getContentView(), so subclasses can reach their
        // views through getView() here.
        initView(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getContentView(), container, false);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Does nothing when there is no fragment manager or no fragment with this tag; commit only
     * schedules the removal, so the fragment can still be found by tag until it runs.
     */
    protected void removeFragment (final String TAG) {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            Fragment hideFragment = fm.findFragmentByTag(TAG);
            if (hideFragment != null) {
                FragmentTransaction tr = fm.beginTransaction();
                tr.remove(hideFragment);
                tr.commit();
            }
        }
    }

    /**
     * Same lookup as removeFragment, but the fragment stays added and only its view is hidden.
     */
    protected void hideFragment (final String TAG) {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            Fragment hideFragment = fm.findFragmentByTag(TAG);
            if (hideFragment != null) {
                FragmentTransaction tr = fm.beginTransaction();
                tr.hide(hideFragment);
                tr.commit();
            }
        }
    }

    protected abstract int getContentView();

    protected abstract void initView(Bundle savedInstanceState);

    /**
     * Leaves the general chat too, so an already joined general chat is left and then rejoined.
     */
    public void joinToGeneralChat () {
        connectionHelper.leaveFromGeneralChat();
        connectionHelper.leaveFromRoomChat();
        connectionHelper.joinToGeneralChat();
    }

    public void joinToUserChar(final String userId) {
        connectionHelper.leaveFromGeneralChat();
        connectionHelper.leaveFromRoomChat();
        connectionHelper.joinToPrivateChat(userId);
    }

    /**
     * receiverId only selects a branch; both branches pass just the message and return the
     * helper's result.
     */
    public boolean sendMessage(String message, String receiverId) {
        if (receiverId != null) {
            return connectionHelper.sendMessage(message);
        } else {
            return connectionHelper.sendMessage(message);
        }
    }
}
