// Stand-in for MobTech's MobSDK entry class (not served): init keeps the app key and secret that
// ShareSDK would use; nothing is sent anywhere.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;
    private static String appKey;

    public static synchronized void init(Context context, String appKey, String appSecret) {
        // appSecret is ignored here; MobTech's init keeps it.
        MobSDK.context = context.getApplicationContext();
        MobSDK.appKey = appKey;
    }

    public static synchronized Context getContext() {
        return context;
    }

    public static synchronized String getAppkey() {
        return appKey;
    }
}
