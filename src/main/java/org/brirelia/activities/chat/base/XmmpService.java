/*
 * Keeps an XMPP connection in the background and turns incoming chat messages into notifications.
 * onCreate connects only when a network is available: initConnection starts a worker thread that
 * logs in through the shared ConnectionHolder, reuses a connection that is already connected and
 * authenticated, and registers a single static listener for chat-type messages. A failed attempt
 * goes to maybeStartReconnect, which reschedules initConnection on the handler with a growing
 * delay. onStart registers a connectivity receiver that only logs changes, and onDestroy
 * unregisters it.
 */
package org.brirelia.activities.chat.base;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.chat.NotificationUtils;
import org.brirelia.activities.chat.api.ConnectionHolder;
import org.brirelia.utils.L;

public class XmmpService extends IntentService {

    /**
     * Static so that a later service instance can detach the listener an earlier one added before
     * adding its own.
     */
    private static PacketListener packetListener;
    private int currentRetryCount = 0;
    Runnable reconnectRunnable = null;
    /**
     * Created while the service is constructed on the main thread, so runnables and toasts posted
     * here run on the main thread.
     */
    Handler reconnectHandler = new Handler();

    IntentFilter mIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    ConnectionDetector mConnectionDetector = new ConnectionDetector();

    public XmmpService() {
        super("Xmpp");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Without an active, available network no attempt is made; within this class only onCreate
        // and the reconnect runnable start a connection.
        if (networkInfo!=null && networkInfo.isAvailable()) {
            initConnection();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        L.d("xmpp server on start");
        // Registered on every start; onDestroy is where it is unregistered.
        registerReceiver(mConnectionDetector, mIntentFilter);
    }

    private void initConnection() {

        // Rebuilt on each attempt; when the handler runs it, it shows a toast and starts a new
        // attempt.
        reconnectRunnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(XmmpService.this, "Reconnecting", Toast.LENGTH_SHORT).show();
                initConnection();
            }
        };

        // Connect and login block on the network, so they run on their own thread instead of the
        // main thread.
        Thread t = new Thread(new Runnable() {

            private XMPPConnection xmppConnection;

            @Override
            public void run() {
                try {
                    final XMPPConnection xmppConnection = ConnectionHolder.getConnection();
                    if (xmppConnection != null &&
                            xmppConnection.isConnected() &&
                            xmppConnection.isAuthenticated()) {
                        this.xmppConnection = xmppConnection;
                    }
                    String login = Const.DEFAULT_LOGIN;
                    String pass = Const.DEFAULT_PASSWORD;
                    if (UserPreferences.getUserId() != null) {
                        login = UserPreferences.getUserId();
                    }
                    if (UserPreferences.getToken() != null) {
                        // The password is the first 8 characters of the token; a token shorter
                        // than 8 characters throws StringIndexOutOfBoundsException, which neither
                        // catch here handles.
                        pass = UserPreferences.getToken().substring(0, 8);
                    }
                    final String chatDomain = BaseApplication.context.getString(R.string.chat_domain);
                    L.e("start connection");
                    try {
                        // Reuses a connected holder connection, so a second call does not open
                        // another one.
                        if (!isConnected()) {
                            // The chat domain is used both as the host and as the XMPP service
                            // name.
                            ConnectionHolder.initConnection(
                                    new ConnectionConfiguration(chatDomain, Const.DEFAULT_XMPP_PORT, chatDomain));
                            ConnectionHolder.getConnection().connect();
                            ConnectionHolder.getConnection().login(login, pass);
                            L.d("connected");
                        } else {
                            L.d("connected not null");
                        }
                    } catch (Exception | ExceptionInInitializerError e) {
                        L.e("connection error: " + e.getMessage());
                        e.printStackTrace();
                        // Schedules a retry but does not return, so the listener setup below still
                        // runs on whatever connection the holder now has.
                        maybeStartReconnect();
                    }
                    L.e("end connection");
                    // If the holder has no connection at this point, the listener calls below
                    // throw NullPointerException.
                    this.xmppConnection = ConnectionHolder.getConnection();

                    // Only messages of type chat reach the listener.
                    PacketFilter filter = new MessageTypeFilter(Message.Type.chat);
                    // Removes the previous listener first so repeated attempts do not register it
                    // twice on the same connection.
                    if (packetListener != null) this.xmppConnection.removePacketListener(packetListener);
                    packetListener = new PacketListener() {
                        @Override
                        public void processPacket(Packet packet) {
                            Message message = (Message) packet;
                            L.d("message: " + message.toXML());
                            // Chat packets without a body are logged but produce no notification.
                            if (message.getBody() != null) {
                                NotificationUtils.sendPersistentNotification(getApplication(), message);
                            }
                        }
                    };
                    this.xmppConnection.addPacketListener(packetListener, filter);

                } catch (ExceptionInInitializerError | NoClassDefFoundError e) {
                    Log.e(XmmpService.class.getSimpleName(), e.toString());
                }
            }
        });
        t.start();
    }

    /**
     * The check runs before the increment, so delays are 5, 10, 15, 20, 25 and 30 seconds for
     * counts 1 to 6, and the seventh failure, with the count at 6, gives up.
     */
    private void maybeStartReconnect() {
        if (currentRetryCount > 5) {
            L.d("maybeStartReconnect ran out of retrys");
            // Posted to the handler because this runs on the worker thread, where a toast cannot
            // be shown directly.
            reconnectHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(XmmpService.this, "Failed to connect.", Toast.LENGTH_SHORT).show();
                }
            });
            // Calls onDestroy directly, which unregisters the receiver and runs the superclass
            // teardown without going through the system.
            onDestroy();
        } else {
            currentRetryCount++;

            int timeout = (currentRetryCount * 5000);
            L.d("maybeStartReconnect scheduling retry in " + timeout);

            // Posts the runnable built by the most recent initConnection call.
            reconnectHandler.postDelayed(reconnectRunnable, timeout);
        }
    }

    /** Remove any pending reconnects, close any open connection **/
    private void clearConnection() {
        if (reconnectRunnable != null)
            reconnectHandler.removeCallbacks(reconnectRunnable);

        if (ConnectionHolder.getConnection() != null) {
            if (packetListener != null) ConnectionHolder.getConnection().removePacketListener(packetListener);
            // Disconnects only when connected and authenticated; the holder is cleared either way.
            if (isConnected()) ConnectionHolder.getConnection().disconnect();
        }

        ConnectionHolder.clearConnection();
        packetListener = null;
    }

    private boolean isConnected () {
        // Needs all three: a connection in the holder, a live link and a finished login.
        return ConnectionHolder.getConnection() != null &&
                ConnectionHolder.getConnection().isConnected() &&
                ConnectionHolder.getConnection().isAuthenticated();
    }

    @Override
    public void onDestroy() {
        // The receiver field is never null, so this always unregisters; unregistering a receiver
        // that onStart never registered, or unregistering twice, throws IllegalArgumentException.
        if (mConnectionDetector != null) unregisterReceiver(mConnectionDetector);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    protected class ConnectionDetector extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is only logged; no reconnect is triggered from here.
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,false);
            L.d("noConnectivity: "+noConnectivity);
        }
    }

    /**
     * Matches this class's name against every running service that ActivityManager reports.
     */
    public static boolean isRunning(Context ctx) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (XmmpService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
