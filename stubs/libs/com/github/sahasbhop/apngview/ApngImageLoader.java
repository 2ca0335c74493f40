// Stand-in for apng-view's ApngImageLoader (not served): init keeps the application context.
package com.github.sahasbhop.apngview;

import android.content.Context;

public class ApngImageLoader {
    private static final ApngImageLoader INSTANCE = new ApngImageLoader();
    private Context context;

    public static ApngImageLoader getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
