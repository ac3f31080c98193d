/*
 * Drives sharing through the static GameBaseActivity entry points on a Robolectric
 * MiniWorldActivity, then inspects the intents it starts, the chooser dialog, the toasts and the
 * engine calls recorded by EngineShadows. Fake packages installed through the shadow package
 * manager decide which platforms count as available. Share results are fed back through
 * receiveResult or by launching WXEntryActivity, and each result is checked as a game tip id.
 * After each test, the engine shadow is closed and the static WeChat listener is cleared, so that
 * no test sees another's state.
 */
package org.syvirex.minishare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.zentelio.miniworld.MiniWorldActivity;
import com.zentelio.miniworld.common.R;
import com.zentelio.miniworld.huawei.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.syvirex.lib.EngineShadows;
import org.syvirex.lib.GameBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final String MAP = "http://127.0.0.1/map";
    private MiniWorldActivity game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(MiniWorldActivity.class).setup().get();
        // The splash activity started at launch is popped here, so later getNextStartedActivity
        // calls see only share intents.
        shadowOf(game).getNextStartedActivity(); // its splash, left running
    }

    @After
    public void reset() {
        EngineShadows.closeGame();
        // The static listener is cleared so that one set during this test cannot carry into the
        // next.
        BaseWXEntryActivity.setiUiListener(null);
    }

    /**
     * Registers a bare package with no activities, which is enough for the installed checks that
     * go by package name.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    /**
     * StartOnlineShare takes platforms, title, content, url and image, in a different order from
     * this helper's parameters. The main looper is idled because the share work runs on it, and
     * the result is the most recent started intent, or null when none was started.
     */
    private Intent share(String platforms, String img, String url, String title, String content) {
        GameBaseActivity.StartOnlineShare(platforms, title, content, url, img);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(game).getNextStartedActivity();
    }

    /**
     * Drains the recorded engine calls and keeps the first run of digits from each tip call. For
     * example, "CallLuaString(ShowGameTips(GetS(1524)))" becomes "1524" through the pattern
     * non-digits, then digits, then the rest.
     */
    private static List<String> tips() {
        List<String> tips = new ArrayList<>();
        for (String call : EngineShadows.take()) {
            if (call.startsWith("CallLuaString(ShowGameTips(GetS(")) {
                tips.add(call.replaceAll("\\D*(\\d+).*", "$1"));
            }
        }
        return tips;
    }

    @Test
    public void engineSharesToQqAndTheAnswerBecomesAGameTip() {
        install("com.tencent.mobileqq");
        // A single platform skips the chooser and starts the QQ share intent directly.
        Intent qq = share("fx_qq", "", MAP, "T", "C");
        assertEquals(Tencent.ACTION_SHARE_TO_QQ, qq.getAction());
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        assertEquals("T", qq.getStringExtra("title"));
        assertEquals("C", qq.getStringExtra("summary"));
        assertEquals(MAP, qq.getStringExtra("targetUrl"));
        // RESULT_OK with error code 0 counts as success and becomes tip 1524.
        shadowOf(game).receiveResult(qq, Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_ERROR_CODE, 0));
        assertEquals(Collections.singletonList("1524"), tips());
    }

    @Test
    public void severalPlatformsOpenTheChooserWhoseCellSharesItsPlatform() {
        install("com.tencent.mobileqq");
        // Two platforms start no intent; a chooser dialog is shown instead.
        assertNull(share("fx_wx,fx_qq", "", MAP, "T", "C"));
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        GridView grid = chooser.findViewById(R.id.webview_share_gv);
        // The grid has one cell per listed platform, in order, so index 1 is QQ.
        assertEquals(2, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("QQ", ((TextView) cell.findViewById(R.id.webview_share_tv)).getText().toString());
        // Clicking the cell's item layout dismisses the chooser and starts the share with the
        // request's title.
        cell.findViewById(R.id.webview_share_layout_recycler_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(chooser.isShowing());
        assertEquals("T", shadowOf(game).getNextStartedActivity().getStringExtra("title"));

        // A second chooser must share the new request's title and URL, not those of the first
        // request.
        assertNull(share("fx_qq,fx_wb", "", MAP + "2", "Two", "C"));
        grid = ShadowDialog.getLatestDialog().findViewById(R.id.webview_share_gv);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.webview_share_layout_recycler_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent second = shadowOf(game).getNextStartedActivity();
        assertEquals("Two", second.getStringExtra("title"));
        assertEquals(MAP + "2", second.getStringExtra("targetUrl"));
    }

    @Test
    public void missingAppsAndBadRequestsOnlyShowToasts() {
        // Each pair is a request and its expected toast: three platforms whose apps are not
        // installed, and "," which yields no platform at all.
        String[][] toasts = {{"fx_pyq", "未安装微信"}, {"fx_qqkj", "未安装QQ"}, {"fx_wb", "未安装微博"}, {",", "未支持的分享平台"}};
        for (String[] toast : toasts) {
            assertNull(share(toast[0], "", MAP, "T", "C"));
            assertEquals(toast[1], ShadowToast.getTextOfLatestToast());
        }
        install("com.tencent.mobileqq");
        // With QQ installed, a direct click carrying a null second argument only shows the
        // "incomplete information" toast; it starts no intent and reports no tip.
        new MiniShare(game, 7).onWebViewShareClick("fx_qq", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("信息不完整", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(Collections.emptyList(), tips());
    }

    @Test
    public void isShareAppInstalledChecksThePlatformsPackage() {
        // Before any install, the check is false.
        assertFalse(GameBaseActivity.IsShareAppInstalled("fx_pyq"));
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        install("com.sina.weibo");
        // The channels fx_pyq, fx_qqkj and fx_wb are checked against the WeChat, QQ and Weibo
        // packages, and a raw package name is accepted as well.
        for (String channel : new String[]{"fx_pyq", "fx_qqkj", "fx_wb", "com.tencent.mm"}) {
            assertTrue(channel, GameBaseActivity.IsShareAppInstalled(channel));
        }
        // An unknown channel stays false even when all three apps are installed.
        assertFalse(GameBaseActivity.IsShareAppInstalled("fx_tw"));
    }

    @Test
    public void emptyTitleAndContentTakeThePlatformsEngineTexts() {
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        // An empty title and content are replaced by texts specific to each platform: WeChat gets
        // P1 and P2, and QQ gets P3 and P4.
        Intent wx = share("fx_wx", "", MAP, "", "");
        assertEquals("P1", wx.getStringExtra("_wxobject_title"));
        assertEquals("P2", wx.getStringExtra("_wxobject_description"));
        assertEquals(MAP, wx.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals(WXAPIFactory.WECHAT_PACKAGE, wx.getPackage());
        Intent qq = share("fx_qq", "", MAP, "", "");
        assertEquals("P3", qq.getStringExtra("title"));
        assertEquals("P4", qq.getStringExtra("summary"));
    }

    @Test
    public void qqFormFollowsWhatIsGiven() throws Exception {
        install("com.tencent.mobileqq");
        File img = new File(game.getCacheDir(), "shot.png");
        assertTrue(img.createNewFile());
        // With both an image and a link, QQ gets request type 1 with the local image path and no
        // cflag.
        Intent both = share("fx_qq", img.getPath(), MAP, "T", "C");
        assertEquals(1, both.getIntExtra("req_type", 0));
        assertEquals(img.getPath(), both.getStringExtra("imageLocalUrl"));
        assertFalse(both.hasExtra("cflag"));
        // An image without a URL on fx_qqkj becomes request type 5 with cflag 1 and no target URL.
        Intent image = share("fx_qqkj", img.getPath(), "", "T", "C");
        assertEquals(5, image.getIntExtra("req_type", 0));
        assertEquals(1, image.getIntExtra("cflag", 0));
        assertNull(image.getStringExtra("targetUrl"));
        // A link without an image falls back to a fixed logo URL as its picture.
        Intent link = share("fx_qq", "", MAP, "T", "C");
        assertEquals(1, link.getIntExtra("req_type", 0));
        assertEquals("https://static.game.example/icon/share/logo.png", link.getStringExtra("imageUrl"));
        assertEquals(MAP, link.getStringExtra("targetUrl"));
    }

    @Test
    public void weiboSignsInThenPostsTheContentAsTextAndItsAnswersBecomeTips() {
        install("com.sina.weibo");
        Intent post = share("fx_wb", "", MAP, "", "C"); // the latest, after the sign-in
        // The sign-in intent, started before the post, is still queued underneath it.
        assertEquals(SsoHandler.ACTION_AUTH, shadowOf(game).getNextStartedActivity().getAction());
        assertEquals(WbShareHandler.ACTION_SHARE, post.getAction());
        assertEquals("com.sina.weibo", post.getPackage());
        Bundle text = post.getBundleExtra("_weibo_message_text");
        assertEquals("C", text.getString("text"));
        // The empty title is replaced by the app's own name string.
        assertEquals(game.getString(R.string.miniworld), text.getString("title"));
        assertEquals(MAP, post.getBundleExtra("_weibo_message_media").getString("actionUrl"));
        // Drains the calls made during the share, so that each round below sees only the tip for
        // its answer.
        EngineShadows.take();
        // Each pair is a Weibo error code and its tip: cancel gives 1526, failure 1525 and success
        // 1524.
        int[][] answers = {{WbShareHandler.ERR_CANCEL, 1526}, {WbShareHandler.ERR_FAIL, 1525}, {WbShareHandler.ERR_OK, 1524}};
        for (int[] answer : answers) {
            shadowOf(game).receiveResult(post, Activity.RESULT_OK, new Intent().putExtra(WbShareHandler.EXTRA_ERR_CODE, answer[0]));
            assertEquals(Collections.singletonList(String.valueOf(answer[1])), tips());
        }
    }

    @Test
    public void miniwShareGoesToWeChatWhoseEntryActivityBringsTheAnswer() {
        install("com.tencent.mm");
        // The WeChat error codes 0, -2 and -3 give the same tips as success, cancel and failure do
        // for the other platforms.
        int[][] answers = {{0, 1524}, {-2, 1526}, {-3, 1525}};
        for (int[] answer : answers) {
            GameBaseActivity.StartMiniwShare("fx_pyq", "T", "C", MAP, "");
            Intent wx = shadowOf(game).getNextStartedActivity();
            // fx_pyq sends the request with scene 1.
            assertEquals(1, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            assertEquals("T", wx.getStringExtra("_wxobject_title"));
            // The answer arrives by launching the entry activity with the error code extra; the
            // activity finishes itself after passing the answer on.
            Activity entry = Robolectric.buildActivity(WXEntryActivity.class,
                    new Intent().putExtra(BaseResp.EXTRA_ERR_CODE, answer[0])).setup().get();
            assertTrue(entry.isFinishing());
            assertEquals(Collections.singletonList(String.valueOf(answer[1])), tips());
        }
        // A fourth entry with no share before it produces no tip, because each answer is used up
        // by the share it belongs to.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra(BaseResp.EXTRA_ERR_CODE, 0)).setup();
        assertEquals(Collections.emptyList(), tips());
    }
}
