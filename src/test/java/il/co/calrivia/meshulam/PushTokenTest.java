/*
 * Logs in and checks that the registerPushNotification call reached the stub server with the same
 * device token that FirebaseInstanceId reports.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertEquals;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;

import java.util.Map;

import stubserver.ApiServer;

/** At login the app registers the device's push token with the server. */
public class PushTokenTest extends AppHost {

    @Test
    public void loginRegistersThePushToken() throws Exception {
        logIn(ApiServer.start(0));
        // Registration can arrive after login returns, so the test waits for the first record.
        waitFor(() -> !server.getRecords("registerPushNotification").isEmpty());
        Map<String, String> registered = server.getRecords("registerPushNotification").get(0);
        System.out.println("[server] registerPushNotification " + registered);
        // getResult is read without waiting, so the instance-id task must already be complete
        // here, or the call throws.
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), registered.get("device_token"));
    }
}
