/*
 * Tests BrowserActivity, which shows the address from its url extra and exposes a JsBridge that
 * the page uses to drive bars, sharing, downloads, ads and engine calls. openPage builds and sets
 * up the activity for a fixed local address before each test, and reset stops any HttpServer a
 * test started and closes the recorded engine game. Helpers reach the WebView shadow, the children
 * of the browser view, the bridge registered as JsBridge, and a one-path local server that returns
 * fixed bytes. Engine calls are read from EngineShadows as strings, in call order.
 */
package org.syvirex.minibrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.tauth.Tencent;
import com.zentelio.miniworld.MiniWorldActivity;
import com.zentelio.miniworld.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.syvirex.lib.CommonNatives;
import org.syvirex.lib.EngineShadows;
import org.syvirex.lib.GameBaseActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    private static final String PAGE = "http://127.0.0.1/page";
    private ActivityController<BrowserActivity> controller;
    private BrowserActivity browser;
    private HttpServer server;

    @Before
    public void openPage() {
        Context app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(BrowserActivity.class, new Intent(app, BrowserActivity.class).putExtra("url", PAGE)).setup();
        browser = controller.get();
    }

    @After
    public void reset() {
        if (server != null) {
            server.stop(0);
        }
        EngineShadows.closeGame();
    }

    private ShadowWebView page() {
        return shadowOf((WebView) browser.iBrowser.getWebView().getView());
    }

    private View bar(int index) {
        // Among the browser view's children, index 0 is the top bar and index 2 is the bottom bar,
        // which holds the share button.
        return ((ViewGroup) browser.iBrowser.getView()).getChildAt(index);
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        shadowOf(browser.getPackageManager()).installPackage(info);
    }

    private JsBridge bridge() {
        return (JsBridge) page().getJavascriptInterface("JsBridge");
    }

    private String served(String path, byte[] body) throws Exception {
        // The server answers only paths under the given prefix, each with the same bytes sent as
        // an octet stream; the returned base includes the port the system picked.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void urlIsShownWithTheBridgeThePageDrivesTheScreenWith() {
        assertEquals(PAGE, page().getLastLoadedUrl());
        JsBridge bridge = bridge();
        // The interface the page sees is the very object held in the activity's jsBridge field.
        assertSame(browser.jsBridge, bridge);
        // hideBar returns true for valid JSON; naming only top hides bar 0 and leaves the bottom
        // bar, index 2, visible.
        assertTrue(bridge.hideBar("{\"bar\":[\"top\"]}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bar(0).getVisibility());
        assertEquals(View.VISIBLE, bar(2).getVisibility());
    }

    @Test
    public void withoutUrlItCloses() {
        Intent noUrl = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class);
        // Without a url extra, the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(BrowserActivity.class, noUrl).setup().get().isFinishing());
    }

    @Test
    public void backGoesBackInHistoryAndLeavesWithoutHistory() {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // Two history entries let the page go back, so the first back press calls goBack instead
        // of leaving.
        page().pushEntryToHistory(PAGE);
        page().pushEntryToHistory(PAGE + "/2");
        browser.dispatchKeyEvent(down);
        browser.dispatchKeyEvent(up);
        assertEquals(1, page().getGoBackInvocations());
        assertFalse(browser.isFinishing());
        // Once the page cannot go back, the next back press finishes the activity and goBack is
        // not called again.
        page().setCanGoBack(false);
        browser.dispatchKeyEvent(down);
        browser.dispatchKeyEvent(up);
        assertEquals(1, page().getGoBackInvocations());
        assertTrue(browser.isFinishing());
    }

    @Test
    public void shareResultArrivingAsNewIntentReachesThePage() {
        // A share result arriving as a new intent, with platform and successful extras, reaches
        // the page as shareCallback, and the activity stays open.
        controller.newIntent(new Intent().putExtra("platform", "fx_wx").putExtra("successful", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:mnw.shareCallback(\"fx_wx\",true)", page().getLastLoadedUrl());
        assertFalse(browser.isFinishing());
    }

    @Test
    public void destroyComingLateAfterBackPopsTheEngineOnce() {
        browser.onBackPressed();
        // The destroy comes after a back press and two idle seconds, and the engine still receives
        // PopFunction only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        controller.destroy();
        assertEquals(Collections.singletonList("CallLuaString(JsBridge:PopFunction())"), EngineShadows.take());
    }

    @Test
    public void pageRequestsForMapsAndRewardsReachTheEngine() {
        JsBridge bridge = bridge();
        bridge.openMapDetail("{\"fromowid\":\"42\"}");
        // A missing fromowid becomes archive 0.
        bridge.openMapDetail("{}");
        bridge.addRewardItem("{\"prop_id\":7}");
        // A missing p_number counts as 1, and a reward without a prop_id sends nothing to the
        // engine.
        bridge.addRewardItem("{\"prop_id\":8,\"p_number\":3}");
        bridge.addRewardItem("{\"p_number\":3}");
        bridge.openChargeStore("");
        assertEquals(Arrays.asList("CallLuaString(JsBridge:OpenMiniWorksArchiveInfoFrame(42);)",
                "CallLuaString(JsBridge:OpenMiniWorksArchiveInfoFrame(0);)", "CallLuaString(JsBridge:AddRewardItem(7,1);)",
                "CallLuaString(JsBridge:AddRewardItem(8,3);)", "CallLuaString(JsBridge:OpenStoreFrameMiniCoin();)"), EngineShadows.take());
    }

    @Test
    public void pageControlsBarsShareButtonReloadAndClosing() {
        JsBridge bridge = bridge();
        // The fourth child of the bottom bar is the share button, which stays hidden until the
        // page asks for it.
        View shareButton = ((ViewGroup) bar(2)).getChildAt(3);
        assertEquals(View.GONE, shareButton.getVisibility());
        bridge.showShareBtn("");
        assertTrue(bridge.hideBar("{\"bar\":[\"bottom\"]}"));
        // Malformed JSON makes showBar return false.
        assertFalse(bridge.showBar("not json"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, shareButton.getVisibility());
        assertEquals(View.GONE, bar(2).getVisibility());
        bridge.reload("");
        assertEquals(1, page().getReloadInvocations());
        assertTrue(bridge.openMiniBox(""));
        Intent box = shadowOf(browser).getNextStartedActivity();
        assertEquals("miniw://app", box.getDataString());
        assertEquals("com.app.Minibox", box.getPackage());
        // stop brings the game activity to the front by reordering, finishes the browser, and the
        // later destroy sends PopFunction once.
        bridge.stop("");
        Intent game = shadowOf(browser).getNextStartedActivity();
        assertEquals(MiniWorldActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, game.getFlags());
        assertTrue(browser.isFinishing());
        controller.destroy();
        assertEquals(Collections.singletonList("CallLuaString(JsBridge:PopFunction())"), EngineShadows.take());
    }

    @Test
    public void pageAsksTheNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) browser.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkType reads the active network at the moment the page asks.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", bridge().getNetworkType(""));
    }

    @Test
    public void pageDownloadsAPictureIntoExternalStorageOnly() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // Serving the /pics/ prefix lets the file name cat.png come from the URL.
        String url = served("/pics/", png) + "/pics/cat.png";
        assertTrue(bridge().downloadBitmap("{\"url\":\"" + url + "\"}"));
        // With no target path, the picture lands in DCIM/camera under external storage under its
        // URL's file name. The write happens off the test thread, so the file length is polled.
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/camera/cat.png");
        for (int i = 0; i < 100 && saved.length() < png.length; i++) {
            Thread.sleep(50);
        }
        assertTrue(Arrays.equals(png, Files.readAllBytes(saved.toPath())));
        // A target path that climbs out with .. and a non-HTTP scheme are both refused with false.
        assertFalse(bridge().downloadBitmap("{\"url\":\"" + url + "\",\"targetPath\":\"../../escape.png\"}"));
        assertFalse(bridge().downloadBitmap("{\"url\":\"ftp://127.0.0.1/cat.png\"}"));
    }

    @Test
    public void adsAskTheEngineAtMostEveryFiveSecondsAndPlaybackReachesThePage() throws Exception {
        for (String limit : new String[]{"lastRequestAd", "timer_run"}) { // forget other tests' requests
            Field field = AppPlayJsBridge.class.getDeclaredField(limit);
            field.setAccessible(true);
            // The two fields hold a long and a boolean, which is why 0L and false are boxed to
            // Object before the set.
            field.set(null, limit.equals("timer_run") ? (Object) false : (Object) 0L);
        }
        // A game activity is set up so that engine calls are recorded, and its start-up calls are
        // drained next.
        Robolectric.buildActivity(MiniWorldActivity.class).setup();
        EngineShadows.take();
        JsBridge bridge = bridge();
        assertTrue(bridge.advertisementCanShow(""));
        assertTrue(bridge.advertisementCanShow(""));
        assertTrue(bridge.showAdvertisement(""));
        assertFalse(bridge.showAdvertisement(""));
        // The two can-show checks produce a single GetServerCanshowAD(20) call, and of the two
        // show requests only the first reaches the engine.
        assertEquals(Arrays.asList("GetServerCanshowAD(20)", "CallLuaString(OnReqWatchAdBrowser(20))"), EngineShadows.take());
        GameBaseActivity.PlayAdSuccessCallback(20);
        shadowOf(Looper.getMainLooper()).idle();
        // The engine's success callback for id 20 reaches the page as playAdCallback(20).
        assertEquals("javascript:mnw.playAdCallback(20)", page().getLastLoadedUrl());
    }

    @Test
    public void pageShareGoesToQqAndBothItsDispatchAndQqsAnswerReachThePage() {
        install("com.tencent.mobileqq");
        CommonNatives.sHasLoadedSoFiles = true;
        bridge().startWebViewShare("{\"platform\":[\"fx_qq\"],\"url\":\"" + PAGE + "\",\"title\":\"T\",\"content\":\"C\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The page hears of success once the share has been dispatched, and the started intent
        // carries the title and the page address.
        assertEquals("javascript:mnw.shareCallback(\"fx_qq\",true)", page().getLastLoadedUrl());
        Intent qq = shadowOf(browser).getNextStartedActivity();
        assertEquals(Tencent.ACTION_SHARE_TO_QQ, qq.getAction());
        assertEquals("T", qq.getStringExtra("title"));
        assertEquals(PAGE, qq.getStringExtra("targetUrl"));
        EngineShadows.take();
        // A cancelled result from the share activity reaches the page as a failed callback and
        // shows a game tip through the engine.
        shadowOf(browser).receiveResult(qq, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:mnw.shareCallback(\"fx_qq\",false)", page().getLastLoadedUrl());
        assertEquals(Collections.singletonList("CallLuaString(ShowGameTips(GetS(1526),3);)"), EngineShadows.take());
    }

    @Test
    public void pageImageAddressIsDownloadedFirstAndKeptWhenTheDownloadFails() throws Exception {
        install("com.tencent.mobileqq");
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 4, 5, 6};
        String host = served("/ok.png", png);
        String share = "{\"platform\":[\"fx_qq\"],\"url\":\"" + PAGE + "\",\"imgUrl\":\"%s\"}";
        bridge().startWebViewShare(String.format(share, host + "/ok.png"));
        shadowOf(Looper.getMainLooper()).idle();
        String local = shadowOf(browser).getNextStartedActivity().getStringExtra("imageLocalUrl");
        // A fetched image is saved as webviewshare.png in the package folder under miniplay on
        // external storage and passed on as a local path.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "miniplay/" + browser.getPackageName() + "/webviewshare.png").getPath(), local);
        assertTrue(Arrays.equals(png, Files.readAllBytes(new File(local).toPath())));
        bridge().startWebViewShare(String.format(share, host + "/missing.png"));
        shadowOf(Looper.getMainLooper()).idle();
        // When the image cannot be fetched (this path gets a 404), the remote address is passed on
        // as imageUrl instead.
        assertEquals(host + "/missing.png", shadowOf(browser).getNextStartedActivity().getStringExtra("imageUrl"));
    }

    @Test
    public void shareButtonSharesWhatThePageSaved() {
        View shareButton = ((ViewGroup) bar(2)).getChildAt(3);
        shareButton.performClick();
        // With no saved share data, pressing the button shows the unsupported-platform toast.
        assertEquals("未支持的分享平台", ShadowToast.getTextOfLatestToast());
        bridge().saveSharedData("{\"platform\":[\"fx_wx\",\"fx_qq\"],\"url\":\"" + PAGE + "\",\"title\":\"T\"}");
        shareButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        // After the page saves data for two platforms, the button opens a chooser with one grid
        // entry per platform.
        assertEquals(2, ((GridView) chooser.findViewById(R.id.webview_share_gv)).getAdapter().getCount());
    }
}
