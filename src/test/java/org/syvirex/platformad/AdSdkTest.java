/*
 * Exercises AdSdk with the Huawei ad source, the mapping from position to ad type in BaseAdConfig,
 * and the ad bridge of the in-app browser. Engine calls are captured by EngineShadows and filtered
 * down to the ad-related ones after the main looper is idled. The engine is closed after every
 * test.
 */
package org.syvirex.platformad;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.syvirex.platformad.BaseAdConfig.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zentelio.miniworld.MiniWorldActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.syvirex.lib.CommonNatives;
import org.syvirex.lib.EngineShadows;
import org.syvirex.lib.GameBaseActivity;
import org.syvirex.minibrowser.AppPlayJsBridge;
import org.syvirex.minibrowser.BrowserActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    private static final int HUAWEI = HUAWEI_PPS_PHONE;

    @After
    public void reset() {
        EngineShadows.closeGame();
    }

    /**
     * Idles the main looper, drains the recorded calls and keeps those containing "Ad" or "AD",
     * such as "OnStatisticsAdEvent(load, 2)" and "OnWatchAD(1001)".
     */
    private static List<String> adCalls() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = new ArrayList<>();
        for (String call : EngineShadows.take()) if (call.matches(".*A[dD].*")) calls.add(call);
        return calls;
    }

    @Test
    public void rewardedVideoTellsTheEngine() {
        AdSdk ads = new AdSdk(Robolectric.buildActivity(MiniWorldActivity.class).setup().get());
        // Drains the calls made by the game's launch, so the first assertion sees only the ad
        // calls.
        EngineShadows.take();
        ads.Init(HUAWEI);
        ads.LoadAd(HUAWEI, 2);
        assertEquals(asList("OnStatisticsAdEvent(load, 2)", "OnStatisticsAdEvent(ready, 2)"), adCalls());
        assertTrue(ads.IsReady(HUAWEI, 2));
        // A successful show returns 1 and tells the engine OnWatchAD(1001).
        assertEquals(1, ads.ShowAd("page", HUAWEI, 2, 0));
        assertEquals(asList("OnWatchAD(1001)"), adCalls());
    }

    @Test
    public void adsNeedInitTheHuaweiSourceAndALoadedAd() {
        AdSdk ads = new AdSdk(Robolectric.buildActivity(Activity.class).setup().get());
        CommonNatives.sHasLoadedSoFiles = true;
        // Before Init, loading reports nothing and showing returns 2.
        ads.LoadAd(HUAWEI, 2);
        assertEquals(2, ads.ShowAd("page", HUAWEI, 2, 0));
        // Initializing and loading from the UC_ALI source produce no engine calls; only the Huawei
        // source reports load and ready.
        ads.Init(UC_ALI);
        ads.Init(HUAWEI);
        ads.LoadAd(UC_ALI, 2);
        assertEquals(asList(), adCalls());
        ads.LoadAd(HUAWEI, 2);
        assertEquals(asList("OnStatisticsAdEvent(load, 2)", "OnStatisticsAdEvent(ready, 2)"), adCalls());
        // Loading position 3 while position 2's ad is ready reports nothing.
        ads.LoadAd(HUAWEI, 3);
        assertEquals(asList(), adCalls());
        assertFalse(ads.IsReady(UC_ALI, 2));
        // Any source other than Huawei is rejected with PARAMETER_ERROR.
        assertEquals(PARAMETER_ERROR, ads.ShowAd("page", UC_ALI, 2, 0));
        assertEquals(1, ads.ShowAd("page", HUAWEI, 3, 0));
        // Drains the calls from the show, so the next assertion sees only the reload's calls:
        // "load" for position 3 and "ready" for 2.
        adCalls();
        ads.LoadAd(HUAWEI, 3);
        assertEquals(asList("OnStatisticsAdEvent(load, 3)", "OnStatisticsAdEvent(ready, 2)"), adCalls());
    }

    @Test
    public void positionsMapToAdTypes() {
        // These positions map to video ads, 10 to 12 map to interstitials and 15 maps to native
        // ads; the ids on either side (-1, 1, 4, 13, 25, 104) map to unknown.
        for (int id : new int[] {0, 2, 3, 5, 6, 7, 8, 9, 20, 21, 22, 23, 24, 26, 101, 102, 103}) {
            assertEquals(VIDEO_AD_TYPE, GetLoadAdMessageType(id));
        }
        for (int id : new int[] {10, 11, 12}) assertEquals(INTERSTITIAL_AD_TYPE, GetLoadAdMessageType(id));
        assertEquals(NATIVEAD_AD_TYPE, GetLoadAdMessageType(15));
        for (int id : new int[] {-1, 1, 4, 13, 25, 104}) assertEquals(UNKNOWN_AD_TYPE, GetLoadAdMessageType(id));
    }

    /**
     * Depth-first search of the view tree that stops at the first WebView found and returns null
     * if there is none.
     */
    private static WebView webView(View view) {
        WebView found = view instanceof WebView ? (WebView) view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = webView(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    @Test
    public void browserAdAsksTheGameAndAnswersThePage() throws Exception {
        // The game activity is created first, so the bridge has a running game to ask.
        Robolectric.buildActivity(MiniWorldActivity.class).setup();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("url", "http://127.0.0.1/ad")).setup().get();
        ShadowWebView web = shadowOf(webView(browser.getWindow().getDecorView()));
        // The static field lastRequestAd is set to 0 by reflection here and again at the end, so
        // its value from one run cannot affect another.
        Field last = AppPlayJsBridge.class.getDeclaredField("lastRequestAd");
        last.setAccessible(true);
        last.setLong(null, 0);
        EngineShadows.take();
        // The bridge's showAdvertisement returns true and asks the game for an ad at position 20.
        assertTrue(((AppPlayJsBridge) web.getJavascriptInterface("JsBridge")).showAdvertisement(""));
        assertEquals(asList("CallLuaString(OnReqWatchAdBrowser(20))"), EngineShadows.take());
        // A success callback for another position (21) leaves the page alone; the last loaded URL
        // is still the original one.
        GameBaseActivity.PlayAdSuccessCallback(21);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1/ad", web.getLastLoadedUrl());
        // The matching position 20 is passed back to the page through a javascript: URL.
        GameBaseActivity.PlayAdSuccessCallback(20);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:mnw.playAdCallback(20)", web.getLastLoadedUrl());
        last.setLong(null, 0);
    }
}
