/*
 * Runs the base application setup, then turns on strict mode in debug builds.
 */
package com.zentelio.miniworld;

public class MainApplication extends AbsApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        if (BuildConfig.DEBUG) {
            openStrictMode();
        }
    }
}
