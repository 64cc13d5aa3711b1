/*
 * Declares the steps every socket chat implements: create the socket, join a chat type, send text,
 * then disconnect; that order is a convention and is not enforced here.
 */
package org.brirelia.taxi.chat;

import org.json.JSONException;

import java.net.URISyntaxException;

/**
 * Base of the socket chats: a chat opens its socket, joins (or creates) its room on the server,
 * sends text messages and disconnects.
 */
public abstract class AbstractChat {

    /**
     * Opens the socket to chatHostUrl, registers the event handlers and connects.
     */
    protected abstract void createSocket(String chatHostUrl) throws URISyntaxException;

    /**
     * Asks the server for the chat of the given type, which joins this socket to it.
     */
    protected abstract void connectOrCreateChat(int chatType);

    /**
     * Declares JSONException so an implementation that wraps the text in JSON can pass that error
     * up.
     */
    public abstract void sendMessage(String message) throws JSONException;

    public abstract void chatDisconnect();
}
