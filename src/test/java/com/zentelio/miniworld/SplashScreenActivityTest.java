/*
 * Exercises the deep-link splash screen through its outcomes. On first run it shows the privacy
 * dialog, and agreeing stores the flag and asks for permissions through PermissionsActivity.
 * Disagreeing finishes every registered activity and kills the process. With an earlier agreement
 * and permissions already held, it goes straight to the game after a short delay. A refused
 * request still leads to the game. The game intent carries the original URI plus scheme extras
 * parsed from its query. Scheme values are static on AbsSplashScreenActivity, so reset puts them
 * back after each test.
 */
package com.zentelio.miniworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.zentelio.miniworld.permissions.PermissionsActivity;
import com.zentelio.miniworld.util.PrivacyDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.syvirex.lib.ActivityUtils;
import org.syvirex.lib.EngineShadows;
import org.syvirex.lib.SimplePreference;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    /**
     * The two permissions the splash is expected to ask for, in this order; read storage is not
     * among them.
     */
    private static final String[] ASKED = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    @After
    public void reset() {
        EngineShadows.closeGame();
        AbsSplashScreenActivity.mSchemeType = "";
        AbsSplashScreenActivity.mSchemeUin = 0;
        AbsSplashScreenActivity.mSchemePw = "";
    }

    private static Activity launch(String uri) {
        // The class is set explicitly while the intent keeps ACTION_VIEW and the URI, as a deep
        // link would deliver them.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        return Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
    }

    private static void agreedBefore() {
        SimplePreference.putBoolean("privacy_agreement", true, RuntimeEnvironment.getApplication());
    }

    /**
     * Asserts the splash went to the permission screen with request code 123 and the ASKED list
     * under the request_permission extra, and returns that request so a result can be fed back.
     */
    private static IntentForResult permissionRequest(Activity splash) {
        IntentForResult asked = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(PermissionsActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(123, asked.requestCode);
        assertEquals(Arrays.asList(ASKED), Arrays.asList(asked.intent.getStringArrayExtra("request_permission")));
        return asked;
    }

    /**
     * The game is started with a plain startActivity, not for result, and the splash is finishing
     * by then.
     */
    private static Intent startedGame(Activity splash) {
        Intent game = shadowOf(splash).getNextStartedActivity();
        assertEquals(MiniWorldActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return game;
    }

    @Test
    public void firstRunAgreeAskPermissionsThenStartGameWithSchemeData() {
        Activity splash = launch("zentelio://room?uin=42&pw=x&type=t");
        View image = splash.findViewById(R.id.splash_screen_layout);
        // Robolectric records the resource id a drawable was created from, which identifies the
        // splash background.
        assertEquals(R.drawable.splashscreen, shadowOf(image.getBackground()).getCreatedFromResId());
        TextView tips = splash.findViewById(R.id.splash_screen_tv_tips1);
        assertTrue(tips.isShown() && tips.getText().toString().startsWith("抵制不良游戏"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        // Tapping agree stores the flag, dismisses the dialog and leads on to the permission
        // request.
        dialog.findViewById(R.id.privacy_agree).performClick();
        assertTrue(SimplePreference.getBoolean("privacy_agreement", false, splash));
        assertFalse(dialog.isShowing());

        IntentForResult asked = permissionRequest(splash);
        // Result code 0 is what PermissionsActivity returns when everything is granted; here it
        // leads to the success toast.
        shadowOf(splash).receiveResult(asked.intent, 0, null);
        // Idling lets the toast posted from the result handler appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        Intent game = startedGame(splash);
        // The query uin=42&pw=x&type=t maps to schemeuin 42 as an int extra, schemepw "x" and
        // schemetype "t", and the URI itself is passed on as the intent data.
        assertEquals("zentelio://room?uin=42&pw=x&type=t", game.getDataString());
        assertEquals("t", game.getStringExtra("schemetype"));
        assertEquals(42, game.getIntExtra("schemeuin", 0));
        assertEquals("x", game.getStringExtra("schemepw"));
    }

    @Test
    public void disagreeClosesEverything() {
        // A second activity added to ActivityUtils' list shows that disagreeing closes every
        // registered activity, not just the splash.
        Activity other = Robolectric.buildActivity(PrivacyContractActivity.class).setup().get();
        ActivityUtils.addActivity(other);
        Activity splash = launch("zentelio://room");
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_disagree).performClick();
        assertTrue(splash.isFinishing() && other.isFinishing());
        // Reading with a default of true shows the flag was written as false, not merely left
        // unset.
        assertFalse(SimplePreference.getBoolean("privacy_agreement", true, splash));
        // Robolectric records killProcess on the own pid instead of ending the JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void agreedAndGrantedStartsGameAfterOneSecondWithDefaultType() {
        agreedBefore();
        // With all three permissions granted before launch, no permission screen is started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Activity splash = launch("zentelio://room?uin=7");
        assertNull(ShadowDialog.getLatestDialog());
        // After 950 ms nothing has started and after 1000 ms the game has, so the delay lies in
        // (950, 1000] ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(950));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent game = startedGame(splash);
        // A URI without type falls back to "join_room", and one without pw gives the empty string.
        assertEquals("join_room", game.getStringExtra("schemetype"));
        assertEquals(7, game.getIntExtra("schemeuin", 0));
        assertEquals("", game.getStringExtra("schemepw"));
    }

    @Test
    public void refusedPermissionsStillStartGame() {
        agreedBefore();
        Activity splash = launch("zentelio://room");
        IntentForResult asked = permissionRequest(splash);
        // -1 is the refusal code from PermissionsActivity; it brings the failure toast, but the
        // game is started anyway.
        shadowOf(splash).receiveResult(asked.intent, -1, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        startedGame(splash);
    }

    @Test
    public void privacyLinkShowsThePolicyAsFormattedText() {
        Activity splash = launch("zentelio://room");
        // The link in the dialog opens the policy as an ordinary in-app activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_link).performClick();
        Intent shown = shadowOf(splash).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(PrivacyContractActivity.class, shown).setup().get();
        assertEquals("隐私政策", page.getTitle().toString());
        String text = ((TextView) page.findViewById(R.id.tv_content)).getText().toString();
        // The policy is rendered to plain text with headings on their own lines and no tag
        // characters left; the text doubles as the assertion message so a failure prints it.
        assertTrue(text, text.startsWith("隐私政策\n") && text.contains("\n一、我们收集的信息\n"));
        assertTrue(text.contains("删除您的个人信息。") && !text.contains("<"));
    }
}
