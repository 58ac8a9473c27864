/*
 * Turns a push payload Bundle into a system notification as soon as the helper is constructed.
 * Payment and transaction ids go into a broadcast Intent for PushNotificationReceiver, wrapped in
 * a PendingIntent that fires on tap. The message and title are read from the bundle. On Android O
 * and later, a high-importance channel is created first and the builder is bound to it; older
 * versions use the plain builder. Each notification is posted with id 1, so a new one replaces the
 * one still shown.
 */
package il.co.calrivia.meshulam.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.PushNotificationReceiver;

public class NotificationHelper {

    public NotificationHelper(Context context, Bundle extras){

        // An empty bundle shows nothing. All work happens in this call, and the instance keeps no
        // state.
        handleExtras(context, extras);

    }

    private static NotificationManager createChannel(Context context, int notificationId) {

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel id is the fixed notification id, so every notification shares one channel.
        // From Android O, importance and sound come from the channel, not the builder.
        String id = String.valueOf(notificationId);
        String description = "הודעות";

        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel mChannel = new NotificationChannel(id, "main", importance);
        mChannel.setDescription(description);
        mChannel.enableLights(true);
        mChannel.setSound(notificationSound, null);
        mChannel.setLightColor(Color.RED);

        if (notificationManager != null) {
            // This is called for every notification. Re-creating an existing channel only updates
            // its name and description, so its importance and sound keep their first values.
            notificationManager.createNotificationChannel(mChannel);
        }

        return notificationManager;
    }

    private static Intent buildPushIntent(Context context, Bundle extras){

        Intent pushIntent = new Intent(context, PushNotificationReceiver.class);

        String paymentId = "";
        String transactionTypeId = "";

        // Both ids must be present for either to be copied; otherwise both extras are sent as
        // empty strings.
        if (extras.containsKey("payment_id") && extras.containsKey("transaction_type_id")) {
            paymentId = extras.getString("payment_id");
            transactionTypeId = extras.getString("transaction_type_id");
        }

        pushIntent.putExtra("payment_id", paymentId);
        pushIntent.putExtra("transaction_type_id", transactionTypeId);

        return pushIntent;

    }

    private static String extractMessage(Bundle extras){

        String msg = "";

        // "message" takes precedence over "msg"; with neither key the text is empty.
        if (extras.containsKey("message")) {
            msg = extras.getString("message");
        } else if (extras.containsKey("msg")){
            msg = extras.getString("msg");
        }

        return msg;

    }

    private static void showNotification(Notification.Builder builder,
                                  NotificationManager notificationManager,
                                  PendingIntent pushPendingIntent,
                                  String msg, String titleMsg,
                                  Context context, int color, boolean localOnly){

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        builder
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.notification_2)
                .setStyle(new Notification.BigTextStyle().bigText(msg))
                .setContentText(msg)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSound(notificationSound);

        // setColor and setLocalOnly are available only from Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(color);
            builder.setLocalOnly(localOnly);
        }

        // A sent title is always set. With no title, versions below N fall back to the app name,
        // while N and later leave the title unset.
        if (!titleMsg.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

            if (titleMsg.isEmpty()){
                titleMsg = context.getString(R.string.app_name);
            }

            builder.setContentTitle(titleMsg);
        }

        builder.setContentIntent(pushPendingIntent);

        if (notificationManager != null) {
            notificationManager.notify(1, builder.build());
        }

    }

    private static void sendNotification(Context context, Bundle extras, boolean localOnly) {

        Intent intent = buildPushIntent(context, extras);
        // The millisecond clock cast to int keeps only its low 32 bits. It serves as the
        // PendingIntent request code, so separate notifications get distinct PendingIntents
        // instead of one shared intent that FLAG_UPDATE_CURRENT would overwrite.
        int notificationId = (int) System.currentTimeMillis();

        PendingIntent pushPendingIntent = PendingIntent.getBroadcast(
                context,
                notificationId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        String msg = extractMessage(extras);
        String titleMsg = extractTitle(extras);

        NotificationManager notificationManager;
        Notification.Builder builder;
        int color;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel id "1" created here must match the id given to the builder on the next
            // line.
            notificationManager = createChannel(context, 1);
            builder = new Notification.Builder(context, String.valueOf(1));
            color = context.getColor(R.color.android_notification);

        } else {

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            builder = new Notification.Builder(context);
            // Context.getColor exists only from API 23, so this branch uses the Resources form
            // without a theme.
            color = context.getResources().getColor(R.color.android_notification);

        }

        showNotification(builder, notificationManager, pushPendingIntent, msg, titleMsg, context, color, localOnly);

    }

    private static String extractTitle(Bundle bundle) {
        // A missing title gives "", which showNotification treats as no title.
        return bundle.containsKey("title") ? bundle.getString("title") : "";
    }

    private void handleExtras(Context context, Bundle extras) {

        if (!extras.isEmpty()) sendNotification(context, extras, false);
        else Log.logDebug("intent extras is empty - doing nothing..");

    }
}
