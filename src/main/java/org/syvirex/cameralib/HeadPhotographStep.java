/*
 * Runs the head-photograph stage of the camera flow, driving the shared widgets and bitmaps owned
 * by CameraActivity. restoreStep sets up the screen and starts model generation from the default
 * texture. capture cancels any running generation before the activity takes a photo. finishCapture
 * crops a centred band of the photo, pastes it onto a 512x512 texture and starts generation from
 * it, then nextStep moves the activity on to frontPhotographStep. switchMode(false) instead hands
 * control to cardPhotographStep and records this step as lastBodyStep so it can be returned to.
 */
package org.syvirex.cameralib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.zentelio.miniworld.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.syvirex.lib.CommonNatives;
import org.syvirex.lib.FileUtils;
import org.syvirex.lib.ImageUtil;

final class HeadPhotographStep implements IARCameraStep {

	private static final String TAG = "CameraActivity Head";

	/**
	 * Makes the statistics call in nextStep fire at most once per instance, and only when
	 * advancing without a new capture.
	 */
	private boolean hasCollectStatistic = false;

	private final CameraActivity activity;

	/**
	 * Together with SVG_HEIGHT, gives the pixel size of the head crop; their ratio sets the height
	 * of the band cut from the photo.
	 */
	private static final int SVG_WIDTH = 371;

	private static final int SVG_HEIGHT = 281;

