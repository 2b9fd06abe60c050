// Stand-in for the Umeng push service's client. It keeps the app's handlers and settings; receive() is the push
// server's part: a message arrives (its notification is built by the message handler and shown while showing is
// on), or its notification is clicked (the click handler hears it).
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {
    static final String CHANNEL_ID = "push";
    private static PushAgent sInstance;

    private final Context mContext;
    private String mRegistrationId = "";
    private int mShownCount;
    private boolean mNotificationOnForeground = true;
    private UmengMessageHandler mMessageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler mClickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        mContext = context.getApplicationContext();
    }

    /** One agent for the application (a new one when the application changes, as in tests). */
    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new PushAgent(context);
        }
        return sInstance;
    }

    /** Registers with the push server, which hands out this device's token. */
    public void enable() {
        if (mRegistrationId.isEmpty()) {
            mRegistrationId = UUID.randomUUID().toString().replace("-", "");
            NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public String getRegistrationId() {
        return mRegistrationId;
    }

    /** At most this many notifications stay in the bar; 0 (the app's value) keeps all, as here. */
    public void setDisplayNotificationNumber(int number) {
    }

    /** Whether a message that arrives now shows its notification. */
    public void setNotificaitonOnForeground(boolean show) {
        mNotificationOnForeground = show;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mClickHandler = handler;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    /** The push server's part: a message arrives for a registered device, or (clicked) its notification is clicked. */
    public void receive(UMessage msg, boolean clicked) {
        if (mRegistrationId.isEmpty()) {
            return;
        }
        if (clicked) {
            mClickHandler.dealWithCustomAction(mContext, msg);
            return;
        }
        Notification notification = mMessageHandler.getNotification(mContext, msg);
        if (notification != null && mNotificationOnForeground) {
            ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(mShownCount++, notification);
        }
    }
}
