/*
 * Defines the contract each camera step follows, plus the shared mode codes, asset paths and file
 * names used by the steps.
 */
package org.syvirex.cameralib;

import java.io.File;

interface IARCameraStep {

	int PHOTOGRAPH_MODE_DEFAULT = 0;

	int PHOTOGRAPH_MODE_CARD = 3;

	int PHOTOGRAPH_MODE_RESTORE_NONE = 4;

	int PHOTOGRAPH_MODE_RESTORE_HEAD = 5;

	int PHOTOGRAPH_MODE_RESTORE_HEAD_FRONT = 6;

	int PHOTOGRAPH_MODE_RESTORE_HEAD_FRONT_BACK = 7;

	String ASSETS_PATH_CARD_DEFAULT = "ui/mobile/texture/bigtex_common/card_default.ktx";

	String PASSED_ASSETS_PATH_CARD_DEFAULT =  "entity/player/player12/card_default.png";

	String FILENAME_HEAD = "head.png_";

	String FILENAME_HEAD_FRONT = "head_front.png_";

	String FILENAME_HEAD_FRONT_BACK = "head_front_back.png_";

	// 正面假图
	String FILENAME_HEAD_FRONT_FAKE = "head_front_fake.png_";

	void nextStep();

	void lastStep();

	void capture() throws Throwable;

	/**
	 * Runs after capture has taken the photo and processes the captured bitmap.
	 */
	void finishCapture() throws Throwable;

	void onSaveBitmap(File parent) throws Throwable;

	void switchMode(final boolean toPartial) throws Throwable;

	/**
	 * Prepares the screen for this step and returns the step the caller should make current.
	 */
	IARCameraStep restoreStep();

	void openGuideWindow();

	void finishActivity();

	void scanQRCode();

}
