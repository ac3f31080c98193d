/*
 * Drives fake connectivity changes through the Robolectric ConnectivityManager shadow and checks
 * that each one reaches the game engine as recorded OnNetworkChanged calls, and reaches an open
 * browser page as a JavaScript call and as a bridge answer. The network helper sets the active
 * network, broadcasts CONNECTIVITY_ACTION and idles the main looper so receivers have run before
 * the asserts. EngineShadows collects engine calls and is closed after every test, so no calls
 * carry into the next test.
 */
package org.syvirex.lib;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.syvirex.minibrowser.BrowserActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangedReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        EngineShadows.closeGame();
    }

    private void network(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // A negative type stands for no active network at all, so the active info becomes null
        // rather than a disconnected network. The detailed state is taken from the plain state by
        // its name.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), type, 0, true, state));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcast delivery is queued on the main looper, so without this idle the receivers
        // would not have run by the time the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches a view tree depth-first for the first WebView and returns null when there is none;
     * the loop stops as soon as a child subtree yields one.
     */
    private static WebView webView(View view) {
        WebView found = view instanceof WebView ? (WebView) view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = webView(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    @Test
    public void gameTellsTheEngineEachNetworkChange() {
        Robolectric.buildActivity(MiniWorldActivity.class).setup();
        // Drains the calls made while the activity started, so only those caused by the changes
        // below are counted.
        EngineShadows.take();
        network(ConnectivityManager.TYPE_WIFI, true);
        network(ConnectivityManager.TYPE_MOBILE, true);
        network(ConnectivityManager.TYPE_WIFI, false);
        network(-1, false);
        List<String> changes = new ArrayList<>();
        for (String call : EngineShadows.take()) if (call.startsWith("OnNetworkChanged")) changes.add(call);
        // One call is made per broadcast, duplicates included: wifi gives 1, mobile gives 2, and
        // both a disconnected wifi network and no network give 0.
        assertEquals(asList("OnNetworkChanged(1)", "OnNetworkChanged(2)", "OnNetworkChanged(0)", "OnNetworkChanged(0)"), changes);
    }

    @Test
    public void webPagesGetTheNetworkType() {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(app, BrowserActivity.class).putExtra("url", "http://127.0.0.1/page")).setup().get();
        ShadowWebView web = shadowOf(webView(browser.getWindow().getDecorView()));
        network(ConnectivityManager.TYPE_MOBILE, true);
        assertEquals("javascript:mnw.networkTypeChange(\"mobile\")", web.getLastLoadedUrl());
        network(ConnectivityManager.TYPE_WIFI, true);
        // The bridge registered under the name JsBridge answers the page's own query with the
        // network set by the latest change.
        assertEquals("wifi", ((org.syvirex.minibrowser.JsBridge) web.getJavascriptInterface("JsBridge")).getNetworkType(""));
    }
}
