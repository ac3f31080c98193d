/*
 * Concrete splash activity whose getStartedActivityClass hook returns null rather than an activity
 * class.
 */
package com.zentelio.miniworld;

public class SplashActivity extends AbsSplashActivity {
    @Override
    protected Class getStartedActivityClass() {
        return null;
    }
}
