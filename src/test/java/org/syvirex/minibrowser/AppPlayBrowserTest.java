/*
 * Tests AppPlayBrowser placed in a plain FrameLayout over a game activity that has been set up,
 * driven through an AppPlayJsBridge. openOverlay loads a fixed local address and drains the engine
 * calls made so far, so each test sees only what it triggers, and reset closes the recorded engine
 * game. The tests cover removal on stop, a box turned into padding, orientation switching on show
 * and hide, network changes and sharing.
 */
package org.syvirex.minibrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zentelio.miniworld.MiniWorldActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.syvirex.lib.EngineShadows;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppPlayBrowserTest {
    private static final String PAGE = "http://127.0.0.1/page";
    private MiniWorldActivity game;
    private FrameLayout parent;
    private AppPlayBrowser overlay;

    @Before
    public void openOverlay() {
        game = Robolectric.buildActivity(MiniWorldActivity.class).setup().get();
        parent = new FrameLayout(game);
        // setParentView returns the overlay itself, so construction and attachment chain together.
        overlay = new AppPlayBrowser(game, new AppPlayJsBridge(game)).setParentView(parent);
        overlay.loadUrl(PAGE);
        EngineShadows.take();
    }

    @After
    public void reset() {
        EngineShadows.closeGame();
    }

    private ShadowWebView page() {
        // The overlay's web view wrapper exposes the platform WebView, whose shadow records loaded
        // URLs and the destroy call.
        return shadowOf((WebView) overlay.getWebView().getView());
    }

    @Test
    public void overlayShowsThePageInItsParentUntilStopped() {
        assertSame(parent, overlay.getView().getParent());
        assertEquals(PAGE, page().getLastLoadedUrl());
        ViewGroup topBar = (ViewGroup) ((ViewGroup) overlay.getView()).getChildAt(0);
        // The top bar's second child carries this fixed text and acts as the control that stops
        // the overlay when clicked.
        assertEquals("S7300[@1|@2]", ((TextView) topBar.getChildAt(1)).getText().toString());
        ShadowWebView web = page();
        topBar.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping detaches the view, destroys the WebView and sends the engine a single Lua call
        // that unpauses the client.
        assertNull(overlay.getView().getParent());
        assertTrue(web.wasDestroyCalled());
        assertEquals(Collections.singletonList("CallLuaString(ClientMgr:setPause(false);)"), EngineShadows.take());
    }

    @Test
    public void sizeBecomesPaddingInsideTheScreen() {
        Point screen = new Point();
        game.getWindowManager().getDefaultDisplay().getSize(screen);
        View view = overlay.setSize(10, 20, 100, 50).getView();
        // A box at 10,20 sized 100 by 50 becomes padding of left 10 and top 20, right of screen
        // width minus 110, and bottom of screen height minus 70.
        assertEquals(Arrays.asList(10, 20, screen.x - 110, screen.y - 70),
                Arrays.asList(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()));
        // A box that starts off screen or is larger than the screen falls back to zero padding,
        // which means full screen.
        overlay.setSize(-5, -5, screen.x * 2, screen.y * 2);
        assertEquals(Arrays.asList(0, 0, 0, 0),
                Arrays.asList(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()));
        // A width of zero also falls back to full screen.
        overlay.setSize(10, 20, 0, 50);
        assertEquals(Arrays.asList(0, 0, 0, 0),
                Arrays.asList(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()));
    }

    @Test
    public void showTurnsToThePageOrientationAndHideOrMapDetailTurnsBack() {
        // The page's orientation of 1 is requested from the activity once the overlay is shown.
        overlay.setOrientation(1);
        overlay.hide();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, overlay.getView().getVisibility());
        overlay.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, overlay.getView().getVisibility());
        assertEquals(1, game.getRequestedOrientation());
        overlay.jsBridge.openMapDetail("{\"fromowid\":\"42\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, overlay.getView().getVisibility());
        // Opening a map detail hides the overlay, sets the orientation back to 6, and asks the
        // engine to open archive 42 taken from fromowid.
        assertEquals(6, game.getRequestedOrientation());
        assertEquals(Collections.singletonList("CallLuaString(JsBridge:OpenMiniWorksArchiveInfoFrame(42);)"), EngineShadows.take());
    }

    @Test
    public void networkChangesReachThePage() {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is set here; the broadcast and the idle then push the type to
        // the page as a JavaScript call.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:mnw.networkTypeChange(\"mobile\")", page().getLastLoadedUrl());
    }

    @Test
    public void overlayShareIsNoGameClientShareSoTheAppNameFillsTheTexts() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        // Installing the package makes that share target count as present.
        shadowOf(game.getPackageManager()).installPackage(qq);
        overlay.jsBridge.startWebViewShare("{\"platform\":[\"fx_qq\"],\"url\":\"" + PAGE + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The page is told the share succeeded as soon as it has been dispatched.
        assertEquals("javascript:mnw.shareCallback(\"fx_qq\",true)", page().getLastLoadedUrl());
        Intent share = shadowOf(game).getNextStartedActivity();
        // Both title and summary fall back to the app name, and the overlay's share sends no
        // engine calls.
        assertEquals(game.getString(com.zentelio.miniworld.common.R.string.app_name), share.getStringExtra("title"));
        assertEquals(game.getString(com.zentelio.miniworld.common.R.string.app_name), share.getStringExtra("summary"));
        assertEquals(Collections.emptyList(), EngineShadows.take());
    }
}
