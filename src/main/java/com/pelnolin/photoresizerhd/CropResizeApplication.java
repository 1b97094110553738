/*
 * Stores the running Application in a static field in onCreate, next to a sharedData slot.
 */
package com.pelnolin.photoresizerhd;

import android.app.Application;

public class CropResizeApplication extends Application {
    public static CropResizeApplication instance;
    public Object sharedData;

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
    }

}
