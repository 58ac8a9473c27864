package il.co.calrivia.meshulam;

import il.co.calrivia.meshulam.base.BaseApplication;
import il.co.calrivia.meshulam.util.Log;

public class MeshulamApp extends BaseApplication {

    /**
     * Falls back to the built-in host when none is stored. The API path is appended as is, so a
     * stored host must end with a slash.
     */
    @Override
    public String getApiBaseUrl(){
        String hostUrl = getPreference("serverUrl",
                "hostUrl");
        if (hostUrl == null || hostUrl.isEmpty()) {
            hostUrl = "https://api.payments.example/";
        }

        String result = hostUrl + "api/android/1.3.2/";
        Log.logDebug("host url:"+  result);
        return result;
    }

    /**
     * Read back by getApiBaseUrl on its next call, so store it with a trailing slash.
     */
    public void setServerUrl(String hostUrl) {
        setPreference("serverUrl", "hostUrl",
                hostUrl);
    }
}
