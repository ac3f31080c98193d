/*
 * Base for platform SDK adapters. It stores the activity, gives empty bodies for certification,
 * logout, pause, stop, resume, destroy and configuration changes, and leaves onInit, onLogin,
 * onExit and onPay to subclasses. Its static helpers map numeric product IDs to a pay index and a
 * coin count. The constructor is package-private, so only classes in this package can extend it.
 */
package org.syvirex.platformsdk;

import android.app.Activity;
import android.content.res.Configuration;

@SuppressWarnings("ALL")
public abstract class AbsMobileSDK implements IMobileSDK {
    /**
     * Debug tag
     */
    protected static final String TAG = "AbsMobileSDK";

    /**
     * Activity
     */
    protected Activity mActivity;

    /**
     * 产品ID
     */
    public static String mProductId = "0";

    /**
     * AbsMobileSDK Constructor
     *
     * @param activity
     */
    AbsMobileSDK(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void getCertificationInfo() {

    }

    /**
     * 根据商品ID和支付方式计算支付索引
     *
     * @param productId 商品ID
     * @param payType   支付方式
     */
    protected static int GetPayIndex(String productId, int payType) {
        // Default by pay type: 2 gives 3, 3 gives 9, anything else gives 2; product-specific cases
        // below then override it.
        int num;
        if (payType == 2) {
            num = 3;
        } else if (payType == 3)
        {
            num = 9;
        } else
        {
            num = 2;
        }
        // A non-numeric productId throws NumberFormatException.
        int type = Integer.valueOf(productId);
        switch (type) {
            // Product 12 gives 8 for pay type 3 and 1 otherwise; product 13 keeps the default.
            case 12:
                num = payType == 3 ? 8 : 1;
                break;
            case 13:
                break;
            // Product 14 recomputes the same values as the default.
            case 14:
                if (payType == 2) {
                    num = 3;
                } else if (payType == 3) {
                    num = 9;
                } else {
                    num = 2;
                }
                break;
            // Product 15 shifts each default by one. For example, ("15", 3) gives 10, and ("15",
            // 1) gives 3.
            case 15:
                if (payType == 2) {
                    num = 4;
                    break;
                }
                if (payType == 3) {
                    num = 10;
                } else {
                    num = 3;
                }
                break;
            // Product 16 shifts by two. For example, ("16", 2) gives 5; unlisted products such as
            // ("20", 2) keep the default of 3.
            case 16:
                if (payType == 2) {
                    num = 5;
                } else {
                    if (payType == 3) {
                        num = 11;
                    } else {
                        num = 4;
                    }
                }
                break;
        }

        return num;
    }

    //通过商品ID获取迷你币数量
    protected static int GetPayMiniCoinNum(String productId) {
        // Unlisted IDs fall through to 0. For example, "16" gives 280; a non-numeric ID throws
        // NumberFormatException.
        switch (Integer.valueOf(productId)) {
            case 17:
                return 580;
            case 16:
                return 280;
            case 15:
                return 55;
            case 14:
                return 10;
            case 13:
                return 2000;
            case 12:
                return 200;
        }
        return 0;
    }

    @Override
    public void onLogoutExit() {

    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }
}
