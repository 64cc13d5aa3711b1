/*
 * Passes a batch of messages as one object; a holder never set still returns an empty, non-null
 * list.
 */
package org.brirelia.taxi.chat;

import java.util.ArrayList;
import java.util.Collection;

import org.brirelia.taxi.chat.entity.ChatMessage;

/**
 * EventBus payload carrying the messages of a chat as the server sent them.
 */
public class MessageHolder {

    private Collection<ChatMessage> chatMessages = new ArrayList<>();

    public Collection<ChatMessage> getChatMessages() {
        return chatMessages;
    }

    public void setChatMessages(Collection<ChatMessage> chatMessages) {
        // Keeps the given collection itself, so a null here makes the getter return null.
        this.chatMessages = chatMessages;
    }
}
