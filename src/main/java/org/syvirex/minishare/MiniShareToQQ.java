/*
 * Shares to QQ chat or QZone through the Tencent SDK. StartOnlineShare maps the platform name to a
 * scene and picks one of three bundle builders: image with link, image alone, or link with a fixed
 * icon. Each builder sends through shareToQQ with the listener given to setiUiListener. That
 * listener should be set before the first share, because each builder passes whatever value the
 * field holds at that moment. Results come back through onActivityResult, which hands request code
 * 10103 to the SDK with the same listener.
 */
package org.syvirex.minishare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.syvirex.lib.FileUtils;

public class MiniShareToQQ implements IMiniShare{

	private boolean fromGameClient;
	private Tencent mTencent;
	private Activity mActivity;
	private IUiListener iUiListener;
	
	/**
	 * Returns this so that construction and listener setup can be chained, as MiniShare does.
	 */
	public MiniShareToQQ setiUiListener(IUiListener iUiListener) {
		this.iUiListener = iUiListener;
		return this;
	}

	/**
	 * Creates the Tencent instance once per handler; every share and every result reuses it.
	 */
	MiniShareToQQ(Activity activity) {
		mActivity = activity;
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mActivity);
	}

	/**
	 * Uses req_type 1 with a title, summary and link. When FileUtils.exist accepts the path, the
	 * image goes in imageLocalUrl; otherwise it is sent as imageUrl, so a file path on disk and an
	 * http address take different keys. For the QZone scene cflag is set to 1, and the chat scene
	 * leaves it unset.
	 */
	private void shareImageAndUrl(String imgUrl, String targetUrl, String title, String description, int flag) {
		final Bundle b = new Bundle();
		b.putInt("req_type", 1);
		b.putString("title", title);
		b.putString("summary", description);
		b.putString("targetUrl", targetUrl);
		if (FileUtils.exist(imgUrl)) b.putString("imageLocalUrl", imgUrl);
		else b.putString("imageUrl", imgUrl);
		if (flag == AbsMiniShare.SHARE_SCENE_QZONE)
			b.putInt("cflag", 1);
		mTencent.shareToQQ(mActivity, b, iUiListener);
	}

	/**
	 * Uses req_type 5 to send only the image, with the same local-or-remote key choice and QZone
	 * flag as shareImageAndUrl.
	 */
	private void shareImage(String imgUrl, int flag) {
		final Bundle b = new Bundle();
		b.putInt("req_type", 5);
		if (FileUtils.exist(imgUrl)) b.putString("imageLocalUrl", imgUrl);
		else b.putString("imageUrl", imgUrl);
		if (flag == AbsMiniShare.SHARE_SCENE_QZONE)
			b.putInt("cflag", 1);
		mTencent.shareToQQ(mActivity, b, iUiListener);
	}

	/**
	 * The icon is always sent as a remote imageUrl, with no check for a local file.
	 */
	private void shareUrl(String targetUrl, String title, String description, String defIcon, int flag) {
		final Bundle b = new Bundle();
		b.putInt("req_type", 1);
		b.putString("title", title);
		b.putString("summary", description);
		b.putString("targetUrl", targetUrl);
		b.putString("imageUrl", defIcon);
		if (flag == AbsMiniShare.SHARE_SCENE_QZONE)
			b.putInt("cflag", 1);
		mTencent.shareToQQ(mActivity, b, iUiListener);
	}

	@Override
	public IMiniShare StartOnlineShare(String platformName, String imgPath,
									   String printUrl, String title,String content) {
		int shareChannel;

		// Any name other than fx_qq or fx_qqkj returns at once without sharing.
		if (TextUtils.equals(platformName, "fx_qq")) {
				shareChannel = AbsMiniShare.SHARE_SCENE_QQ;
		} else if (TextUtils.equals(platformName, "fx_qqkj")) {
				shareChannel = AbsMiniShare.SHARE_SCENE_QZONE;
		} else return this;

		// printUrl carries the link. Both set gives image plus link,
		// only the image gives image alone, and only the link gives a link with the fixed logo.
		// Neither set shares nothing.
		if (!TextUtils.isEmpty(imgPath) && !TextUtils.isEmpty(printUrl)) {
			// 本地图片加上链接的形式
			shareImageAndUrl(imgPath, printUrl, title, content, shareChannel);
		} else if (imgPath != null && imgPath.length() > 0) {
			// 纯图片形式
			shareImage(imgPath, shareChannel);
		} else if (printUrl != null && printUrl.length() > 0) {
			// 纯链接的形式
			shareUrl(printUrl, title, content, "https://static.game.example/icon/share/logo.png", shareChannel);
		}
		return this;
	}

	@Override
	public IMiniShare StartOnlineShare(String platformName, String imgPath,
									   String printUrl, String title,String content, int shareType) {
		int shareChannel;

		if (TextUtils.equals(platformName, "fx_qq")) {
			shareChannel = AbsMiniShare.SHARE_SCENE_QQ;
		} else if (TextUtils.equals(platformName, "fx_qqkj")) {
			shareChannel = AbsMiniShare.SHARE_SCENE_QZONE;
		} else return this;

		// shareType 0 picks the form from the inputs. Values 1 to 3 force a form without checking that
		// the needed inputs are non-empty. Any other value shares nothing.
		switch (shareType) {
			case SHARE_TYPE_AUTO:
				// Delegates to the five-argument overload, which checks the platform name again.
				StartOnlineShare(platformName, imgPath, printUrl,title, content);
				break;
			case SHARE_TYPE_IMAGE_AND_URL:
				// 本地图片加上链接的形式
				shareImageAndUrl(imgPath, printUrl, title, content, shareChannel);
				break;
			case SHARE_TYPE_IMAGE:
				// 纯图片形式
				shareImage(imgPath, shareChannel);
				break;
			case SHARE_TYPE_URL:
				// 纯链接的形式
				shareUrl(printUrl, title, content, "https://static.game.example/icon/share/logo.png", shareChannel);
				break;
			default:
				break;
		}

		return this;
	}

	/**
	 * Only request code 10103 goes to the SDK; other codes are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mTencent != null && requestCode == 10103)
			Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
	}
	
	public IMiniShare setFromGameClient(boolean fromClient) {
		fromGameClient = fromClient;
		return this;
	}

	public void onShareResult(String shareType,boolean result) {

	}
}
