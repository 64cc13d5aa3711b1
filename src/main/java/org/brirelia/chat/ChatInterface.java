/*
 * Receives messages from ChatManager for the group or private chat lists.
 */
package org.brirelia.chat;

import org.brirelia.activities.chat.db.Message;

public interface ChatInterface {
    public void updateMessagesList(Message msg);

    void updatePrivateMessagesList(Message msg);
}
