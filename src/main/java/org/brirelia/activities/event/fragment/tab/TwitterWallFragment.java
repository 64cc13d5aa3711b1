/*
 * Shows the wall messages of the open event and lets the user post to it. While the fragment is
 * resumed, mRefreshRunnable polls the server every ten seconds through a TwitterWallMessageTask,
 * and only one task runs at a time. Each answer is posted back to the main thread, merged into
 * mMessages without duplicates, and handed to the adapter. mTimestamp makes every poll after the
 * first ask only for newer messages. The EventBus listener is registered between onStart and
 * onStop, and it resets the list and the timestamp when the open event changes to another id.
 */
package org.brirelia.activities.event.fragment.tab;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.activities.event.EventLoaded;
import org.brirelia.activities.event.EventPosterActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.activities.twitterwall.api.TwitterWallAdapter;
import org.brirelia.activities.twitterwall.api.TwitterWallAllowUser;
import org.brirelia.activities.twitterwall.api.TwitterWallBlockUser;
import org.brirelia.activities.twitterwall.api.TwitterWallMessageTask;
import org.brirelia.activities.twitterwall.api.TwitterWallMessageVO;
import org.brirelia.activities.twitterwall.api.TwitterWallVO;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.EventProxyUtil;
import org.brirelia.utils.L;

/**
 * The twitter wall of the open event: its messages, refreshed every few seconds while shown, and
 * a field to post a message (with the picture set by {@link #setImageUrl(String)}, if any). The
 * event's owner can block and unblock authors from the wall.
 */
public class TwitterWallFragment extends Fragment {

    /**
     * The class's simple name, for callers that add or find this fragment by tag.
     */
    public static final String FRAGMENT_TAG = TwitterWallFragment.class.getSimpleName();

    /**
     * Ten seconds between two polls; mRefreshRunnable posts itself again after each run.
     */
    private static final long REFRESH_INTERVAL_MS = 10000;

    /**
     * Bound to the main looper, so work posted from task or pool threads runs where the views and
     * mMessages may be touched; onPause removes only mRefreshRunnable from it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The one message list, given to the adapter and changed only on the main thread: in
     * onMessagesLoaded, in the block or allow response and in the EventBus callback.
     */
    private final List<TwitterWallMessageVO> mMessages = new ArrayList<>();
    /**
     * Kept as one instance so that the same object is unregistered in onStop that was registered
     * in onStart.
     */
    private final EventBusListener mEventBusListener = new EventBusListener();

    /**
     * Null when no event is open; loadMessages then only updates the views, and sendMessage does
     * nothing.
     */
    private Event mEvent;
    private TwitterWallAdapter mAdapter;
    private ListView mListView;
    private View mProgressView;
    private View mEmptyView;
    private EditText mMessageEditText;
    /**
     * Server time of the last answer; the next request asks only for what came after it.
     */
    private long mTimestamp;
    private String mImageUrl;
    /**
     * The running poll, if any; a new poll or onPause cancels it first.
     */
    private TwitterWallMessageTask mMessageTask;
    /**
     * True from onResume to onPause; it gates the progress view and the reloads after a send or an
     * event change.
     */
    private boolean mIsShown;

