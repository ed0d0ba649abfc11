/*
 * Posts text notifications through the system NotificationManager and cancels them later, either
 * unconditionally or only when a given type was posted. A lazily created singleton holds the
 * notification service and a list of type tags. Every notification uses the same id, so each new
 * one replaces the one shown, while the tag list keeps growing until a matching cancel clears it.
 */
package com.tencent.tmgp.zpoww.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.tencent.tmgp.zpoww.R;
import com.tencent.tmgp.zpoww.common.info.NullInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class AlarmManager {

    public final static int NOTI_MAX_LENGTH = 45;
    /**
     * Android vibration patterns alternate off and on durations in milliseconds: this one starts
     * at once, buzzes for 130, pauses for 130, then buzzes for 210.
     */
    private final static long[] VIBRATE_PATTERN_DEFAULT = {0, 130, 130, 210};
    private final static long[] VIBRATE_PATTERN_NONE = {0, 0};

    public final static int NOTI_ID                     = 1;

    private Context             context;
    private NotificationManager notificationManager;
    private static AlarmManager notiManager_instance = null;
    private ArrayList<String>   tagList;

    /**
     * The first call's context is kept; later calls return that instance and ignore their
     * argument.
     */
    public static AlarmManager getInstance(Context context) {
        if (notiManager_instance == null)
                notiManager_instance = new AlarmManager(context);
        return notiManager_instance;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public AlarmManager(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        tagList = new ArrayList<String>();
    }

    public void sendTextNotification(Context context, String msg, String type, Intent intent) {
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.noti_large_icon);
        String ticker = msg;
        String contentTitle = context.getResources().getString(R.string.app_name);
        String contentText = msg;
        // FLAG_CANCEL_CURRENT with request code 0 cancels any earlier matching pending intent, so
        // tapping the notification delivers the latest intent's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Only the ticker is shortened. For a 50-character message it keeps the first 43
        // characters and appends three dots, 46 in all, while the content text stays complete.
        if (ticker.length() >= NOTI_MAX_LENGTH) {
            ticker = ticker.subSequence(0, NOTI_MAX_LENGTH - 2).toString() + "...";
        }


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.noti_small_icon)
                .setLargeIcon(largeIcon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        // Both flags are true here, so the last branch applies: lights and sound defaults with the
        // default vibration pattern.
        builder = setDefaults(builder, true, true);

        notificationManager.notify(NOTI_ID, builder.getNotification());
        tagList.add(type);
    }

    private static NotificationCompat.Builder setDefaults(NotificationCompat.Builder builder, boolean isVibrate, boolean isSound) {
        NotificationCompat.Builder result = null;

        if (!isVibrate && !isSound) {
            result = builder.setDefaults(Notification.DEFAULT_LIGHTS).setVibrate(VIBRATE_PATTERN_NONE);
        } else if (!isVibrate && isSound) {
            result = builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND).setVibrate(VIBRATE_PATTERN_NONE);
        } else if (isVibrate && !isSound) {
            result = builder.setDefaults(Notification.DEFAULT_LIGHTS).setVibrate(VIBRATE_PATTERN_DEFAULT);
        } else {
            result = builder.
                    setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND).
                    setVibrate(VIBRATE_PATTERN_DEFAULT);
        }

        return result;
    }

    /**
     * 푸시 알림제거
     */
    public void checkNotification() {
        notificationManager.cancel(AlarmManager.NOTI_ID);
    }

    /**
     * Cancels the shared notification and clears all tags only if type equals some recorded tag.
     * Null tags are skipped, and an unmatched type leaves everything as it is.
     */
    public void checkNotification(String type) {
        Iterator<String> iterator = tagList.iterator();
        while (iterator.hasNext()) {
            String item = iterator.next();
            if (NullInfo.isNull(item)) {
                continue;
            }
            if (item.equals(type)) {
                notificationManager.cancel(AlarmManager.NOTI_ID);
                tagList.clear();
                break;
            }
        }

    }

}
