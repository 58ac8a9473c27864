package il.co.calrivia.meshulam;

import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.d;

import il.co.calrivia.meshulam.util.Log;
import il.co.calrivia.meshulam.util.NotificationHelper;

import java.util.Map;

public class MeshulamFireBaseService extends FirebaseMessagingService {


    /**
     * A null message is ignored. Otherwise its contents go into a Bundle for NotificationHelper.
     */
    @Override
    public void a(d remoteMessage) {
        Log.logBlank();
        if (remoteMessage == null)
            return;

        Bundle bundle = messageToBundle(remoteMessage);
        new NotificationHelper(getApplicationContext(),bundle);
    }

    private Bundle messageToBundle(d remoteMessage) {
        Bundle bundle =  new Bundle();

        // Only non-null strings are stored, and a missing one leaves its key absent.
        if (remoteMessage.b() != null) {
            if (remoteMessage.b().b()!= null)
                bundle.putString("message",remoteMessage.b().b());

            if (remoteMessage.b().a() != null)
                bundle.putString("title",remoteMessage.b().a());

        }
        // Data entries are copied after the two fields above, so a data key named "message" or
        // "title" replaces them.
        if (remoteMessage.a() != null) {
            Map<String, String> data = remoteMessage.a();
            for (Map.Entry<String, String> pair : data.entrySet()) {
                bundle.putString(pair.getKey(), pair.getValue());
            }
        }

        return bundle;
    }
}
