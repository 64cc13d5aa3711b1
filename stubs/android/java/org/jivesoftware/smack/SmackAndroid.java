/*
 * Stand-in for aSmack's SmackAndroid, which the served smack 3.2.1 does not have: prepares smack
 * for use in the app.
 */
package org.jivesoftware.smack;

import android.content.Context;

/**
 * Smack 3.2.1 as served needs little here: the chat service gives the XMPP host and port itself
 * (ConnectionConfiguration(host, port, service)); ChatManager gives the domain alone, whose DNS SRV
 * lookup (DNSUtil, which uses javax.naming) the tests point at this machine (pom: standin.dns),
 * and the XML parser (MXParser) ships inside the smack jar. What init does is read smack's
 * configuration (META-INF/smack-config.xml: reply timeout, keep-alive, the extension managers to
 * start) once, at application start, instead of on the first connection, which happens on the
 * XMPP service's worker thread.
 */
public final class SmackAndroid {

    private static SmackAndroid instance;

    private SmackAndroid() {
    }

    /** Safe to call more than once; later calls return the same instance. */
    public static synchronized SmackAndroid init(Context context) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        if (instance == null) {
            // Loading SmackConfiguration reads smack-config.xml and starts its startup classes.
            SmackConfiguration.getVersion();
            instance = new SmackAndroid();
        }
        return instance;
    }
}
