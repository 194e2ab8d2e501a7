/*
 * Turns each alarm broadcast into a posted notification. It reads the id extra, makes sure the
 * channel exists, and posts a notification whose tap relaunches AndroidLauncher.
 */
package com.zalnerex.dh.game.amg;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The local notification that AndroidLauncher schedules with the alarm manager: id 1017 when the
 * energy is full again, the others at the daily reward times. A tap opens the game.
 */
public class MyNotification extends BroadcastReceiver {
    static final String CHANNEL = "amg";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id extra falls back to 0, which gets the reward text.
        int id = intent.getIntExtra("id", 0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Creating a channel that already exists does not duplicate it on Android, so the channel
        // is created on every receive.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT));
        Intent open = new Intent(context, AndroidLauncher.class);
        // The id doubles as the request code, so each notification id keeps its own PendingIntent
        // instead of overwriting another's. The intent is immutable because nothing fills it in
        // later.
        PendingIntent tap = PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(id == 1017 ? R.string.notification_energy : R.string.notification_reward))
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build();
        // Posting with the same id replaces an earlier notification of that id rather than adding
        // a second one.
        manager.notify(id, notification);
    }
}