	HeadPhotographStep(final CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void scanQRCode() {
		activity.scanQRCode();
	}

	@Override
	public void openGuideWindow() {
		activity.openGuideWindow(4);
	}

	@Override
	public void finishActivity() {
		activity.finishActivity();
	}

	@Override
	public IARCameraStep restoreStep() {
		activity.generateModelTask = activity.new GenerateModelTask(IARCameraStep.ASSETS_PATH_CARD_DEFAULT, 20328, true).execute();
		// A captured photo leaves the preview stopped, so the camera is restarted before this step
		// is shown again.
		if (activity.hasCaptured) {
			activity.hasCaptured = false;
			activity.cameraView.start();
		}
		activity.cropImageView.setAutoScanEnable(false);
		activity.cropImageView.setShowPoints(false);
		activity.layoutMiddle.setVisibility(View.VISIBLE);
		activity.imgCaptureShape.setImageResource(R.drawable.ar_head);
		activity.tvCaptureTips.setVisibility(View.VISIBLE);
		// Right padding is a quarter of shorterSize, shifting the centred tips to the left.
		activity.tvCaptureTips.setPadding(0, 0, activity.shorterSize >>> 2, 0);
		activity.tvCaptureTips.setText(CommonNatives.GetS(20331));
		activity.tvCaptureTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.arcamera_ts_capture_tips_partial_photograph));
		final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) activity.tvCaptureTips.getLayoutParams();
		// An anchor of 0 clears the bottom rule, so the tips end up centred.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		activity.layoutPreview.setVisibility(View.VISIBLE);
		activity.tvPreview.setText(CommonNatives.GetS(20328));
		activity.tvFirstStep.setAlpha(1f);
		activity.tvSecondStep.setAlpha(.5f);
		activity.tvThirdStep.setAlpha(.5f);
		activity.tvLastStep.setEnabled(false);
		activity.tvNextStep.setEnabled(true);

		activity.layoutSwitchToCard.setBackgroundResource(R.drawable.arcamera_bg_layout_switch_photograph_mode_off);
		activity.layoutSwitchToPartial.setBackgroundResource(R.drawable.btn_middle_yellow);

		activity.layoutSwitchToCard.getLayoutParams().height = activity.getResources().getDimensionPixelOffset(R.dimen.arcamera_h_layout_switch_photograph_mode_off);
		activity.layoutSwitchToPartial.getLayoutParams().height = activity.getResources().getDimensionPixelOffset(R.dimen.arcamera_h_layout_switch_photograph_mode_on);

		activity.imgSwitchToCard.setImageResource(R.drawable.icon_shot_part_n);
		activity.imgSwitchToPartial.setImageResource(R.drawable.icon_shot_whole_h);

		activity.layoutCapture.setVisibility(View.VISIBLE);
		activity.tvCurrentPhotograph.setText(CommonNatives.GetS(20324));
		return this;
	}

	@Override
	public void nextStep() {
		activity.blinkPreviewText();
		activity.cropImageView.setVisibility(View.GONE);
		activity.maskView.setVisibility(View.VISIBLE);
		activity.layoutMiddle.setVisibility(View.VISIBLE);
		activity.imgCaptureShape.setImageResource(R.drawable.ar_body);
		activity.tvCaptureTips.setPadding(0, 0, 0, 0);
		activity.tvCaptureTips.setText(CommonNatives.GetS(20332));

		activity.imgHelp.setEnabled(true);
		activity.tvFirstStep.setAlpha(.5f);
		activity.tvSecondStep.setAlpha(1f);
		activity.tvLastStep.setEnabled(true);
		activity.tvNextStep.setEnabled(true);

		activity.layoutCapture.setVisibility(View.VISIBLE);

		if (activity.hasCaptured) {
			activity.hasCaptured = false;
			// Only a fresh capture is written to the head file, and the camera is restarted after
			// the save task is queued.
			activity.new SaveBitmapTask(this, FileUtils.getDataPath(activity) + IARCameraStep.FILENAME_HEAD).execute(activity.syntheticBitmap);
			activity.cameraView.start();
		} else {
			if (!hasCollectStatistic) {
				CommonNatives.CallLuaString("statisticsGameEvent(50004, \"%d\", 1)");
				hasCollectStatistic = true;
			}
		}
		// The switch to the front step happens on both branches, after the save has been queued.
		activity.currentStep = activity.frontPhotographStep;
	}

	@Override
	public void lastStep() {}

	@Override
	public void capture() {
		// Cancelling a pending generation before the photo is taken keeps its result from arriving
		// after the new capture.
		if (activity.generateModelTask != null) {
			if (!activity.generateModelTask.isCancelled()) {
				activity.generateModelTask.cancel(true);
			}
		}
		activity.generateModelTask = null;
		// Hidden while capturing; finishCapture makes it visible again.
		activity.layoutSwitchMode.setVisibility(View.INVISIBLE);
		activity.capture();
	}

	@Override
	public void finishCapture() throws Throwable {
		final int width = activity.cropImageView.getBitmap().getWidth();
		final int halfWidth = (width) >>> 1;
		final int halfHeight = (activity.cropImageView.getBitmap().getHeight()) >>> 1;
		final int halfSvgHeight = ((int)(1.0 * width * SVG_HEIGHT / SVG_WIDTH)) >>> 1;
		// The left edge is always 0 and the right edge is 2*halfWidth. For a 1080x1920 bitmap, the
		// band is 1080*281/371 = 818 px tall (half 409), so the crop is (0, 551, 1080, 1369).
		Bitmap crop = activity.cropImageView.crop(halfWidth - halfWidth, halfHeight - halfSvgHeight, halfWidth + halfWidth, halfHeight + halfSvgHeight);
		Bitmap resizeCrop = Bitmap.createScaledBitmap(crop, SVG_WIDTH, SVG_HEIGHT, true);
		ImageUtil.recycle(crop);
		// Drops the two leftmost columns and the top row, leaving 369x280 pixels.
		Bitmap crop2 = Bitmap.createBitmap(resizeCrop, 2, 1, SVG_WIDTH - 2, SVG_HEIGHT - 1);
		ImageUtil.recycle(resizeCrop);
		activity.cropBitmap = Bitmap.createBitmap(crop2);
		Bitmap mergeAssetBitmap;
		// If the asset is missing, a raw resource texture is used instead; other I/O errors
		// propagate out of finishCapture.
		try (InputStream in = activity.getAssets().open(ASSETS_PATH_CARD_DEFAULT)) {
			mergeAssetBitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			mergeAssetBitmap = BitmapFactory.decodeResource(activity.getResources(), R.raw.arcamera_texture_default_ar_skin);
		}
		// Scaled without filtering; the head crop is drawn at its top-left corner.
		final Bitmap resizeMergeAssetBitmap = Bitmap.createScaledBitmap(mergeAssetBitmap, 512, 512, false);
		final Bitmap mergedBitmap = ImageUtil.mergeBitmap(resizeMergeAssetBitmap, crop2, 0f, 0f);
		ImageUtil.recycle(crop2);
		// The previous synthetic bitmap is recycled before the field is replaced.
		ImageUtil.recycle(activity.syntheticBitmap);
		activity.syntheticBitmap = Bitmap.createBitmap(mergedBitmap);
		ImageUtil.recycle(resizeMergeAssetBitmap);
		activity.generateModelTask = activity.new GenerateModelTask(mergedBitmap, 20329).execute(); // 生成头部模型
		activity.layoutMiddle.setVisibility(View.INVISIBLE);
		activity.tvNextStep.setEnabled(true);
		activity.tvCancel.setVisibility(View.VISIBLE);
		activity.layoutSwitchMode.setVisibility(View.VISIBLE);
		activity.layoutSwitchToCard.setEnabled(true);
		activity.layoutSwitchToPartial.setEnabled(true);
		activity.layoutScanQRCode.setVisibility(View.VISIBLE);
		// Ends by advancing to the front step, with the controls that were hidden during capture
		// re-enabled.
		nextStep();
	}

	@Override
	public void onSaveBitmap(final File file) { }

	@Override
	public void switchMode(final boolean toPartial) {
		// This step is shown with the partial switch highlighted, so a request for partial mode
		// does nothing.
		if (toPartial) {
			return;
		}
		activity.new SaveBitmapTask(this, FileUtils.getDataPath(activity) + IARCameraStep.FILENAME_HEAD).execute(activity.syntheticBitmap);
		activity.lastBodyStep = this;
		// The card step's restoreStep return value becomes the current step.
		activity.currentStep = activity.cardPhotographStep.restoreStep();
	}

}
