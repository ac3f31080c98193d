/*
 * Builds WeChat share requests for a web page or an image and sends them through the static api.
 * regToWx must run before isSupportWX or any share, since every one of them uses the api it sets.
 * Each request carries a scene the caller picks from getWXSceneSession or getWXSceneTimeline, and
 * a transaction tag made of the content type and the current time.
 */
package org.syvirex.minishare;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * Shares to WeChat through one IWXAPI, made by regToWx. The answer comes back through the
 * WeChat entry activity (BaseWXEntryActivity).
 */
public class WeChatShareUtils {

    private static final String TAG = "WeChatShareUtils";
    private static final int THUMB_SIZE = 150;
    /**
     * Replaced on each regToWx call, so the app id registered last is the one used.
     */
    private static IWXAPI api;

    public static void regToWx(Context context, String appId, int apiId) {
        Log.d(TAG, "regToWx(): appId = " + appId + ", apiId = " + apiId);
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
    }

    public static boolean isSupportWX() {
        return api.isWXAppSupportAPI();
    }

    public static int getWXSceneSession() {
        return SendMessageToWX.Req.WXSceneSession;
    }

    public static int getWXSceneTimeline() {
        return SendMessageToWX.Req.WXSceneTimeline;
    }

    /**
     * The thumb is copied before this returns, so the caller may recycle it afterwards.
     */
    public static boolean shareUrl(String url, String title, Bitmap thumb, String description, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        if (thumb != null) {
            // The thumb is scaled to 150 by 150 whatever its shape, so a non-square picture is
            // stretched; a null thumb sends no thumbnail.
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
        }
        return send(msg, "webpage", scene);
    }

    public static boolean sharePic(Bitmap bitmap, int scene) {
        // The bitmap must not be null: it is sent whole and also scaled to 150 by 150 as the
        // thumbnail.
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        return send(msg, "img", scene);
    }

    private static boolean send(WXMediaMessage msg, String type, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The type name followed by the millisecond clock, for example "img" plus that count, so
        // requests sent at different moments get different tags.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        // true means only that the request was handed to WeChat, not that the share finished.
        boolean sent = api.sendReq(req);
        Log.d(TAG, "send(): type = " + type + ", scene = " + scene + ", sent = " + sent);
        return sent;
    }
}
