/*
 * Package-private contract that adds init, login, exit, logout, certification, payment and
 * configuration-change hooks to the activity lifecycle. AbsMobileSDK supplies empty defaults for
 * some of these and leaves onInit, onLogin, onExit and onPay to subclasses.
 */
package org.syvirex.platformsdk;

import android.content.res.Configuration;

import org.syvirex.lib.IActivityLifecycle;

@SuppressWarnings("ALL")
interface IMobileSDK extends IActivityLifecycle {
    /**
     * 初始化接口设置
     */
    public void onInit();

    /**
     * 登陆接口设置
     */
    public void onLogin();

    /**
     * 退出接口设置
     */
    public void onExit();


    /**
     * 登出退出接口设置
     */
    public void onLogoutExit();


    /**
     * 获取认证信息接口
     */
    void getCertificationInfo();

    /**
     * 支付接口
     */
    public void onPay(String productId, float price, String productName, int order_num, int _payIndex, String attach);

    /**
     * 配置变化回调
     */
    public void onConfigurationChanged(Configuration newConfig);
}
