/*
 * Extends the chat base fragment with the chat list layout but binds nothing in it: initView and
 * both message callbacks are empty, so incoming messages are dropped here. Its only work of its
 * own is sending an open-screen event to Google Analytics when the view is created.
 */
package org.brirelia.activities.chat.fragment;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.brirelia.R;
import org.brirelia.activities.chat.base.ChatBaseFragment;
import org.brirelia.activities.chat.db.Message;

public class UserListChatFragment extends ChatBaseFragment {

    public static UserListChatFragment newInstance() {
        UserListChatFragment ulcf = new UserListChatFragment();
        return ulcf;
    }

    /**
     * The bundle is not used; no arguments are set on the new instance.
     */
    public static UserListChatFragment newInstance(Bundle bundle) {
        UserListChatFragment ulcf = new UserListChatFragment();
        return ulcf;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // GA
        String id = getResources().getString(R.string.ga_trackingId);
        // A new tracker is made from the ga_trackingId string each time the view is created, and
        // one event is sent on it.
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(id);
        tracker.setScreenName("UserListChatFragment");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("open_screen")
                .setLabel("User List Chat Fragment")
                .build());
    }


    @Override
    protected int getContentView() {
        return R.layout.fragment_chat_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }


    @Override
    public void updateMessagesList(Message message) {

    }

    @Override
    public void updatePrivateMessagesList(Message message) {

    }
}
