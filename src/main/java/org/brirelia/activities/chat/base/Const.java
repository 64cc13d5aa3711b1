/*
 * Holds shared chat constants: the history size, intent extra keys for opening chats and
 * notifications, fallback login values and the XMPP port.
 */
package org.brirelia.activities.chat.base;

public class Const {
    public static final int HISTORY_MESSAGES_COUNT = 100;

    public static final String OPEN_CHAT_ROOM = "open_chat_root";
    public static final String OPEN_PRIVATE_CHAT = "open_private_chat";

    public static final String DEFAULT_LOGIN = "Default";
    public static final String DEFAULT_PASSWORD = "Default";
    /**
     * The standard XMPP client port, used when XmmpService builds its connection configuration.
     */
    public static final int DEFAULT_XMPP_PORT = 5222;

    public static final String OPEN_CHAT_TYPE = "open_chat_type";
    public static final String USER_AVATAR_URL = "open_chat_user_avatar";
    public static final String USER_NAME = "open_chat_user_name";
    public static final String OPEN_NOTIFICATION = "open_notification";
}
