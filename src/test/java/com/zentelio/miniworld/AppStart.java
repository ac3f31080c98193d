/*
 * Drives the app end to end as a scripted user. A stack of Screen records mirrors the activities
 * started for result. Each pass advances the main looper three seconds, then handles the first
 * that applies, in this order: a newly shown dialog, a new permission request, a newly started
 * activity, or the top activity closing. If none applies, the pass only snapshots the screen. The
 * two "last handled" references keep the loop from reacting twice to the same dialog or request,
 * and the 40-step cap stops it when the app only waits.
 */
package com.zentelio.miniworld;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The start under Robolectric: launches the manifest's launcher activity and plays the user — agrees to
 * the privacy dialog, grants what is asked — following every started activity. Each screen's visible
 * texts are printed and a PNG of it is written under target/screens/.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Relative path, resolved against the working directory of the test run.
     */
    private final File screens = new File("target/screens");
    /**
     * Running count shared by all snapshots so file names sort in capture order, e.g. 01-...,
     * 02-...; past 99 the number gets three digits.
     */
    private int shot;

    /**
     * One activity on the follow stack with the activity that started it and the request code
     * used, so its result can be passed back when it closes; the launcher entry has no caller and
     * code -1.
     */
    private static class Screen {
        final Activity activity;
        final Activity caller;
        final int requestCode;

        Screen(Activity activity, Activity caller, int requestCode) {
            this.activity = activity;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher: " + launch.getComponent().getClassName());
        Deque<Screen> stack = new ArrayDeque<>();
        stack.push(new Screen(start(launch), null, -1));
        // Last dialog tapped and last permission request granted; Robolectric keeps returning the
        // latest of each, so the identity checks below make each one handled only once.
        Dialog answered = null;
        ShadowActivity.PermissionsRequest granted = null;
        // A screen that only waits is snapshotted on every pass until the cap; the loop ends early
        // once the stack is empty.
        for (int step = 0; step < 40 && !stack.isEmpty(); step++) {
            // Three simulated seconds let pending posts and delayed runnables, such as a splash
            // timer, run before the state is inspected.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Screen top = stack.peek();
            ShadowActivity shadow = shadowOf(top.activity);
            // The latest dialog of the whole app, not just of the top activity; it is only acted
            // on while it is showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog != answered) {
                show(top.activity.getClass().getSimpleName() + " dialog", dialog.getWindow().getDecorView());
                answered = dialog;
                // Looks for a text view whose text exactly equals the agree label; without one the
                // dialog is only recorded and the loop moves on.
                View agree = find(dialog.getWindow().getDecorView(), "同意");
                if (agree != null) {
                    System.out.println("  -> tap 同意");
                    agree.performClick();
                }
                // Restarting the pass lets the looper run the click's effects before anything else
                // is checked.
                continue;
            }
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && request != granted) {
                granted = request;
                System.out.println("  -> grant " + String.join(", ", request.requestedPermissions));
                // Granting in the shadow application first keeps later permission checks
                // consistent with the all-granted result fed to the activity.
                shadowOf(app).grantPermissions(request.requestedPermissions);
                // One PERMISSION_GRANTED entry per requested permission, same length and order.
                int[] results = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                top.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                continue;
            }
            // Takes the next start-for-result off the top activity's queue; an intent without an
            // explicit component, such as a settings action, is taken but not followed.
            ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                System.out.println("  -> starts " + next.intent.getComponent().getClassName());
                stack.push(new Screen(start(next.intent), top.activity, next.requestCode));
                continue;
            }
            // Checked after new starts, so an activity that starts another and finishes has the
            // new one pushed first; it is popped only once the new one closes and it is on top
            // again.
            if (top.activity.isFinishing() || top.activity.isDestroyed()) {
                System.out.println("  <- " + top.activity.getClass().getSimpleName() + " closes, result " + shadow.getResultCode());
                stack.pop();
                // A result goes back only to a caller that used a request code of 0 or more and is
                // not finishing; the launcher entry, with no caller, never sends one.
                if (top.caller != null && top.requestCode >= 0 && !top.caller.isFinishing()) {
                    shadowOf(top.caller).receiveResult(new Intent(top.caller, top.activity.getClass()),
                            shadow.getResultCode(), shadow.getResultIntent());
                }
                continue;
            }
            // Nothing changed on this pass, so the screen is snapshotted as it stands.
            show(top.activity.getClass().getSimpleName(), top.activity.getWindow().getDecorView());
            System.out.println("  (waits)");
        }
    }

    private Activity start(Intent intent) throws Exception {
        // The class named by the intent must be an Activity, or asSubclass throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // setup() runs create, start, resume and visible; one idle then lets posts queued during
        // setup run before the snapshot.
        shadowOf(Looper.getMainLooper()).idle();
        show(type.getSimpleName(), activity.getWindow().getDecorView());
        return activity;
    }

    private void show(String name, View root) throws Exception {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("screen " + name + ": " + texts);
        // A view not yet laid out has zero size, and Bitmap.createBitmap rejects zero dimensions,
        // so only the texts are printed.
        if (root.getWidth() <= 0 || root.getHeight() <= 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Spaces become hyphens, e.g. the third shot named "SplashScreenActivity dialog" is
        // written as 03-SplashScreenActivity-dialog.png.
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name.replace(' ', '-')));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first in child order; isShown also checks ancestors, so a hidden subtree is skipped
     * whole, and empty texts are left out.
     */
    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * Returns the first exact match in depth-first order; unlike collect it does not skip hidden
     * views.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
