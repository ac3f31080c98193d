/*
 * Runs the card mode of the camera activity, where the user takes one picture and it is handed
 * back to the caller as a file path. finishCapture crops the captured image and names a file under
 * the data path's /data/arcamera/ folder. If a capture exists, it scales the crop to 512x512 and
 * hands it to SaveBitmapTask; otherwise it cancels and closes. onSaveBitmap returns the relative
 * path and PHOTOGRAPH_MODE_CARD on success, or cancels. switchMode and restoreStep move between
 * card mode and the body steps through the activity's shared fields currentStep, lastBodyStep,
 * hasCaptured and generateModelTask.
 */
package org.syvirex.cameralib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zentelio.miniworld.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.syvirex.lib.CommonNatives;
import org.syvirex.lib.FileUtils;
import org.syvirex.lib.ToastCompat;

/**
 * Keeps no state of its own besides the owning activity; every method reads or changes that
 * activity's fields and views.
 */
final class CardPhotographStep implements IARCameraStep {
  private final CameraActivity activity;
  private static final String TAG = "CameraActivity Card";

  CardPhotographStep(CameraActivity activity) {
    super();
    this.activity = activity;
  }



  @Override
  public void finishCapture() {
    // The crop runs before hasCaptured is checked, so it also happens on the cancel path.
    Bitmap cropBitmap = this.activity.cropImageView.crop();
    String
        path = FileUtils.getDataPath(this.activity) + "/data/arcamera/";
    // A supplied imageFilename is appended as-is; otherwise the name is "image_" plus a 14-digit
    // timestamp, ending in ".png_" exactly as written.
    if (!TextUtils.isEmpty(this.activity.imageFilename)) {
      path += this.activity.imageFilename;
    } else {
      SimpleDateFormat
          sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
      path += ("image_" + sdf.format(new Date()) + ".png_");
    }
    FileUtils.createFile(path);
    if (this.activity.hasCaptured) {
      // Scaled without filtering to a fixed 512x512, so a crop that is not square is stretched.
      Bitmap
          sendBitmap = Bitmap.createScaledBitmap(cropBitmap, 512, 512, false);
      ToastCompat.makeText(this.activity, CommonNatives.GetS(20295),
          Toast.LENGTH_SHORT).show();
      this.activity.layoutProcessing.setVisibility(View.VISIBLE);
      this.activity.tvProcessingTips.setText(R.string.arcamera_be_saving_picture); // 保存图片中
      // SaveBitmapTask is given this step, whose onSaveBitmap handles the saved file.
      this.activity.new SaveBitmapTask(this, path).execute(sendBitmap); // 交给SaveBitmapTask保存

    } else {
      // Nothing captured: the caller gets RESULT_CANCELED, and the Lua skip handler runs only
      // while sLuaEnableMVCShop is false.
      this.activity.setResult(Activity.RESULT_CANCELED);
      this.activity.finish();
      this.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
      if (!CameraActivity.sLuaEnableMVCShop) {
        CommonNatives.CallLuaString("SkipCameraBtn_OnClick();");
      }
    }
  }

  @Override
  public void onSaveBitmap(File file) throws Throwable {
    // A null file or a file that does not exist counts as a failed save.
    if (file != null && file.exists()) {
      ToastCompat.makeText(this.activity, CommonNatives.GetS(20296),
          Toast.LENGTH_SHORT).show();
      Intent
          intent = new Intent();
      // The extra holds only the folder and file name, not the absolute path that starts with the
      // data path.
      intent.putExtra("camera_file_path", "/data/arcamera/" + file.getName());
      intent.putExtra("photograph_mode", PHOTOGRAPH_MODE_CARD);
      this.activity.setResult(Activity.RESULT_OK, intent);
      this.activity.finish();
      this.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

      // The statistics event is sent only after a successful save.
      CommonNatives.CallLuaString("statisticsGameEvent(50002, \"%d\", 3)");
    } else {
      ToastCompat.makeText(this.activity, CommonNatives.GetS(20298),
          Toast.LENGTH_SHORT).show();
      this.activity.setResult(Activity.RESULT_CANCELED);
      this.activity.finish();
      this.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
      if (!CameraActivity.sLuaEnableMVCShop) {
        CommonNatives.CallLuaString("SkipCameraBtn_OnClick();");
      }
    }
  }

