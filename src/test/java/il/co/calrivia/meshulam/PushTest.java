/*
 * Follows a push from message to screen. push() hands a message to MeshulamFireBaseService and
 * returns the notification it posted, tap() fires that notification's content intent, and
 * running() sets the task list the device reports. running() must be called before the tap so the
 * task list is in place when the intent is handled. With a running task the payment opens
 * directly; with none, the path goes through StartUpActivity and its confirmation dialog.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import il.co.calrivia.meshulam.activities.MainActivity;
import il.co.calrivia.meshulam.activities.StartUpActivity;
import il.co.calrivia.meshulam.fragments.PaymentConfirmationFragment;
import stubserver.ApiServer;

/**
 * A push names a payment: its notification's tap opens the payment in the running app, or starts
 * the app with it when the app is closed; a push that names no payment opens nothing.
 */
public class PushTest extends AppHost {

    @Test
    public void tappedPushOpensThePaymentItNames() throws Exception {
        logIn(ApiServer.start(0));
        String paymentId = "503"; // a cash payment in stubs/server/data.json
        running(true);
        tap(push(payment(paymentId)));
        waitFor(() -> current() instanceof PaymentConfirmationFragment);
        show(app().getCurrentActivity());

        // The request count is taken before the empty push, which must add no request and show no
        // failure dialog.
        int calls = app().getRequestManager().getRequestHistory().size();
        tap(push(Collections.emptyMap()));
        // A push that opens nothing gives nothing to wait for, so the test sleeps and drains the
        // main looper before checking that nothing happened.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(calls, app().getRequestManager().getRequestHistory().size());
        assertNull(app().getCurrentActivity().getFragmentManager().findFragmentByTag("FailureDialog"));

        // With an empty task list the same push goes through StartUpActivity, whose message must
        // be confirmed before MainActivity shows the payment.
        running(false);
        tap(push(payment(paymentId)));
        waitFor(() -> app().getCurrentActivity() instanceof StartUpActivity);
        waitFor(() -> shownDialog() != null);
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> app().getCurrentActivity() instanceof MainActivity && current() instanceof PaymentConfirmationFragment);
        show(app().getCurrentActivity());
    }

    /**
     * Message data naming a payment, sent with transaction_type_id 2 alongside the id.
     */
    private static Map<String, String> payment(String id) {
        Map<String, String> data = new HashMap<>();
        data.put("payment_id", id);
        data.put("transaction_type_id", "2");
        return data;
    }

    /** The push service gets the message; returns the notification it posted. */
    private static Notification push(Map<String, String> data) {
        // A fresh service is built and created through Robolectric for each push, so
        // onMessageReceived runs on a created service.
        MeshulamFireBaseService service = Robolectric.buildService(MeshulamFireBaseService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data, new RemoteMessage.Notification("Payment received", "Noa Cohen paid 120")));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every push in this test is read back under notification id 1, so each must be posted
        // under that id.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Noa Cohen paid 120", shadowOf(notification).getContentText());
        return notification;
    }

    private static void tap(Notification notification) throws Exception {
        // Sending the PendingIntent plays the tap, and idling the main looper runs what it starts.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's task list: the app's own task while it runs, none once it is closed. */
    private static void running(boolean running) {
        // Only topActivity is filled in, naming MainActivity as the top of the app's task.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app(), MainActivity.class);
        ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setTasks(running ? Collections.singletonList(task) : Collections.emptyList());
    }
}
