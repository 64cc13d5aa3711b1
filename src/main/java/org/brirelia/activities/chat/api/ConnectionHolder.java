package org.brirelia.activities.chat.api;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.brirelia.UserPreferences;

/**
 * Static holder of the one shared connection and the login used for rooms.
 */
public final class ConnectionHolder {

    private static XMPPConnection connection;
    private static ConnectionConfiguration config;

    protected static String user = UserPreferences.getUserId();
    /**
     * Read once, when the class loads. It is null if no token is stored then, and later token
     * changes are not picked up.
     */
    protected static String password = UserPreferences.getToken() == null
            ? null : UserPreferences.getToken().substring(0, 8);

    private ConnectionHolder() {}

    public static void initConnection(ConnectionConfiguration configuration) {
        config = configuration;
        connection = new XMPPConnection(configuration);
    }

    public static void reinitConnection() {
        connection = new XMPPConnection(config);
    }

    /**
     * If initConnection was never called, config is null here.
     */
    public static XMPPConnection getConnection() {
        if (connection == null) {
            connection = new XMPPConnection(config);
        }
        return connection;
    }

    public static void clearConnection() {
        connection = null;
    }
}
