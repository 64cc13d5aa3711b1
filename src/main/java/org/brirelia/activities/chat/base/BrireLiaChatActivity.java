/*
 * Hosts one chat fragment at a time. onCreate and onNewIntent both pass the intent to showChat,
 * which reads the chat type through getChatType and swaps in the matching fragment, handing it all
 * of the intent's extras.
 */
package org.brirelia.activities.chat.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.io.Serializable;

import org.brirelia.R;
import org.brirelia.activities.BaseActivity;
import org.brirelia.activities.chat.fragment.PrivateChatFragment;
import org.brirelia.activities.chat.fragment.TabChatFragment;
import org.brirelia.activities.chat.fragment.UserListChatFragment;

/**
 * XMPP chat screen. The extra "open_chat_type" (a {@link ChatType}) picks the content: the
 * general chat tabs (the default), a private chat with the user in "open_chat_root" (named by
 * "open_chat_user_name", pictured by "open_chat_user_avatar") or the chat list. Opened from the
 * chat tab group, from a profile and from chat notifications.
 */
public class BrireLiaChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brirelia_chat);
        // After a re-creation the fragment manager restores the shown fragment itself.
        if (savedInstanceState == null) {
            showChat(getIntent());
        }
    }

    /**
     * The screen is started single-top, so a notification for another user reuses it and
     * switches the chat.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the first intent after a switch.
        setIntent(intent);
        showChat(intent);
    }

    private void showChat(Intent intent) {
        // An intent without extras gets a new empty Bundle, so newInstance always receives a
        // bundle.
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        Fragment fragment;
        switch (getChatType(intent)) {
            case PRIVATE_CHAT:
                fragment = PrivateChatFragment.newInstance(extras);
                break;
            case LIST_OF_CHAT:
                fragment = UserListChatFragment.newInstance(extras);
                break;
            case GLOBAL_CHAT:
            default:
                fragment = TabChatFragment.newInstance(extras);
                break;
        }
        // Every call replaces the shown fragment, so a new intent drops the current chat.
        replaceFragment(fragment, false);
    }

    /**
     * The type comes as the enum itself; an int key (see {@link ChatType#getKey()}) is accepted
     * too. Anything else opens the general chat.
     */
    private static ChatType getChatType(Intent intent) {
        // A missing extra gives null, which matches neither check and falls through to the general
        // chat.
        Serializable type = intent.getSerializableExtra(Const.OPEN_CHAT_TYPE);
        if (type instanceof ChatType) {
            return (ChatType) type;
        }
        if (type instanceof Integer) {
            // Callers that only have the numeric key can pass it; how a key maps to a type is up
            // to ChatType.getChatType.
            return ChatType.getChatType((Integer) type);
        }
        return ChatType.GLOBAL_CHAT;
    }
}
