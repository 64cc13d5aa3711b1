/*
 * Binds personal chat messages to RecyclerView rows, with one layout for the current user's
 * messages and another for the other party's. Each row looks up its sender's avatar in a map from
 * user id to NewChatUser, which the caller supplies through setChatUserMap. setChatMessage and
 * addMessage keep the list sorted by creation time, oldest first. Tapping an avatar opens the
 * sender's profile. The current user's id is read once, when the adapter is built.
 */
package org.brirelia.activities.chat.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.collect.ComparisonChain;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.chat.entity.NewChatMessage;
import org.brirelia.activities.chat.entity.NewChatUser;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.taxi.view.RoundedImageView;
import org.brirelia.utils.EWLoader;

public class PersonalChatAdapter extends RecyclerView.Adapter<PersonalChatAdapter.ChatMessageHolder> {

    private Context mContext;

    private List<NewChatMessage> mChatMessages;

    /**
     * Starts empty, so avatar URLs stay empty until setChatUserMap supplies users.
     */
    private Map<Long, NewChatUser> mChatUserMap;

    private long mUserId;

    /**
     * View type of the current user's messages. All other messages get RecyclerView's default type
     * 0 and the item_chat_message layout.
     */
    public static final int CHAT_MESSAGE = 0x2;

    /**
     * Orders by crDate, earliest first; equal values compare as 0.
     */
    Comparator byTime = new Comparator<NewChatMessage>() {
        public int compare(NewChatMessage chatMessage, NewChatMessage chatMessage2) {
            return chatMessage.getCrDate() < chatMessage2.getCrDate()
                    ? -1 : chatMessage.getCrDate() > chatMessage2.getCrDate()
                    ? 1 : 0;
        }
    };

    public PersonalChatAdapter(Context context) {
        mContext = context;
        mChatUserMap = new HashMap<>();
        mUserId = Long.valueOf(UserPreferences.getUserId());
    }

    @Override
    public ChatMessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ChatMessageHolder holder;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view;
        switch (viewType) {
            case CHAT_MESSAGE:
                view = inflater.inflate(R.layout.item_my_chat_message, parent, false);
                holder = new ChatMessageHolder(view);
                break;
            default:
                view = inflater.inflate(R.layout.item_chat_message, parent, false);
                holder = new ChatMessageHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ChatMessageHolder holder, int position) {
        NewChatMessage message = mChatMessages.get(position);
        holder.message.setText(message.getText());
        String url = "";
        // Looks up the sender by the message's user id. A missing entry leaves url empty, and it
        // is passed to EWLoader together with the default_avatar resource.
        NewChatUser chatUser = mChatUserMap.get(message.getUserId());
        if (chatUser != null) {
            url = chatUser.getAvatarUrl();
        }
        EWLoader.load(mContext,
                R.drawable.default_avatar, url, holder.userAvatar);
        holder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile of the message's sender.
                String id = String.valueOf(message.getUserId());
                if (id != null) {
                    openUserProfile(id);
                }
            }
        });
        // Shows the time only, in 24-hour form and the user's locale, with no sender name on
        // either side.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", UserPreferences.getLocale());
        // crDate is in seconds and is converted to milliseconds for Date, so 120 becomes 120000
        // ms.
        holder.textTime.setText(sdf.format(message.getCrDate()) != null
                ? sdf.format(new Date(TimeUnit.SECONDS.toMillis(message.getCrDate()))) : "");
    }

    @Override
    public int getItemViewType(int position) {
        // Messages whose user id matches the current user use the CHAT_MESSAGE layout.
        if (mChatMessages.get(position).getUserId() == mUserId) {
            return CHAT_MESSAGE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mChatMessages != null ? mChatMessages.size() : 0;
    }

    /**
     * Sorts the caller's list in place and keeps that same list.
     */
    public void setChatMessage(List<NewChatMessage> chatMessages) {
        this.mChatMessages = chatMessages;
        Collections.sort(mChatMessages, getComparatorDesc());
        notifyDataSetChanged();
    }

    /**
     * Each append re-sorts the full list. Because Collections.sort is stable, messages with the
     * same crDate stay in arrival order.
     */
    public void addMessage(NewChatMessage chatMessage) {
        if (mChatMessages == null) {
            mChatMessages = new ArrayList<>();
        }

        mChatMessages.add(chatMessage);
        Collections.sort(mChatMessages, getComparatorDesc());

        notifyDataSetChanged();
    }

    /**
     * Does not notify the RecyclerView, so rows that are already bound keep their old avatars
     * until they are rebound. Calling it before setChatMessage or addMessage lets the next bind
     * use the new users.
     */
    public void setChatUserMap(Map<Long, NewChatUser> chatUserMap) {
        mChatUserMap = chatUserMap;
    }

    private void openUserProfile(String userId) {
        Intent profileActivity = new Intent(mContext, ProfileFragmentActivity.class);
        profileActivity.putExtra("key_profile_id", userId);
        mContext.startActivity(profileActivity);
    }

    protected class ChatMessageHolder extends RecyclerView.ViewHolder {

        RoundedImageView userAvatar;

        TextView message;

        TextView textTime;

        public ChatMessageHolder(View itemView) {
            super(itemView);

            userAvatar = (RoundedImageView) itemView.findViewById(R.id.user_avatar);
            // Placeholder shown until the avatar loads in onBindViewHolder.
            userAvatar.setImageResource(R.drawable.default_avatar_big);
            message = (TextView) itemView.findViewById(R.id.message);
            Fonts.setFontRobotoLight(message, mContext);
            textTime = (TextView) itemView.findViewById(R.id.time);
        }
    }

    /**
     * Orders by crDate, oldest first, delegating to byTime through a single ComparisonChain step.
     */
    public Comparator<NewChatMessage> getComparatorDesc() {
        return new Comparator<NewChatMessage>() {
            @Override
            public int compare(NewChatMessage obj1, NewChatMessage obj2) {
                return ComparisonChain.start().compare(obj1, obj2, byTime).result();
            }
        };
    }

}
