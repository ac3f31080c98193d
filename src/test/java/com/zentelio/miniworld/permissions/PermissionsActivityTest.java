/*
 * Tests the permission screen, which only works when launched through its static starter. It
 * finishes with 0 when every asked permission is already held; otherwise it asks the system with
 * request code 0 and answers -1 for a refusal, an empty answer or back. A denied storage
 * permission instead opens a dialog that can send the user to the app's settings page. The dialog
 * comes back on each return until storage is granted, and a resume in between does not ask the
 * system again.
 */
package com.zentelio.miniworld.permissions;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.syvirex.lib.EngineShadows;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;

    @After
    public void reset() {
        EngineShadows.closeGame();
    }

    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Starts the screen with the intent a caller's static starter sends. */
    private static ActivityController<PermissionsActivity> ask(String... permissions) {
        // Lets the starter build its intent from a plain caller activity, then launches the screen
        // with that intent, fully set up.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionsActivity.startActivityForResult(caller, 7, permissions);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PermissionsActivity.class, intent).setup();
    }

    private static void tap(AlertDialog dialog, int button) {
        // The click goes through the dialog's handler; idling runs whatever it posts, such as a
        // dismiss or a new start.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void allGrantedGivesResultZero() {
        grant(STORAGE, PHONE);
        PermissionsActivity screen = ask(STORAGE, PHONE).get();
        // Everything was already held, so the screen finishes during setup with code 0 and without
        // prompting.
        assertTrue(screen.isFinishing());
        assertEquals(0, shadowOf(screen).getResultCode());
    }

    @Test
    public void storageDeniedShowsTheSettingsDialogUntilGranted() {
        ActivityController<PermissionsActivity> controller = ask(STORAGE, PHONE);
        PermissionsActivity screen = controller.get();
        PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // Request code 0 is what the screen uses with the system; results are fed back with the
        // same code.
        assertEquals(0, request.requestCode);
        // Storage denied and phone granted: the storage dialog opens instead of a -1 result.
        screen.onRequestPermissionsResult(0, request.requestedPermissions, new int[] {PERMISSION_DENIED, PERMISSION_GRANTED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("存储权限不可用", shadowOf(dialog).getTitle().toString());
        // A pause/resume cycle must not prompt again, so the last request is still the same
        // object.
        controller.pause().resume();
        assertSame(request, shadowOf(screen).getLastRequestedPermission());

        // Takes anything queued before the tap, so the next read is the settings start.
        shadowOf(screen).getNextStartedActivityForResult();
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The settings page is opened for this app through a package: URI.
        assertEquals("package:com.zentelio.miniworld.huawei", settings.intent.getDataString());
        // Returning from settings with storage still denied shows a new dialog instance each time.
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        controller.pause().resume();
        assertSame(request, shadowOf(screen).getLastRequestedPermission());

        // Once storage is granted, the next return from settings dismisses the dialog and the
        // screen is not finished at that point.
        grant(STORAGE);
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertFalse(again.isShowing());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void cancelInTheDialogAndOtherDenialsGiveMinusOne() {
        PermissionsActivity screen = ask(STORAGE).get();
        screen.onRequestPermissionsResult(0, new String[] {STORAGE}, new int[] {PERMISSION_DENIED});
        // The negative button on the storage dialog gives up with -1.
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
        assertEquals(-1, shadowOf(screen).getResultCode());

        grant(STORAGE);
        screen = ask(STORAGE, PHONE).get();
        // A denial of any other permission finishes at once with -1, with no dialog.
        screen.onRequestPermissionsResult(0, new String[] {PHONE}, new int[] {PERMISSION_DENIED});
        assertTrue(screen.isFinishing());
        assertEquals(-1, shadowOf(screen).getResultCode());

        screen = ask(PHONE).get();
        // Empty arrays, as Android delivers when a request is interrupted, also count as refusal.
        screen.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertEquals(-1, shadowOf(screen).getResultCode());

        screen = ask(PHONE).get();
        // Back also answers -1.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(-1, shadowOf(screen).getResultCode());
    }

    @Test
    public void startingWithoutTheStaticStarterFails() {
        // Without the extras the starter adds, create throws.
        assertThrows(RuntimeException.class, () -> Robolectric.buildActivity(PermissionsActivity.class).create());
    }
}
