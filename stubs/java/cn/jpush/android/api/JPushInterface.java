// Stand-in for the JPush Android SDK: keeps the tags and alias the app sets in static state and, while
// an alias is set, holds a connection to the push server (system property jpush.server, "host:port"),
// sending {"cmd":"handshake","alias"} and turning each {"cmd":"push","messageId","content"} line, whose
// content is {"notification":{title,alert,extras}} or {"message":{msg_content,content_type,extras}},
// into JPush's broadcasts to the app's receiver (a notification is also shown; tapping it broadcasts
// NOTIFICATION_OPENED).
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String TAG = "JPushInterface";
    private static boolean debug;
    /** The application context given to init, null before it. */
    public static volatile Context appContext;
    /** The push tags and alias last set; a test may read them. */
    public static volatile Set<String> tags = new LinkedHashSet<String>();
    public static volatile String alias;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    /**
     * Unlike the JPush SDK, which registers the device and broadcasts ACTION_REGISTRATION_ID with
     * the id it gets, init here only keeps the context and closes any open connection.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        connect(null);
        if (debug) Log.d(TAG, "init " + appContext.getPackageName());
    }

    /**
     * Tags stay in this static set only; unlike the SDK, nothing is sent to a server and no tag
     * result callback follows.
     */
    public static void setTags(Context context, int sequence, Set<String> newTags) {
        tags = new LinkedHashSet<String>(newTags);
        if (debug) Log.d(TAG, "setTags #" + sequence + " " + tags);
    }

    /**
     * Unlike the SDK, the alias is registered with no push service and no alias result is
     * reported; it only picks the connection this stub opens.
     */
    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
        connect(newAlias);
        if (debug) Log.d(TAG, "setAlias #" + sequence + " " + alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
        connect(null);
        if (debug) Log.d(TAG, "deleteAlias #" + sequence);
    }

    private static volatile Thread connection;
    private static volatile Socket socket;
    private static int notificationId;

    /** Drops the current connection and, for an alias, opens a new one that retries every 2 s. */
    private static synchronized void connect(final String forAlias) {
        connection = null;
        try {
            if (socket != null) socket.close();
        } catch (Exception ignored) {
        }
        if (forAlias == null) return;
        Thread t = new Thread("jpush") {
            @Override
            public void run() {
                while (connection == this) {
                    try (Socket s = new Socket()) {
                        String[] server = System.getProperty("jpush.server", "push.example:3000").split(":");
                        s.connect(new InetSocketAddress(server[0], Integer.parseInt(server[1])), 5000);
                        socket = s;
                        if (connection != this) return;
                        OutputStream out = s.getOutputStream();
                        out.write((new JSONObject().put("cmd", "handshake").put("alias", forAlias) + "\n").getBytes(StandardCharsets.UTF_8));
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                        for (String line; (line = in.readLine()) != null && connection == this; ) {
                            JSONObject m = new JSONObject(line);
                            if (!"push".equals(m.optString("cmd"))) continue;
                            deliver(new JSONObject(m.getString("content")));
                            out.write(("{\"cmd\":\"ack\",\"messageId\":" + m.optInt("messageId") + "}\n").getBytes(StandardCharsets.UTF_8));
                        }
                    } catch (Exception e) {
                        if (debug) Log.d(TAG, "connection: " + e);
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        t.setDaemon(true);
        connection = t;
        t.start();
    }

    private static void deliver(JSONObject push) throws Exception {
        Context context = appContext;
        Bundle extras = new Bundle();
        JSONObject notification = push.optJSONObject("notification");
        JSONObject message = notification != null ? notification : push.getJSONObject("message");
        extras.putString(EXTRA_EXTRA, message.has("extras") ? message.getJSONObject("extras").toString() : "{}");
        if (notification == null) {
            extras.putString(EXTRA_MESSAGE, message.optString("msg_content"));
            extras.putString(EXTRA_CONTENT_TYPE, message.optString("content_type"));
            context.sendBroadcast(intent(context, ACTION_MESSAGE_RECEIVED, extras));
            return;
        }
        int id = ++notificationId;
        extras.putInt(EXTRA_NOTIFICATION_ID, id);
        extras.putString(EXTRA_NOTIFICATION_TITLE, notification.optString("title"));
        extras.putString(EXTRA_ALERT, notification.optString("alert"));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("jpush", "JPush", NotificationManager.IMPORTANCE_DEFAULT));
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
        manager.notify(id, new Notification.Builder(context, "jpush").setSmallIcon(icon).setAutoCancel(true)
                .setContentTitle(notification.optString("title")).setContentText(notification.optString("alert"))
                .setContentIntent(PendingIntent.getBroadcast(context, id, intent(context, ACTION_NOTIFICATION_OPENED, extras),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).build());
        context.sendBroadcast(intent(context, ACTION_NOTIFICATION_RECEIVED, extras));
    }

    private static Intent intent(Context context, String action, Bundle extras) {
        return new Intent(action).addCategory(context.getPackageName()).setPackage(context.getPackageName()).putExtras(extras);
    }
}
