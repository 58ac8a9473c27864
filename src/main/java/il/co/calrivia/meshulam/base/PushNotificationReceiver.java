/*
 * Routes an incoming payment push by the app's current state. In the foreground the payment is
 * opened in place through AuthPresenter; in the background MainActivity is brought up; when
 * closed, the app is launched through StartUpActivity. The payment_id and transaction_type_id
 * extras are carried over under the same keys restartWithPayment uses.
 */
package il.co.calrivia.meshulam.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import il.co.calrivia.meshulam.activities.MainActivity;
import il.co.calrivia.meshulam.activities.StartUpActivity;
import il.co.calrivia.meshulam.util.Log;

public class PushNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.logBlank();

        // getAppState derives this from the running task list, so it reflects the task stack at
        // the moment the push arrives.
        BaseApplication.AppState state = BaseApplication.getAppState(context);
        String paymentId = intent.getStringExtra("payment_id");
        String transactionTypeId = intent.getStringExtra("transaction_type_id");

        Intent activityIntent;
        int flags;

        switch (state) {
            case FOREGROUND:
                // A push that names no payment carries empty ids and opens none.
                if (!TextUtils.isEmpty(paymentId) && !TextUtils.isEmpty(transactionTypeId))
                    BaseApplication.getInstance().getAuthPresenter().openPushedPayment(paymentId, transactionTypeId);
                break;

            case BACKGROUND:
                activityIntent = new Intent(context, MainActivity.class);
                activityIntent.putExtra("payment_id", paymentId);
                activityIntent.putExtra("transaction_type_id", transactionTypeId);
                // NEW_TASK is required to start an activity from a receiver's context; SINGLE_TOP
                // hands the intent to a MainActivity already on top instead of stacking a new one.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP;
                activityIntent.setFlags(flags);
                context.startActivity(activityIntent);
                break;

            case CLOSED:
                activityIntent = new Intent(context, StartUpActivity.class);
                activityIntent.putExtra("payment_id", paymentId);
                activityIntent.putExtra("transaction_type_id", transactionTypeId);
                flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                activityIntent.setFlags(flags);
                context.startActivity(activityIntent);
                break;
        }
    }
}
