/*
 * Application subclass that adds nothing to the framework's default startup.
 */
package com.pelvivik.androidinfo;

import android.app.Application;

public class MyApplication extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
