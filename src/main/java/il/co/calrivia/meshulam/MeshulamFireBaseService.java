/*
 * Receives Firebase Cloud Messaging pushes and copies each message's notification text and data
 * payload into one Bundle. It then passes that Bundle to the NotificationHelper constructor, which
 * is the only use made of it. A null message is dropped before any Bundle is built.
 */
package il.co.calrivia.meshulam;

import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import il.co.calrivia.meshulam.util.Log;
import il.co.calrivia.meshulam.util.NotificationHelper;

import java.util.Map;

public class MeshulamFireBaseService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.logBlank();
        if (remoteMessage == null)
            return;

        Bundle bundle = messageToBundle(remoteMessage);
        new NotificationHelper(getApplicationContext(),bundle);
    }

    private Bundle messageToBundle(RemoteMessage remoteMessage) {
        Bundle bundle =  new Bundle();

        // Body and title are copied only when they are non-null, so a missing one leaves its key
        // out of the Bundle rather than storing null.
        if (remoteMessage.getNotification() != null) {
            if (remoteMessage.getNotification().getBody()!= null)
                bundle.putString("message",remoteMessage.getNotification().getBody());

            if (remoteMessage.getNotification().getTitle() != null)
                bundle.putString("title",remoteMessage.getNotification().getTitle());

        }
        if (remoteMessage.getData() != null) {
            Map<String, String> data = remoteMessage.getData();
            // Data entries are copied after the notification fields, so a data key named "message"
            // or "title" overwrites the notification body or title copied above.
            for (Map.Entry<String, String> pair : data.entrySet()) {
                bundle.putString(pair.getKey(), pair.getValue());
            }
        }

        return bundle;
    }
}
