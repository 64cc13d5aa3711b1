/*
 * Static XMPP helpers that act on the shared ConnectionHolder connection. They start a login task,
 * log delay data, read an event id out of raw XML, and send subscription presences and roster
 * removals. They also split JIDs at "@" and "/" and fetch offline messages.
 */
package org.brirelia.activities.chat.api;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.brirelia.utils.L;
import org.xml.sax.SAXException;

public final class Utils {

    /**
     * Starts a ConnectionXMPPTask whose result is only logged; errors are printed after the task's
     * own onError runs.
     */
    public static void initXMPPConnection() {
        ConnectionXMPPTask cxt = new ConnectionXMPPTask() {
            @Override
            protected void onResult(Boolean result) {
                L.d("user connected to xmpp server");
            }

            @Override
            protected void onError(Exception ex) {
                super.onError(ex);
                ex.printStackTrace();
            }
        };
        cxt.execute();
    }

    /**
     * Logs whether the packet carries delay information in the legacy
     * "jabber:x:delay" or the "urn:xmpp:delay" namespace.
     *
     * @param packet The Smack packet
     */
    public static void processPacket(Packet packet) {
        DelayInformation delay = (DelayInformation) packet.getExtension("x", "jabber:x:delay");
        if (delay != null) {
            L.d("delay != null");
        }
        DelayInformation urnDelay = (DelayInformation) packet.getExtension("x", "urn:xmpp:delay");
        L.d((urnDelay == null) + " delay == null");
    }

    /**
     * Written by the SAX callback in getMessageId and returned from there.
     */
    private static String messageId;

    /**
     * Parses an x element in the jabber:x:event namespace and returns the text of its id child,
     * taken from messageId; a SAXException is printed and the field's value is still returned.
     */
    public static String getMessageId(String xml) {
        RootElement root = new RootElement("jabber:x:event", "x");
        Element id = root.getChild("jabber:x:event", "id");
        id.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                messageId = body;
            }
        });

        try {
            Xml.parse(xml, root.getContentHandler());
        } catch (SAXException e) {
            e.printStackTrace();
        }

        return messageId;
    }

    /**
     * Sends a subscribed presence to the user, accepting their request to see this account's
     * presence.
     */
    public static void authorizeContact(String user) {
        Presence.Type type = Presence.Type.subscribed;
        Packet response = new Presence(type);

        response.setTo(user);
        ConnectionHolder.getConnection().sendPacket(response);
    }

    /**
     * Sends a subscribe presence, asking to see the user's presence.
     */
    public static void requestAuthorization(String user)
    {
        Presence.Type type = Presence.Type.subscribe;
        Packet response = new Presence(type);

        response.setTo(user);
        ConnectionHolder.getConnection().sendPacket(response);
    }

    /**
     * Works in two steps: an unsubscribed presence stops the user seeing this account's presence,
     * then a roster set with a remove item takes them off the roster.
     */
    public static void removeContact(String user)
    {
        Presence.Type type = Presence.Type.unsubscribed;
        Packet response = new Presence(type);

        response.setTo(user);
        ConnectionHolder.getConnection().sendPacket(response);

        RosterPacket rpacket = new RosterPacket();

        // The name is empty, since a remove item only needs the JID.
        RosterPacket.Item rpacketitem = new RosterPacket.Item(user, "");
        rpacketitem.setItemType(RosterPacket.ItemType.remove);

        rpacket.addRosterItem(rpacketitem);
        rpacket.setType(IQ.Type.SET);
        rpacket.setFrom(ConnectionHolder.getConnection().getUser());
        ConnectionHolder.getConnection().sendPacket(rpacket);
    }

    /**
     * Remove any resource that may exist in the jid
     */
    public static String getBareJID(String jid)
    {
        // Cuts at the first slash: "a@b/c" gives "a@b", and a JID without a slash is returned as
        // it is.
        int idx = jid.indexOf("/");
        if(idx != -1)
            return jid.substring(0, idx);
        return jid;
    }

    /**
     * Obtain the domain of a xmpp jabber id
     */
    public static String getDomainFromJID(String jid) {
        // The resource is dropped first, so "a@b/c" gives "b"; without "@" the result is null.
        String tmpStr = getBareJID(jid);
        int idx = tmpStr.indexOf('@');
        if (idx != -1)
            return tmpStr.substring(idx + 1);
        return null;
    }
    /**
     * Obtain the node of a xmpp jabber id
     */
    public static String getNodeFromJID(String jid) {
        // The resource is not stripped first, but the cut at "@" drops it: "a@b/c" gives "a".
        // Without "@" the whole string comes back, resource included.
        int idx = jid.indexOf('@');
        if (idx != -1)
            return jid.substring(0, idx);
        return jid;
    }

    /**
     * Obtain the resource of a xmpp jabber id
     */
    public static String getResourceFromJID(String jid)
    {
        // Takes everything after the first slash, so "a@b/c/d" gives "c/d"; without a slash the
        // whole JID is returned, not an empty string.
        int idx = jid.indexOf("/");
        if(idx != -1)
            return jid.substring(idx + 1);
        return jid;
    }

    public static void getOfflineMessage(XMPPConnection xmppConnection) {
        // Called for its effect of creating the connection's service discovery manager; the
        // returned value is not kept.
        ServiceDiscoveryManager.getInstanceFor(xmppConnection);
        L.d("offline");
        OfflineMessageManager offlineManager = new OfflineMessageManager(xmppConnection);
        L.e("(offlineManager == null): " + (offlineManager == null));
        // Any exception from the fetch is printed and not rethrown.
        try {
            offlineManager.getMessages();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