  /**
   * Card mode has no previous or next step, so lastStep and nextStep do nothing.
   */
  @Override
  public void lastStep() {
  }

  @Override
  public void nextStep() {
  }

  @Override
  public void capture() {
    this.activity.capture();
  }

  @Override
  public void switchMode(boolean isPartialPhotograph) throws Throwable {
    // Only a switch to partial mode acts; a request for card mode while already in it is ignored.
    if (!isPartialPhotograph) {
      return;
    }
    // Without a recorded body step, the head step is used as the one to return to.
    if (this.activity.lastBodyStep == null) {
      this.activity.lastBodyStep = this.activity.headPhotographStep;
    }

    // Any running model generation is cancelled before the body step rebuilds its own preview.
    if (this.activity.generateModelTask != null) {
      this.activity.generateModelTask.cancel(true);
    }
    activity.currentStep = activity.lastBodyStep.restoreStep();
  }

  @Override
  public IARCameraStep restoreStep() {
    activity.cropImageView.setAutoScanEnable(true);
    activity.cropImageView.setShowPoints(true);
    activity.imgCaptureShape.setImageResource(R.drawable.ar_all);
    RelativeLayout.LayoutParams
        layoutParams = (RelativeLayout.LayoutParams) this.activity.tvCaptureTips.getLayoutParams();
    // Passing 0 removes the centering rule so the tips text can sit at the bottom;
    // FrontPhotographStep.restoreStep applies the reverse pair.
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    this.activity.tvCaptureTips.setPadding(0, 0, 0, 0);
    this.activity.tvCaptureTips.setText(CommonNatives.GetS(20325));
    this.activity.tvCaptureTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activity.getResources()
        .getDimensionPixelSize(R.dimen.arcamera_ts_capture_tips_card_photograph));
    this.activity.layoutPreview.setVisibility(View.INVISIBLE);
    this.activity.layoutGLSurfaceView.removeAllViews(); // 卸载GLSurfaceView
    this.activity.layoutSwitchToCard.setBackgroundResource(R.drawable.btn_middle_yellow);
    this.activity.layoutSwitchToPartial
        .setBackgroundResource(R.drawable.arcamera_bg_layout_switch_photograph_mode_off);
    this.activity.layoutSwitchToCard.getLayoutParams().height = this.activity.getResources()
        .getDimensionPixelOffset(R.dimen.arcamera_h_layout_switch_photograph_mode_on);
    this.activity.layoutSwitchToPartial.getLayoutParams().height = this.activity.getResources()
        .getDimensionPixelOffset(R.dimen.arcamera_h_layout_switch_photograph_mode_off);
    this.activity.imgSwitchToCard.setImageResource(R.drawable.icon_shot_part_h);
    this.activity.imgSwitchToPartial.setImageResource(R.drawable.icon_shot_whole_n);
    this.activity.tvCurrentPhotograph.setText(CommonNatives.GetS(20323));
    this.activity.layoutScanQRCode.setVisibility(View.VISIBLE);
    this.activity.layoutProcessing.setVisibility(View.GONE);
    // After a capture, this shows the live camera again: it hides the crop view, shows the mask
    // and capture button, clears hasCaptured and restarts the camera.
    if (this.activity.hasCaptured) {
      this.activity.cropImageView.setVisibility(View.GONE);
      this.activity.maskView.setVisibility(View.VISIBLE);
      this.activity.layoutCapture.setEnabled(true);
      this.activity.layoutCapture.setVisibility(View.VISIBLE);
      this.activity.hasCaptured = false;
      activity.cameraView.start();
    }
    return this;
  }

  @Override
  public void openGuideWindow() {
    this.activity.openGuideWindow(3);
  }

  @Override
  public void scanQRCode() {
    this.activity.scanQRCode();
  }

  @Override
  public void finishActivity() {
    this.activity.finishActivity();
  }
}
