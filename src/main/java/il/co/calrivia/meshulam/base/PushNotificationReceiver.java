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

        BaseApplication.AppState state = BaseApplication.getAppState(context);
        String pmtId = intent.getStringExtra("payment_id");
        String reqId = intent.getStringExtra("transaction_type_id");

        Intent i;
        int flags;

        switch (state) {
            case FOREGROUND:
                // A push that names no payment carries empty ids and opens none.
                if (!TextUtils.isEmpty(pmtId) && !TextUtils.isEmpty(reqId))
                    BaseApplication.getInstance().getAuthPresenter().saveCredentials(pmtId, reqId);
                break;

            case BACKGROUND:
                i = new Intent(context, MainActivity.class);
                i.putExtra("payment_id", pmtId);
                i.putExtra("transaction_type_id", reqId);
                flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP;
                i.setFlags(flags);
                context.startActivity(i);
                break;

            case CLOSED:
                i = new Intent(context, StartUpActivity.class);
                i.putExtra("payment_id", pmtId);
                i.putExtra("transaction_type_id", reqId);
                flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                i.setFlags(flags);
                context.startActivity(i);
                break;
        }
    }
}
