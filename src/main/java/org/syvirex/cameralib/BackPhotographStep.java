/*
 * Drives a photo step that captures a second picture, merges it onto an earlier front image and
 * returns the saved result to whoever started CameraActivity. capture cancels any running model
 * preview and asks the activity to shoot; finishCapture crops the shot, merges it onto the saved
 * front or head image and calls nextStep, which saves it through SaveBitmapTask with this step
 * passed along. onSaveBitmap then finishes the activity with RESULT_OK and the saved path, or
 * cancels if the file is missing. lastStep, switchMode and restoreStep move between steps by
 * setting activity.currentStep, and they share images through files under FileUtils.getDataPath.
 */
package org.syvirex.cameralib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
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
import org.syvirex.lib.ImageUtil;
import org.syvirex.lib.ToastCompat;

final class BackPhotographStep implements IARCameraStep {
    private static final String TAG = "CameraActivity Back";
    private final CameraActivity activity;
    /**
     * Set only by finishCapture; it makes nextStep save the merged bitmap instead of reloading a
     * saved front or head image.
     */
    private boolean hasCapturedBack = false;
    /**
     * Limits the statistics event in nextStep's no-capture path to one call per instance of this
     * step.
     */
    private boolean hasCollectStatistic = false;

    BackPhotographStep(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void lastStep() {
        // Going back restarts the preview model from the head image if one was saved, otherwise
        // from the bundled default card asset.
        final File headFile = new File(FileUtils.getDataPath(activity) + FILENAME_HEAD);
        if (headFile.exists()) {
            activity.generateModelTask = activity.new GenerateModelTask(headFile.getPath(), 20329).execute();
        } else {
            activity.generateModelTask = activity.new GenerateModelTask(ASSETS_PATH_CARD_DEFAULT, 20328, true).execute();
        }
        activity.blinkPreviewText();
        activity.cropImageView.setVisibility(View.GONE);
        activity.maskView.setVisibility(View.VISIBLE);
        activity.layoutMiddle.setVisibility(View.VISIBLE);
        activity.imgCaptureShape.setImageResource(R.drawable.ar_body);
        activity.tvCaptureTips.setPadding(0, 0, 0, 0);
        activity.tvCaptureTips.setText(CommonNatives.GetS(20332));
        activity.tvSecondStep.setAlpha(1f);
        activity.tvThirdStep.setAlpha(0.5f);
        activity.tvNextStep.setEnabled(true);
        activity.layoutCapture.setVisibility(View.VISIBLE);
        // After a capture the camera view is started again and the flag cleared, so a later return
        // does not start it twice.
        if (activity.hasCaptured) {
            activity.hasCaptured = false;
            activity.cameraView.start();
        }
        // Both front images are deleted, so the front step starts fresh and the fallbacks in this
        // class drop through to the head image.
        FileUtils.delete(FileUtils.getDataPath(activity) + FILENAME_HEAD_FRONT_FAKE);
        FileUtils.delete(FileUtils.getDataPath(activity) + FILENAME_HEAD_FRONT);
        activity.currentStep = activity.frontPhotographStep;
    }

    @Override
    public void nextStep() {

        // The file goes into an arcamera folder under the data path; onSaveBitmap later reports
        // the same folder as a path relative to that data path.
        final String filePath = FileUtils.getDataPath(activity) + "/data/arcamera/";
        // A caller-supplied imageFilename wins; otherwise a name from a timestamp at one-second
        // resolution ending in .png_ is used, so two saves in the same second share a name.
        final String filename = !TextUtils.isEmpty(activity.imageFilename) ? activity.imageFilename
                : ("image_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".png_");
        final String outputFile = filePath + filename;
        FileUtils.createFile(outputFile);

        Bitmap tmpBitmap;

        // With a capture, the merged bitmap is scaled to 512x512, or the front file is decoded if
        // that bitmap is gone. Without one, the front file is tried, then the head file; if
        // neither exists the activity finishes at once with the default card path and mode 4, and
        // nothing is saved.
        if (hasCapturedBack) {
            tmpBitmap = activity.syntheticBitmap != null && !activity.syntheticBitmap.isRecycled()
                    ? Bitmap.createScaledBitmap(activity.syntheticBitmap, 512, 512, false)
                    : BitmapFactory.decodeFile(FileUtils.getDataPath(activity) + FILENAME_HEAD_FRONT);
            // This runs after the scale, so the scaled copy is what gets saved. A merged bitmap
            // that is already 512x512 can come back itself and is then kept for the save.
            if (tmpBitmap != activity.syntheticBitmap) {
                ImageUtil.recycle(activity.syntheticBitmap);
            }
        } else {
            final File frontPhotograph = new File(FileUtils.getDataPath(activity) + FILENAME_HEAD_FRONT);
            if (frontPhotograph.exists()) {
                tmpBitmap = BitmapFactory.decodeFile(frontPhotograph.getPath());
            } else {
                final File headPhotograph = new File(FileUtils.getDataPath(activity) + FILENAME_HEAD);
                if (headPhotograph.exists()) {
                    tmpBitmap = BitmapFactory.decodeFile(headPhotograph.getPath());
                } else {
                    CommonNatives.CallLuaString("statisticsGameEvent(50004, \"%d\", 3);");
                    ToastCompat.makeText(activity, CommonNatives.GetS(20296), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("camera_file_path", PASSED_ASSETS_PATH_CARD_DEFAULT);
                    intent.putExtra("photograph_mode", 4);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    return;
                }
            }
            if (!hasCollectStatistic) {
                CommonNatives.CallLuaString("statisticsGameEvent(50004, \"%d\", 3);");
                hasCollectStatistic = true;
            }
        }

        // Runs asynchronously; this step is passed with the target path, while switchMode passes
        // null for a save that needs no step.
        activity.new SaveBitmapTask(this, outputFile).execute(tmpBitmap);
    }


    @Override
    public void capture() {
        activity.cropImageView.setAutoScanEnable(false);
        activity.cropImageView.setShowGuideLine(false);
        // Any running preview task is cancelled with interruption and the field cleared, so no
        // stale task stays referenced.
        if (activity.generateModelTask != null && !activity.generateModelTask.isCancelled()) {
            activity.generateModelTask.cancel(true);
        }
        activity.generateModelTask = null;

        // Going back stays disabled until finishCapture enables it again.
        activity.tvLastStep.setEnabled(false);
        activity.capture();
    }

    /**
     * Drops the bottom 4 rows, so a 259x202 input becomes 259x198. The input must be taller than 4
     * pixels, or createBitmap throws.
     */
    private static Bitmap scissorBackBitmap(Bitmap bitmap) {
        int heightCrop = 4;
        Bitmap cropped = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight() - heightCrop, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(cropped);
        Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight() - heightCrop);
        Rect dstRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight() - heightCrop);

        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        return cropped;
    }

    @Override
    public void finishCapture() throws Exception {
        hasCapturedBack = true;
        // The crop box is full width with a 259:202 shape, centred vertically. For a
        // 1036-pixel-wide image, height is ceil(1036*202/259) = 808 and x = 518, so the box runs
        // from 0 to 1036 across and from y-404 to y+404 down. The shot is then scaled to 259x202
        // and trimmed to 259x198.
        int maxWidth = activity.cropImageView.getBitmap().getWidth();
        final int height = (int) Math.ceil(maxWidth * 1.0 * 202 / 259);
        int x = maxWidth >>> 1;
        int y = activity.cropImageView.getBitmap().getHeight() >>> 1;
        Bitmap cropBitmap = activity.cropImageView.crop(x - (maxWidth >>> 1), y - (height >>> 1), x + (maxWidth >>> 1), y + (height >>> 1));
        Bitmap backBitmap = Bitmap.createScaledBitmap(cropBitmap, 259, 202, false);
        ImageUtil.recycle(cropBitmap);
        cropBitmap = scissorBackBitmap(backBitmap);
        ImageUtil.recycle(backBitmap);

        // The activity keeps its own copy because cropBitmap is recycled after the merge.
        activity.cropBitmap = Bitmap.createBitmap(cropBitmap);
        // The front image falls back from the front file to the head file to the bundled raw male
        // image scaled to 512x512, so a base exists even with no saved photo.
        Bitmap front = BitmapFactory.decodeFile(FileUtils.getDataPath(activity) + FILENAME_HEAD_FRONT);
        if (null == front) {
            front = BitmapFactory.decodeFile(FileUtils.getDataPath(activity) + FILENAME_HEAD);
        }
        if (null == front) {
            front = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.raw.male), 512, 512, false);
        }
        // The trimmed shot is passed to mergeBitmap with 251 and 310; the old merged bitmap is
        // recycled only after this, and the activity keeps a copy of the result.
        Bitmap tmp = ImageUtil.mergeBitmap(front, cropBitmap, 251f, 310f);
        ImageUtil.recycle(front, cropBitmap, activity.syntheticBitmap);
        activity.syntheticBitmap = Bitmap.createBitmap(tmp);
        activity.layoutMiddle.setVisibility(View.INVISIBLE);
        activity.tvLastStep.setEnabled(true);
        activity.tvNextStep.setEnabled(true);
        activity.tvCancel.setVisibility(View.VISIBLE);
        activity.layoutProcessing.setVisibility(View.VISIBLE);
        activity.tvPreview.setText(CommonNatives.GetS(20330));

