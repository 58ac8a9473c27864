/*
 * Static helpers that return the OS release string and the device's Android ID as text.
 */
package il.co.calrivia.meshulam.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceInfo {

    public static String getOsVersion(){
        return "" + Build.VERSION.RELEASE;
    }

    
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context){
        // Concatenating with an empty string turns a null ID into the text "null" rather than
        // returning null.
        String uuid = "" + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Log.logDebug("uuid:" + uuid);
        
        Log.logDebug("uuid:" + uuid);
        
        return uuid;
    }

}
