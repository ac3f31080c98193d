/*
 * Concrete splash screen activity that adds nothing to AbsSplashScreenActivity.
 */
package com.zentelio.miniworld;

public class SplashScreenActivity extends AbsSplashScreenActivity {
}
