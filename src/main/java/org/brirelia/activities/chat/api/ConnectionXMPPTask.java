/*
 * Connects and logs in to the XMPP server when the shared connection is missing, disconnected or
 * not authenticated, then reports through onResult. The result is true if the connection was
 * already ready or if connect and login succeed, and false if they throw one of the three caught
 * exceptions.
 */
package org.brirelia.activities.chat.api;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.model.Task;

public abstract class ConnectionXMPPTask extends Task<Boolean> {

    @Override
    public void run() {
        XMPPConnection xmppConnection = ConnectionHolder.getConnection();
        if (xmppConnection == null || !xmppConnection.isConnected() || !xmppConnection.isAuthenticated()) {
            // Without a stored user id or token, the literal "Default" is used for that
            // credential.
            String login = "Default";
            String pass = "Default";
            if (UserPreferences.getUserId() != null) {
                login = UserPreferences.getUserId();
            }
            if (UserPreferences.getToken() != null) {
                // The password is the first eight characters of the token, the same value
                // ConnectionHolder keeps.
                pass = UserPreferences.getToken().substring(0, 8);
            }
            String chatDomain = BaseApplication.context.getString(R.string.chat_domain);

            // Replaces ConnectionHolder's connection with a new one for the chat domain on port
            // 5222, the standard XMPP client port.
            ConnectionHolder.initConnection(new ConnectionConfiguration(chatDomain, 5222, chatDomain));
            try {
                ConnectionHolder.getConnection().connect();
                ConnectionHolder.getConnection().login(login, pass);
                onResult(true);
            } catch (XMPPException e) {
                e.printStackTrace();
                onResult(false);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                onResult(false);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                onResult(false);
            }
        } else {
            onResult(true);
        }
    }
}
