/*
 * One Message is handed over per call, and the callback that fires tells the receiver which of its
 * two lists the message joins.
 */
package org.brirelia.activities.chat.interfaces;

import org.brirelia.activities.chat.db.Message;

/**
 * Receiver of the messages ConnectionHelper gets from the XMPP server: room messages and private
 * messages arrive through separate callbacks, possibly on the connection's thread.
 */
public interface ChatCallbackInterface {

    void updateMessagesList(Message message);

    void updatePrivateMessagesList(Message message);
}
