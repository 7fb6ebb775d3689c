/*
 * Application subclass whose onCreate only defers to the platform default.
 */
package com.cyronor.mtm;

import android.app.Application;

public class AppController extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
