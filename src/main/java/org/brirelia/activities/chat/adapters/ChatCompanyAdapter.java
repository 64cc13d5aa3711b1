/*
 * Binds company chat messages to RecyclerView rows, with one layout for the current user's own
 * messages and another for everyone else's. The current user id is read once in the constructor.
 * It is compared with each message's user id both to pick the view type and to decide whether the
 * sender name follows the time. setChatMessage replaces the list and addMessage appends to it;
 * both sort by creation time before notifying the RecyclerView. Tapping a row's avatar opens the
 * sender's profile.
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
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.chat.entity.ChatCompanyMessage;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.taxi.view.RoundedImageView;
import org.brirelia.utils.EWLoader;

public class ChatCompanyAdapter extends RecyclerView.Adapter<ChatCompanyAdapter.ChatMessageHolder> {

    private Context mContext;

    private List<ChatCompanyMessage> mChatMessages;

    /**
     * Read once at construction; every row compares its message's user id against it.
     */
    private long mUserId;

    /**
     * View type for the current user's messages. All other messages get the default type 0 and the
     * item_chat_message layout.
     */
    public static final int CHAT_MESSAGE = 0x2;

    /**
     * Orders by crDate, earliest first. For example, 300, 100, 200 becomes 100, 200, 300.
     */
    Comparator byTime = new Comparator<ChatCompanyMessage>() {
        public int compare(ChatCompanyMessage chatMessage, ChatCompanyMessage chatMessage2) {
            return chatMessage.getCrDate() < chatMessage2.getCrDate()
                    ? -1 : chatMessage.getCrDate() > chatMessage2.getCrDate()
                    ? 1 : 0;
        }
    };

    public ChatCompanyAdapter(Context context) {
        mContext = context;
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
        ChatCompanyMessage message = mChatMessages.get(position);
        holder.message.setText(message.getText());
        String url = "";
        // The avatar URL comes from the message itself rather than from a separate user lookup.
        ChatCompanyMessage chatUser = mChatMessages.get(position);
        if (chatUser != null) {
            url = chatUser.getAvatar();
        }
        EWLoader.load(mContext,
                R.drawable.default_avatar, url, holder.userAvatar);
        holder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = String.valueOf(message.getId());
                if (id != null) {
                    openUserProfile(id);
                }
            }
        });
        // 24-hour hours and minutes in the user's locale. A new formatter is built on each bind.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", UserPreferences.getLocale());

        // Other people's messages show the time, a space and the sender name, such as "14:05 "
        // followed by the name. Own messages show the time alone.
        if (mChatMessages.get(position).getUserId() != mUserId) {
            // crDate is in seconds and is converted to milliseconds for Date, so 90 becomes 90000
            // ms.
            holder.textTime.setText(sdf.format(message.getCrDate()) != null
                    ? sdf.format(new Date(TimeUnit.SECONDS.toMillis(message.getCrDate()))) + " "
                    + mChatMessages.get(position).getName(): "");
        } else {
            holder.textTime.setText(sdf.format(message.getCrDate()) != null
                    ? sdf.format(new Date(TimeUnit.SECONDS.toMillis(message.getCrDate()))) : "");
        }

        // Opens the sender's profile, passing the message's user id as a string under
        // key_profile_id.
        holder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentProfile = new Intent(mContext, ProfileFragmentActivity.class);
                intentProfile.putExtra("key_profile_id", String.valueOf(message.getUserId()));
                mContext.startActivity(intentProfile);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same id check as onBindViewHolder, so a row's layout and its time text agree.
        if (mChatMessages.get(position).getUserId() == mUserId) {
            return CHAT_MESSAGE;
        }
        // RecyclerView's default type is 0, which falls into the default branch of
        // onCreateViewHolder.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // Zero rows until a list is set or a message is added.
        return mChatMessages != null ? mChatMessages.size() : 0;
    }

    /**
     * Keeps the caller's list and sorts it in place, so the caller's list is reordered too.
     */
    public void setChatMessage(List<ChatCompanyMessage> chatMessages) {
        this.mChatMessages = chatMessages;
        Collections.sort(mChatMessages, getComparatorDesc());
        notifyDataSetChanged();
    }

    /**
     * Creates the list on first use. Each call re-sorts the whole list; because Collections.sort
     * is stable, messages with equal crDate keep their arrival order.
     */
    public void addMessage(ChatCompanyMessage chatMessage) {
        if (mChatMessages == null) {
            mChatMessages = new ArrayList<>();
        }

        mChatMessages.add(chatMessage);
        Collections.sort(mChatMessages, getComparatorDesc());

        notifyDataSetChanged();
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
            // Placeholder until EWLoader loads the avatar in onBindViewHolder.
            userAvatar.setImageResource(R.drawable.default_avatar_big);
            message = (TextView) itemView.findViewById(R.id.message);
            Fonts.setFontRobotoLight(message, mContext);
            textTime = (TextView) itemView.findViewById(R.id.time);
        }
    }

    /**
     * Orders by crDate, oldest first, through a single ComparisonChain step over byTime, which
     * returns byTime's sign unchanged.
     */
    public Comparator<ChatCompanyMessage> getComparatorDesc() {
        return new Comparator<ChatCompanyMessage>() {
            @Override
            public int compare(ChatCompanyMessage obj1, ChatCompanyMessage obj2) {
                return ComparisonChain.start().compare(obj1, obj2, byTime).result();
            }
        };
    }

}
