/*
 * Implements every abstract SDK hook as a no-op, so calls made through IMobileSDK return with no
 * effect; only the base constructor's stored activity is kept.
 */
package org.syvirex.platformsdk;

import android.app.Activity;

@SuppressWarnings("ALL")
public class EmptyMobileSDK extends AbsMobileSDK {
    /**
     * EmptyMobileSDK Constructor
     *
     * @param activity
     */
    public EmptyMobileSDK(Activity activity) {
        super(activity);
    }


    @Override
    public void onInit() {
    }


    @Override
    public void onLogin() {
    }


    @Override
    public void onExit() {
    }


    @Override
    public void onLogoutExit() {

    }

    @Override
    public void onPay(String productId, float price, String productName, int order_num, int _payIndex, String attach) {
    }
}
