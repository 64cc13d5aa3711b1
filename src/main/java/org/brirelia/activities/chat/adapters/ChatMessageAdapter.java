/*
 * Supplies chat messages to a ListView, using the chat_message_right layout for the current user's
 * messages and chat_message_left for others. Messages are stored as Message objects, and add and
 * addAll convert ChatMessage entries into them. getView reuses recycled rows through a Holder
 * cached in the view's tag, then fills the text and avatar in populateItem.
 */
package org.brirelia.activities.chat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.chat.db.Message;
import org.brirelia.taxi.chat.entity.ChatMessage;
import org.brirelia.taxi.chat.entity.ChatUser;
import org.brirelia.utils.EWLoader;

public class ChatMessageAdapter extends BaseAdapter {

    private static final int MY_MESSAGE = 0;
    private static final int USER_MESSAGE = 1;

    private List<Message> messageList;
    private LayoutInflater inflater;

    /**
     * Keeps the given list itself, so the caller and add, addAll and clear all work on the same
     * list.
     */
    public ChatMessageAdapter(List<Message> messages, Context context){
        messageList = messages;
        inflater = LayoutInflater.from(context);
    }

    /**
     * For the taxi ride chat: starts empty and is filled through add, addAll and clear.
     */
    public ChatMessageAdapter(Context context) {
        this(new ArrayList<Message>(), context);
    }

    /**
     * With no user, the sender id and name become empty strings and the avatar becomes null. None
     * of add, addAll or clear calls notifyDataSetChanged, so callers must call it afterwards.
     */
    public void add(ChatMessage chatMessage) {
        ChatUser user = chatMessage.getUser();
        // The sender id becomes jidFrom, so isMyMessage picks the side of the row.
        messageList.add(new Message(user != null ? String.valueOf(user.getId()) : "", null, 0,
                user != null ? user.getAvatar() : null,
                user != null ? user.getFirstName() + " " + user.getLastName() : "", chatMessage.getMessage()));
    }

    public void addAll(Collection<ChatMessage> chatMessages) {
        for (ChatMessage chatMessage : chatMessages) {
            add(chatMessage);
        }
    }

    public void clear() {
        messageList.clear();
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public Message getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returned values must stay within 0 to getViewTypeCount() minus 1, which MY_MESSAGE (0) and
     * USER_MESSAGE (1) satisfy.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).isMyMessage() ? MY_MESSAGE : USER_MESSAGE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holer;
        // ListView passes back a recycled view only for the same view type, so the tagged Holder
        // matches its layout.
        if (convertView == null){
            if (getItemViewType(position) == MY_MESSAGE){
                convertView = inflater.inflate(R.layout.chat_message_right, null);
            } else {
                convertView = inflater.inflate(R.layout.chat_message_left, null);
            }
            holer = new Holder();
            holer.avatarView = (ImageView) convertView.findViewById(R.id.imageView1);
            holer.messageView = (TextView) convertView.findViewById(R.id.textViewEventName);
            convertView.setTag(holer);
        } else {
            holer = (Holder) convertView.getTag();
        }
        populateItem(holer, position);

        return convertView;
    }

    private void populateItem(Holder holder, int position) {
        holder.messageView.setText(messageList.get(position).getMessage());
        String avatarUrl = messageList.get(position).getAvatarUrl();
        // A null or empty URL falls back to the default image. Setting that image explicitly also
        // clears an avatar left behind by a recycled row.
        if(avatarUrl != null && avatarUrl.length() > 0){
            EWLoader.load(inflater.getContext(), avatarUrl, holder.avatarView);
        }
        else
        {
            holder.avatarView.setImageResource(R.drawable.default_avatar);
        }
    }

    class Holder{
        TextView messageView;
        ImageView avatarView;
    }
}
