/*
 * Holds the chat server address with its port and the type code for taxi chats.
 */
package org.brirelia.taxi.utility.contract;

public class ChatContract {

    public final static String CHAT_URL = "http://chat.example:1992/";
    public static final int TAXI_CHAT = 1;
}