    /**
     * The first run is posted by onResume and each run schedules the next, so polling goes on
     * exactly until onPause removes the pending callback.
     */
    private final Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadMessages();
            mHandler.postDelayed(this, REFRESH_INTERVAL_MS);
        }
    };

    public static TwitterWallFragment newInstance() {
        return new TwitterWallFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; afterwards only the EventBus listener replaces it.
        mEvent = EventProxyUtil.getEventProxy().getOpenEvent();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_twitter_wall, container, false);
        // The wall lies over the event screen, so touches must not reach the views under it.
        view.setClickable(true);
        mListView = (ListView) view.findViewById(R.id.list_view);
        mProgressView = view.findViewById(R.id.progressBar);
        mEmptyView = view.findViewById(R.id.emptyView);
        mMessageEditText = (EditText) view.findViewById(R.id.message_edit_text);

        // The adapter receives mMessages itself, so later changes to that list are what it shows.
        mAdapter = new TwitterWallAdapter(getActivity(), mMessages);
        mAdapter.setOnImageClickListener(mOnImageClickListener);
        // Only the event's owner gets the block or unblock handler; other users' rows get no
        // handler for it.
        if (mEvent != null && mEvent.getIsOwner()) {
            mAdapter.setOnBanClickListener(mOnBanClickListener);
        }
        mListView.setAdapter(mAdapter);

        view.findViewById(R.id.send_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        // Sets the progress and empty views from the current list before any answer has come in.
        updateState();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The open event is followed only while the fragment is started.
        EventBus.getDefault().register(mEventBusListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsShown = true;
        // Posted rather than run directly, so the first load starts on the next main loop turn and
        // the polling chain begins from there.
        mHandler.post(mRefreshRunnable);
    }

    @Override
    public void onPause() {
        mIsShown = false;
        mHandler.removeCallbacks(mRefreshRunnable);
        // Cancelling keeps the answer of a poll that was running when the fragment left the screen
        // from being applied.
        if (mMessageTask != null) {
            mMessageTask.cancel();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(mEventBusListener);
        super.onStop();
    }

    /**
     * The picture to send with the next message.
     */
    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    private void loadMessages() {
        if (mEvent == null) {
            updateState();
            return;
        }
        if (mMessageTask != null) {
            mMessageTask.cancel();
        }
        // Captured so that the callback still knows what was asked for if mTimestamp changes while
        // the request runs; 0 means a full load.
        final long requestedTimestamp = mTimestamp;
        mMessageTask = new TwitterWallMessageTask() {
            @Override
            protected void onResult(final TwitterWallVO result) {
                // The task was cancelled by a newer poll or by onPause, so its answer is dropped.
                if (isCancelled()) {
                    return;
                }
                // onResult is not on the main thread, so the merge is posted to mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onMessagesLoaded(result, requestedTimestamp);
                    }
                });
            }

            @Override
            protected void onError(Exception ex) {
                // A failed poll is only logged; the next tick asks again with the same timestamp.
                L.e(ex.toString());
            }
        };
        mMessageTask.setEventId((int) mEvent.getEventId());
        mMessageTask.setTimeStamp(requestedTimestamp);
        mMessageTask.execute();
    }

    private void onMessagesLoaded(TwitterWallVO result, long requestedTimestamp) {
        // The answer can arrive after the fragment is detached or before its view exists, so it is
        // ignored then.
        if (!isAdded() || mAdapter == null) {
            return;
        }
        if (result != null) {
            List<TwitterWallMessageVO> received = result.getTwitterWallMessage();
            // A full load replaces the list. For example, after an event switch mTimestamp is 0,
            // so the old event's messages are cleared before the new ones are added.
            if (requestedTimestamp == 0) {
                mMessages.clear();
            }
            if (received != null) {
                addNewMessages(received);
            }
            // An answer with no timestamp keeps the previous one, so the next poll does not become
            // a full reload.
            if (result.getTimestamp() != 0) {
                mTimestamp = result.getTimestamp();
            }
            // The adapter is given the whole merged list after every answer, even when nothing new
            // arrived.
            mAdapter.addMessages(mMessages);
        }
        updateState();
    }

    /**
     * Adds the messages not shown yet; a message is known by its author, time and text.
     */
    private void addNewMessages(List<TwitterWallMessageVO> received) {
        // The key set is rebuilt from the current list on each call, so repeats inside one answer
        // are dropped too. With A and B shown and an answer of B, C, C, only one C is added.
        Set<String> known = new HashSet<>();
        for (TwitterWallMessageVO message : mMessages) {
            known.add(messageKey(message));
        }
        for (TwitterWallMessageVO message : received) {
            if (known.add(messageKey(message))) {
                mMessages.add(message);
            }
        }
    }

    private static String messageKey(TwitterWallMessageVO message) {
        // Two messages with equal user id, platform, date and text count as the same message; a
        // null field takes part as "null".
        return message.getUser_id() + "|" + message.getPlatform() + "|" + message.getDate() + "|" + message.getComment();
    }

    private void updateState() {
        if (mProgressView == null) {
            return;
        }
        // Progress shows only while the first answer for a shown event is awaited. Once an answer
        // brings a timestamp, an empty list shows the empty view instead.
        boolean isLoading = mEvent != null && mTimestamp == 0 && mMessages.isEmpty() && mIsShown;
        mProgressView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        mEmptyView.setVisibility(!isLoading && mMessages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void sendMessage() {
        // Surrounding spaces are trimmed, so a message of blanks only gets the empty-message
        // toast.
        final String text = mMessageEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(getActivity(), R.string.twitter_wall_empty_message, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mEvent == null) {
            return;
        }
        // The id and the picture are copied before the field and mImageUrl are cleared, so the
        // picture goes out once, with this message only.
        final int eventId = (int) mEvent.getEventId();
        final String imageUrl = mImageUrl;
        mMessageEditText.setText("");
        mImageUrl = null;
        ExecutorServiceUtil.getCachedThreadPoolService().execute(new Runnable() {
            @Override
            public void run() {
                // This blocking call runs on a pool thread; an empty string is sent when there is
                // no picture.
                BaseApplication.poster.sendTwitterWallMsg(eventId, text, imageUrl == null ? "" : imageUrl);
                // Back on the main thread the wall reloads at once, and only while shown.
                // mTimestamp is kept, so the reload asks only for newer messages.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsShown) {
                            loadMessages();
                        }
                    }
                });
            }
        });
    }

    private final View.OnClickListener mOnImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row's tag is expected to hold the picture URL; a null or empty tag opens
            // nothing.
            Object imageUrl = v.getTag();
            if (imageUrl != null && !TextUtils.isEmpty(imageUrl.toString())) {
                Intent intent = new Intent(getActivity(), EventPosterActivity.class);
                intent.putExtra(EventPosterActivity.EVENT_POSTER_TAG, imageUrl.toString());
                startActivity(intent);
            }
        }
    };

    /**
     * Blocks the author of an allowed message and unblocks the author of a blocked one.
     */
    private final View.OnClickListener mOnBanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!(v.getTag() instanceof TwitterWallMessageVO) || mEvent == null) {
                return;
            }
            final TwitterWallMessageVO message = (TwitterWallMessageVO) v.getTag();
            // The server call follows the current state: an allowed author gets a block request,
            // and a blocked author gets an allow request.
            final boolean block = message.is_allowed();
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Every shown message of the same author changes with it.
                    for (TwitterWallMessageVO item : mMessages) {
                        // The author is matched by user id and platform together, and the flag of
                        // all matching rows is set to the result of the request.
                        if (TextUtils.equals(item.getUser_id(), message.getUser_id())
                                && TextUtils.equals(item.getPlatform(), message.getPlatform())) {
                            item.setIs_allowed(!block);
                        }
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failure is shown only while the fragment is still attached, since the
                    // toast needs its activity.
                    if (isAdded()) {
                        Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                    }
                }
            };
            Request request = block
                    ? new TwitterWallBlockUser(mEvent.getEventId(), message.getUser_id(), message.getPlatform(), listener, errorListener)
                    : new TwitterWallAllowUser(mEvent.getEventId(), message.getUser_id(), message.getPlatform(), listener, errorListener);
            // The request goes through the shared Volley queue, and its listeners are called on
            // the main thread.
            RequestQueueUtil.addRequest(getActivity(), request);
        }
    };

    /**
     * Public, with a public onEventMainThread method, because EventBus finds the handler by that
     * name and calls it on the main thread.
     */
    public class EventBusListener {
        /**
         * The event screen has loaded its event again; the wall follows it.
         */
        public void onEventMainThread(EventLoaded loaded) {
            Event event = EventProxyUtil.getEventProxy().getOpenEvent();
            // The wall is reset only when a different event is open. For the same id, or a null
            // event, only the reference is replaced; with null, later polls only update the views.
            if (event != null && (mEvent == null || mEvent.getEventId() != event.getEventId())) {
                mEvent = event;
                // A timestamp of 0 makes the next load a full one, and loadMessages is started
                // here only while the wall is on screen.
                mTimestamp = 0;
                mMessages.clear();
                if (mAdapter != null) {
                    mAdapter.addMessages(mMessages);
                }
                if (mIsShown) {
                    loadMessages();
                }
            } else {
                mEvent = event;
            }
        }
    }
}