        // Saving starts right away, so a capture ends this step without a further button press.
        nextStep();
    }

    @Override
    public void onSaveBitmap(File outputFile) throws Throwable {
        // A null or missing file counts as failure. On success, camera_file_path is relative to
        // FileUtils.getDataPath, matching the folder nextStep wrote to, and photograph_mode is the
        // same 4 that nextStep's no-photo path reports.
        if (outputFile != null && outputFile.exists()) {
            ToastCompat.makeText(activity, CommonNatives.GetS(20296), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.putExtra("camera_file_path", "/data/arcamera/" + outputFile.getName());
            intent.putExtra("photograph_mode", 4);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            CommonNatives.CallLuaString("statisticsGameEvent(50003, \"%d\", 4)");
        } else {
            ToastCompat.makeText(activity, CommonNatives.GetS(20298), Toast.LENGTH_SHORT).show();
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            if (!CameraActivity.sLuaEnableMVCShop) {
                CommonNatives.CallLuaString("SkipCameraBtn_OnClick();");
            }
        }

    }

    @Override
    public void openGuideWindow() {
        activity.openGuideWindow(6);
    }

    @Override
    public void scanQRCode() {
        activity.scanQRCode();
    }

    @Override
    public void switchMode(boolean toPartial) {
        // This step is already partial mode, so only a switch to card mode acts.
        if (toPartial) {
            return;
        }
        //保存正胸办照已生成的混合bitmap
        activity.new SaveBitmapTask(null, FileUtils.getDataPath(activity) + FILENAME_HEAD_FRONT_BACK).execute(activity.syntheticBitmap);
        // Recording this step lets the card step return here, and the merged image saved just
        // above is the first file restoreStep looks for when it does.
        activity.lastBodyStep = this;
        activity.currentStep = activity.cardPhotographStep.restoreStep();
    }

    @Override
    public IARCameraStep restoreStep() {
        // The preview model source is chosen in order: the saved merged file, the fake front file,
        // the head file, then the default card asset.
        File backFile = new File(FileUtils.getDataPath(activity) + FILENAME_HEAD_FRONT_BACK);
        if (backFile.exists()) {
            activity.generateModelTask = activity.new GenerateModelTask(backFile.getPath(), 20330).execute();
        } else {
            File fakeFrontFile = new File(FileUtils.getDataPath(activity) + FILENAME_HEAD_FRONT_FAKE);
            if (fakeFrontFile.exists()) {
                activity.generateModelTask = activity.new GenerateModelTask(fakeFrontFile.getPath(), 20330).execute();
            } else {
                File headFile = new File(FileUtils.getDataPath(activity) + FILENAME_HEAD);
                if (headFile.exists()) {
                    activity.generateModelTask = activity.new GenerateModelTask(headFile.getPath(), 20329).execute();
                } else {
                    activity.generateModelTask = activity.new GenerateModelTask(ASSETS_PATH_CARD_DEFAULT, 20328, true).execute();
                }
            }
        }

        // As in lastStep, the camera view is started again after a capture and the flag cleared.
        if (activity.hasCaptured) {
            activity.hasCaptured = false;
            activity.cameraView.start();
        }
        activity.cropImageView.setAutoScanEnable(false);
        activity.cropImageView.setShowPoints(false);
        activity.layoutMiddle.setVisibility(View.VISIBLE);
        activity.imgCaptureShape.setImageResource(R.drawable.ar_body);
        activity.tvCaptureTips.setVisibility(View.VISIBLE);
        activity.tvCaptureTips.setPadding(0, 0, 0, 0);
        activity.tvCaptureTips.setText(CommonNatives.GetS(20333));
        activity.tvCaptureTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.arcamera_ts_capture_tips_partial_photograph));
        // addRule with 0 removes ALIGN_PARENT_BOTTOM, so the tips text is centred instead of
        // pinned to the bottom.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) activity.tvCaptureTips.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        activity.layoutPreview.setVisibility(View.VISIBLE);
        activity.tvPreview.setText(CommonNatives.GetS(20330));
        activity.tvFirstStep.setAlpha(0.5f);
        activity.tvSecondStep.setAlpha(0.5f);
        activity.tvThirdStep.setAlpha(1f);
        activity.tvLastStep.setEnabled(true);
        activity.tvNextStep.setEnabled(true);
        // The mode toggle is shown with the partial side on: its button gets the on height and
        // highlight, and the card side gets the off ones.
        activity.layoutSwitchToCard.setBackgroundResource(R.drawable.arcamera_bg_layout_switch_photograph_mode_off);
        activity.layoutSwitchToPartial.setBackgroundResource(R.drawable.btn_middle_yellow);
        activity.layoutSwitchToCard.getLayoutParams().height = activity.getResources().getDimensionPixelOffset(R.dimen.arcamera_h_layout_switch_photograph_mode_off);
        activity.layoutSwitchToPartial.getLayoutParams().height = activity.getResources().getDimensionPixelOffset(R.dimen.arcamera_h_layout_switch_photograph_mode_on);
        activity.imgSwitchToCard.setImageResource(R.drawable.icon_shot_part_n);
        activity.imgSwitchToPartial.setImageResource(R.drawable.icon_shot_whole_h);
        activity.layoutCapture.setEnabled(true);
        activity.layoutCapture.setVisibility(View.VISIBLE);
        activity.tvCurrentPhotograph.setText(CommonNatives.GetS(20324));
        // Returning this lets the caller assign it as the current step.
        return this;
    }

    @Override
    public void finishActivity() {
        activity.finishActivity();
    }
}
