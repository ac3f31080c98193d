/*
 * Asks the user for runtime permissions on behalf of a calling activity and reports back through
 * the activity result: 0 when every requested permission is held, -1 otherwise. A caller starts it
 * with one of the static starters. onResume checks the permissions passed in the intent and asks
 * the system only when one is missing. onRequestPermissionsResult then either finishes, hands off
 * to the camera, or, while storage is still denied, moves the user between a warning dialog and
 * the app settings screen until storage is granted or the user cancels.
 */
package com.zentelio.miniworld.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.zentelio.miniworld.R;

import org.syvirex.lib.AppPlayBaseActivity;

public class PermissionsActivity extends Activity {

    /**
     * Kept so onActivityResult can dismiss the storage warning once storage has been granted from
     * the settings screen.
     */
    private AlertDialog dialog;

    /**
     * Request code for the settings screen; onActivityResult reacts the same way whatever code
     * comes back.
     */
    private final int DIALOG_REQUEST_CODE = 456;
    /**
     * Used instead of PERMISSION_REQUEST_CODE when the intent carries a camera filename, so that a
     * full grant leads on to starting the camera.
     */
    private final int CAMERA_REQUEST_CODE = 789;

    private static final int PERMISSION_REQUEST_CODE = 0; // 权限请求码
    private static final String EXTRA_PERMISSIONS =
            "request_permission"; // 权限参数
    private static final String EXTRA_CAMERA_FILENAME =
            "EXTRA_CAMERA_FILENAME"; // camera参数
    private static final String EXTRA_CAMERA_MODE =
            "EXTRA_CAMERA_MODE"; // camera参数
    private static final String EXTRA_CAMERA_CLEAROLD =
            "EXTRA_CAMERA_CLEAROLD"; // camera参数
    /**
     * When false, the next onResume skips the check once and resets the flag to true. It is set
     * false while the storage dialog is up, so that resuming from the system prompt or from
     * settings does not raise a new request beneath the dialog.
     */
    private boolean isRequireCheck; // 是否需要系统权限检测

    /**
     * The permissions go into the intent as a String array. The caller's onActivityResult receives
     * requestCode with result 0 when every permission is already held or is newly granted.
     */
    public static void startActivityForResult(Activity activity,
                                              int requestCode,
                                              String... permission) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permission);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    /**
     * Same as the plain starter, but the filename, mode and clearOld extras make a full grant
     * start the camera through the base activity.
     */
    public static void startActivityForResultWithCamare(Activity activity, int requestCode,
                                                        String filename, int photographMode, boolean clearOld,
                                                        String... permission) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permission);
        intent.putExtra(EXTRA_CAMERA_FILENAME, filename);
        intent.putExtra(EXTRA_CAMERA_MODE, photographMode);
        intent.putExtra(EXTRA_CAMERA_CLEAROLD, clearOld);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both starters set EXTRA_PERMISSIONS, so this catches only launches that bypass them.
        if (getIntent() == null || !getIntent().hasExtra(EXTRA_PERMISSIONS)) {
            throw new RuntimeException(
                    "PermissionsActivity需要使用静态startActivityForResult方法启动!");
        }
        isRequireCheck = true;
        // Until a check ends, the result is -1, so leaving by back or by the system reports nothing granted.
        setResult(-1);
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.i("PermissionsActivity", "onResume");
        // Example: asked for CAMERA and WRITE_EXTERNAL_STORAGE with both already held, the
        // activity finishes at once with 0 and the system prompt never shows.
        if (isRequireCheck) {
            String[] permissions = getPermissions();
            if (PermissionsChecker.lacksPermissions(this, permissions)) {
                requestPermissions(permissions); // 请求权限
            } else {
                setResult(0);
                finish();
            }
        } else {
            isRequireCheck = true;
        }
    }

    private String[] getPermissions() {
        return getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
    }


    /**
     * 请求权限兼容低版本
     */
    private void requestPermissions(String... permissions) {
        if (getIntent().hasExtra(EXTRA_CAMERA_FILENAME)) {
            ActivityCompat.requestPermissions(this, permissions, CAMERA_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * 系统请求权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // A full grant under either request code sets isRequireCheck to true, so a later onResume
        // checks again rather than skipping.
        if ((requestCode == PERMISSION_REQUEST_CODE) && hasAllPermissionsGranted(grantResults)) {
            isRequireCheck = true;
            setResult(0);
            finish();
        } else if ((requestCode == CAMERA_REQUEST_CODE) && hasAllPermissionsGranted(grantResults)) {
            isRequireCheck = true;
            // If any camera extra is absent, the method returns without starting the camera or
            // finishing.
            if (getIntent() == null || !getIntent().hasExtra(EXTRA_CAMERA_FILENAME) || !getIntent().hasExtra(EXTRA_CAMERA_MODE) || !getIntent().hasExtra(EXTRA_CAMERA_CLEAROLD)) {
                return;
            }
            final String imageFilename = getIntent().getStringExtra(EXTRA_CAMERA_FILENAME);
            final int photographMode = getIntent().getIntExtra(EXTRA_CAMERA_MODE, 0);
            final boolean clearOld = getIntent().getBooleanExtra(EXTRA_CAMERA_CLEAROLD, true);
            // The camera is started from the shared base activity on its UI thread, so its request
            // reports back to that activity, not to this one.
            AppPlayBaseActivity.sTheActivity.runOnUiThread(new Runnable() {


                @Override
                public void run() {
                    AppPlayBaseActivity.startARCamera(imageFilename, photographMode, clearOld);
                    AppPlayBaseActivity.sBaseActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });
        } else {
            // Reached on any denial under either request code, and only storage decides the
            // outcome. With storage held, a denied camera finishes with -1. With storage missing,
            // the settings dialog opens.
            if (PermissionsChecker.lacksPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                isRequireCheck = false;
                showDialogTipUserGoToAppSetting();
            } else {
                isRequireCheck = true;
                setResult(-1);
                finish();
            }
        }
    }

    /**
     * Returns true only if the array is non-empty and no entry equals PERMISSION_DENIED.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty grantResults array, as after an interrupted request, grants nothing.
        if (grantResults.length == 0) {
            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }


    /**
     * 提示用户前往应用设置开启存储权限
     */
    private void showDialogTipUserGoToAppSetting() {
        // Not cancelable, so the back key cannot dismiss it. The user must choose settings or
        // cancel, and cancel ends the activity with -1.
        dialog = new AlertDialog.Builder(this,R.style.dialog_warn)
                .setTitle("存储权限不可用")
                .setMessage("请在-应用设置-权限-中，允许迷你世界使用存储权限来保存用户数据")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToAppSetting();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(-1);
                        finish();
                    }
                }).setCancelable(false).show();
    }


    /**
     * 跳转到应用设置界面
     */
    private void goToAppSetting() {
        // Opens this app's details page in system settings; the return from that page lands in
        // onActivityResult.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, DIALOG_REQUEST_CODE);
    }

    /**
     * 设置界面返回监听
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // While storage is still missing, the dialog is shown again and the onResume that follows
        // does not request again. Once it is granted, the dialog is only dismissed.
        if (PermissionsChecker.lacksPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            isRequireCheck = false;
            showDialogTipUserGoToAppSetting();
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
