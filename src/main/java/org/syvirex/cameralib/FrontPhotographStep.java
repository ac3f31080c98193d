/*
 * Runs the front-body step of partial photograph mode, between the head step and the back step.
 * capture disables auto-scan and cancels model generation before the activity takes the picture.
 * finishCapture cuts a centred 259:202 band from the capture, scales it to 259x202 and trims four
 * rows. It pastes the result onto the head image at y 310 and saves that composite. It then pastes
 * a mirrored copy at x 251, keeps the result as activity.syntheticBitmap, starts GenerateModelTask
 * with it and moves on through nextStep. lastStep returns to the head step, and switchMode and
 * restoreStep save or reload the files that carry this step's work between modes.
 */
package org.syvirex.cameralib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.zentelio.miniworld.R;

import java.io.File;

import org.syvirex.lib.CommonNatives;
import org.syvirex.lib.FileUtils;
import org.syvirex.lib.ImageUtil;

final class FrontPhotographStep implements IARCameraStep {
	private final CameraActivity activity;
	private static String TAG = "CameraActivity Front";
	/**
	 * Makes sure the 50004 statistics event is sent at most once per instance, and only from
	 * nextStep when nothing was captured.
	 */
	private boolean hasCollectStatistic = false;

	FrontPhotographStep(CameraActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void capture() {
		this.activity.cropImageView.setAutoScanEnable(false);
		this.activity.cropImageView.setShowGuideLine(false);
		// A task that is already cancelled is not cancelled again; the field is then cleared
		// either way, so later null checks see no task.
		if (this.activity.generateModelTask != null && !this.activity.generateModelTask.isCancelled()) {
			this.activity.generateModelTask.cancel(true);
		}
		this.activity.generateModelTask = null;
		// Going back is disabled while the picture is taken; finishCapture enables it again.
		this.activity.tvLastStep.setEnabled(false);
		this.activity.capture();
	}

	// 裁切图片下方的偏色
	private static Bitmap scissorFrontBitmap(Bitmap bitmap) {
		// The output keeps the width and is four rows shorter than the input. For a 259x202
		// input the result is 259x198. An input 4 rows tall or less gives a zero or negative
		// height, and createBitmap rejects that.
		Bitmap scissorFrontBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight() - 4,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scissorFrontBitmap);
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight() - 4);
		Rect dst = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight() - 4);
		canvas.drawBitmap(bitmap, src, dst, null);
		return scissorFrontBitmap;
	}

	// 水平翻转图片
	private static Bitmap horizontallyFlipBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.preScale(-1, 1); // 镜像翻转
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Target size of the front strip, and also the aspect ratio used to size the crop band.
	 */
	static final int SVG_WIDTH = 259;
	static final int SVG_HEIGHT = 202;

	@Override
	public void finishCapture() throws Throwable {
		int
				firstCropLength = this.activity.cropImageView.getBitmap().getWidth();
		// Band height matches the 259:202 ratio for the full width; for a 1080x1920 bitmap it is
		// ceil(1080*202/259) = ceil(842.3) = 843.
		int secondCropLength = (int) Math.ceil(firstCropLength * 1.0 * SVG_HEIGHT / SVG_WIDTH);
		// Half-width and mid-width are equal, so x runs from 0 to 2*(width>>>1), which drops the
		// last column on odd widths. In the 1080x1920 example the rows run from 960-421 = 539 to
		// 960+421 = 1381.
		int cropHalfWidth = firstCropLength >>> 1;

		int cropMidWidth = firstCropLength >>> 1;
		int cropMidHeight = this.activity.cropImageView.getBitmap().getHeight() >>> 1;

		Bitmap
				firstCropBitmap = this.activity.cropImageView.crop(cropMidWidth - cropHalfWidth,
						cropMidHeight - (secondCropLength >>> 1), cropMidWidth + cropHalfWidth,
						cropMidHeight + (secondCropLength >>> 1)); // 裁剪图片

		// Scaled without filtering to exactly 259x202, whatever the band size.
		Bitmap secondCropBitmap = Bitmap.createScaledBitmap(firstCropBitmap, SVG_WIDTH, SVG_HEIGHT, false);

		ImageUtil.recycle(firstCropBitmap);
		Bitmap scissorBitmap = scissorFrontBitmap(secondCropBitmap); // 裁剪掉偏色
		// The activity keeps a separate copy because scissorBitmap is recycled further down.
		activity.cropBitmap = Bitmap.createBitmap(scissorBitmap);

		Bitmap
				headBitmap = BitmapFactory.decodeFile(FileUtils.getDataPath(activity) + FILENAME_HEAD); // 加载头部图
		// If the head file is missing or fails to decode, the bundled R.raw.male image is used,
		// scaled to 512x512 like a saved head.
		if (headBitmap == null) {
			headBitmap = Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(activity.getResources(), R.raw.male), 512, 512, false);
		}
		// The 198-row strip is pasted at y 310, so it covers rows 310 to 507 of a 512-tall head.
		Bitmap syntheticBitmap = ImageUtil.mergeBitmap(
				headBitmap, scissorBitmap,
				0, 310);
		// This composite has only the unmirrored strip on the left; this step's onSaveBitmap
		// ignores the result.
		activity.new SaveBitmapTask(this, FileUtils.getDataPath(activity) + FILENAME_HEAD_FRONT)
				.execute(syntheticBitmap); // 保存正面照片

		Bitmap horizontal = horizontallyFlipBitmap(scissorBitmap);
		// The mirror goes at x 251. With the 259-wide strip it ends at column 510, inside a
		// 512-wide head.
		Bitmap horizontalMerge = ImageUtil.mergeBitmap(syntheticBitmap, horizontal, 251, 310);
		// activity.syntheticBitmap here is still the previous composite, not the local
		// syntheticBitmap being saved above.
		ImageUtil.recycle(headBitmap, scissorBitmap, horizontal, activity.syntheticBitmap); // 释放Bitmap资源
		// A copy is stored because horizontalMerge itself is handed to GenerateModelTask.
		activity.syntheticBitmap = Bitmap.createBitmap(horizontalMerge);
		this.activity.generateModelTask = this.activity.new GenerateModelTask(horizontalMerge, 20330).execute();

		this.activity.layoutMiddle.setVisibility(View.INVISIBLE);
		this.activity.tvLastStep.setEnabled(true);
		this.activity.tvNextStep.setEnabled(true);
		this.activity.tvCancel.setVisibility(View.VISIBLE);
		this.activity.layoutSwitchMode.setVisibility(View.VISIBLE);
		this.activity.layoutSwitchToCard.setEnabled(true);
		this.activity.layoutSwitchToPartial.setEnabled(true);
		this.activity.layoutScanQRCode.setVisibility(View.VISIBLE);
		// Moving straight on: if hasCaptured is still set, nextStep restarts the camera and saves
		// the mirrored composite to FILENAME_HEAD_FRONT_FAKE.
		nextStep();
	}

	@Override
	public void onSaveBitmap(File file) {
	}

	@Override
	public void lastStep() {
		// The preview goes back to the bundled default model, since the head work is thrown away
		// further down.
		this.activity.generateModelTask = this.activity.new GenerateModelTask(
				ASSETS_PATH_CARD_DEFAULT,
				20328,
				true).execute();
		this.activity.blinkPreviewText();
		this.activity.cropImageView.setVisibility(View.GONE);
		this.activity.maskView.setVisibility(View.VISIBLE);
		this.activity.layoutMiddle.setVisibility(View.VISIBLE);
		this.activity.imgCaptureShape.setImageResource(R.drawable.ar_head);
		// On the right, the tips text is inset by a quarter of shorterSize.
		this.activity.tvCaptureTips.setPadding(0, 0, this.activity.shorterSize >>> 2, 0);
		this.activity.tvCaptureTips.setText(CommonNatives.GetS(20331));
		this.activity.tvFirstStep.setAlpha(1f);
		this.activity.tvSecondStep.setAlpha(0.5f);
		this.activity.tvLastStep.setEnabled(false);
		this.activity.tvNextStep.setEnabled(true);
		this.activity.layoutCapture.setVisibility(View.VISIBLE);
		this.activity.layoutSwitchMode.setVisibility(View.VISIBLE);
		if (this.activity.hasCaptured) {
			this.activity.hasCaptured = false;
			this.activity.cameraView.start();
		}
		// The stored head image and the composite are discarded, so restoreStep and finishCapture
		// fall back to the defaults until a new head is taken.
		FileUtils.delete(FileUtils.getDataPath(this.activity) + FILENAME_HEAD);
		ImageUtil.recycle(this.activity.syntheticBitmap);
		this.activity.syntheticBitmap = null;
		this.activity.currentStep = this.activity.headPhotographStep;
	}

	@Override
	public void nextStep() {
		this.activity.blinkPreviewText();
		this.activity.cropImageView.setVisibility(View.GONE);
		this.activity.maskView.setVisibility(View.VISIBLE);
		this.activity.layoutMiddle.setVisibility(View.VISIBLE);
		this.activity.imgCaptureShape.setImageResource(R.drawable.ar_body);
		this.activity.tvCaptureTips.setText(CommonNatives.GetS(20333));
		this.activity.imgHelp.setEnabled(true);
		this.activity.tvSecondStep.setAlpha(0.5f);
		this.activity.tvThirdStep.setAlpha(1f);
		this.activity.tvLastStep.setEnabled(true);
		this.activity.layoutCapture.setEnabled(true);
		this.activity.layoutCapture.setVisibility(View.VISIBLE);
		// With a capture, the camera restarts and the current composite is saved as the fake file;
		// without one, the statistics event is sent once.
		if (this.activity.hasCaptured) {
			this.activity.cameraView.start();
			this.activity.new SaveBitmapTask(this, FileUtils.getDataPath(this.activity) + FILENAME_HEAD_FRONT_FAKE)
					.execute(this.activity.syntheticBitmap);
		} else if (!hasCollectStatistic) {
			CommonNatives.CallLuaString("statisticsGameEvent(50004, \"%d\", 2)");
			hasCollectStatistic = true;
		}
		// hasCaptured is cleared on both paths before the back step becomes current.
		this.activity.hasCaptured = false;
		this.activity.currentStep = this.activity.backPhotographStep;
	}

	@Override
	public void switchMode(boolean isPartialPhotograph) {
		// Only a switch to card mode acts here.
		if (isPartialPhotograph) {
			return;
		}
		// The composite is saved so that restoreStep can reload it; lastBodyStep lets the card
		// step's switchMode come back to this step.
		this.activity.new SaveBitmapTask(this, FileUtils.getDataPath(this.activity) + FILENAME_HEAD_FRONT_FAKE)
				.execute(this.activity.syntheticBitmap);
		this.activity.lastBodyStep = this;
		this.activity.currentStep = this.activity.cardPhotographStep.restoreStep();
	}

	@Override
	public IARCameraStep restoreStep() {
		// The preview source is chosen in order: the fake composite, then the head image, then the
		// bundled default, each with its own text id.
		File file = new File(FileUtils.getDataPath(this.activity) + FILENAME_HEAD_FRONT_FAKE);
		if (file.exists()) {
			this.activity.generateModelTask = this.activity.new GenerateModelTask(file.getPath(), 20330).execute();
		} else {
			File file2 = new File(FileUtils.getDataPath(this.activity) + FILENAME_HEAD);
			if (file2.exists()) {
				this.activity.generateModelTask = this.activity.new GenerateModelTask(file2.getPath(), 20329).execute();
			} else {
				this.activity.generateModelTask = this.activity.new GenerateModelTask(
						ASSETS_PATH_CARD_DEFAULT,
						20328,
						true).execute();
			}
		}
		if (this.activity.hasCaptured) {
			this.activity.hasCaptured = false;
			this.activity.cameraView.start();
		}
		this.activity.cropImageView.setAutoScanEnable(false);
		this.activity.cropImageView.setShowPoints(false);
		this.activity.layoutMiddle.setVisibility(View.VISIBLE);
		this.activity.imgCaptureShape.setImageResource(R.drawable.ar_body);
		this.activity.tvCaptureTips.setVisibility(View.VISIBLE);
		this.activity.tvCaptureTips.setPadding(0, 0, 0, 0);
		this.activity.tvCaptureTips.setText(CommonNatives.GetS(20332));
		this.activity.tvCaptureTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activity.getResources()
				.getDimensionPixelSize(R.dimen.arcamera_ts_capture_tips_partial_photograph));
		RelativeLayout.LayoutParams
				layoutParams = (RelativeLayout.LayoutParams) this.activity.tvCaptureTips.getLayoutParams();
		// This reverses the card step's rules, centring the tips text in its parent instead of
		// pinning it to the bottom.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		this.activity.layoutPreview.setVisibility(View.VISIBLE);
		this.activity.tvPreview.setText(CommonNatives.GetS(20330));
		this.activity.tvFirstStep.setAlpha(0.5f);
		this.activity.tvSecondStep.setAlpha(1f);
		this.activity.tvThirdStep.setAlpha(0.5f);
		this.activity.tvLastStep.setEnabled(true);
		this.activity.tvNextStep.setEnabled(true);
		this.activity.layoutSwitchToCard.setBackgroundResource(R.drawable.arcamera_bg_layout_switch_photograph_mode_off);
		this.activity.layoutSwitchToPartial.setBackgroundResource(R.drawable.btn_middle_yellow);
		this.activity.layoutSwitchToCard.getLayoutParams().height = this.activity.getResources()
				.getDimensionPixelOffset(R.dimen.arcamera_h_layout_switch_photograph_mode_off);
		this.activity.layoutSwitchToPartial.getLayoutParams().height = this.activity.getResources()
				.getDimensionPixelOffset(R.dimen.arcamera_h_layout_switch_photograph_mode_on);
		this.activity.imgSwitchToCard.setImageResource(R.drawable.icon_shot_part_n);
		this.activity.imgSwitchToPartial.setImageResource(R.drawable.icon_shot_whole_h);
		this.activity.layoutCapture.setVisibility(View.VISIBLE);
		this.activity.tvCurrentPhotograph.setText(CommonNatives.GetS(20324));
		return this;
	}

	@Override
	public void openGuideWindow() {
		this.activity.openGuideWindow(5);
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
