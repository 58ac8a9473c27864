/*
 * Registers the device for push notifications. requestToken asks Firebase for the instance id
 * token; on success notifyToken passes it through onTokenReady to sendToken. sendToken posts the
 * token with the Android ID and forwards the server's reply to an optional ResultCallback. Only a
 * success listener is attached to the Firebase task, so a failed token fetch ends the chain with
 * no callback.
 */
package il.co.calrivia.meshulam.constants;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import il.co.calrivia.meshulam.base.BaseApplication;
import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;
import il.co.calrivia.meshulam.module.BaseProcess;
import il.co.calrivia.meshulam.request.BaseRequest;
import il.co.calrivia.meshulam.request.RegisterPushNotificationRequest;
import il.co.calrivia.meshulam.util.DeviceInfo;
import il.co.calrivia.meshulam.util.Log;

public class PushTokenPresenter extends BaseProcess {
    public static String senderId = "YOUR_SENDER_ID";
    /**
     * Lazily created singleton; later arguments to getInstance are ignored.
     */
    private static PushTokenPresenter instance;

    /**
     * Bridges the Firebase success callback to onTokenReady.
     */
    interface TokenListener {
        void onTokenReceived(String token);
    }

    private PushTokenPresenter(BaseApplication activity) {
        super(activity);
    }

    public static PushTokenPresenter getInstance(BaseApplication activity) {
        if (instance == null) {
            instance = new PushTokenPresenter(activity);
        }
        return instance;
    }

    private void onTokenReady(ResultCallback callback, String token) {
        sendToken(token, callback);
    }

    private void fetchToken(TokenListener listener) {
        Log.logBlank();
        // The listener is bound to the current activity, so the Tasks API drops it if that
        // activity stops before the token arrives.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(BaseApplication.getInstance().getCurrentActivity(), instanceIdResult -> notifyToken(listener, instanceIdResult));
    }

    private static void notifyToken(TokenListener listener, InstanceIdResult instanceIdResult) {
        // A null result or listener ends the chain silently; the token is logged before it is
        // delivered.
        if (instanceIdResult != null && listener != null) {
            String token = instanceIdResult.getToken();
            Log.logPair("token", token);
            listener.onTokenReceived(token);
        }
    }

    /**
     * callback may be null, as when AuthPresenter requests a token after login; the server's reply
     * is then discarded.
     */
    void requestToken(ResultCallback callback) {
        fetchToken(token -> {
            onTokenReady(callback, token);
        });
    }

    /**
     * Always returns true once the request is queued; the real outcome arrives later through
     * callback, which is only invoked when non-null.
     */
    public boolean sendToken(String token, ResultCallback callback) {
        String deviceId = DeviceInfo.getAndroidId(activity);
        RegisterPushNotificationRequest request = new RegisterPushNotificationRequest(token, deviceId, new ResultCallback() {
            @Override
            public void onResult(String message, BaseRequest request, BaseResponse result) {
                if (callback != null) {
                    callback.onResult(message, request, result);
                }
            }

            @Override
            public void onResult(String message, BaseRequest request, BaseResponse.ErrorDetail error) {
                if (callback != null) {
                    callback.onResult(message, request, error);
                }
            }
        });
        activity.getRequestManager().sendRequest(request);
        return true;
    }
}
