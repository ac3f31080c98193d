/*
 * Shares to WeChat chat or timeline by turning images into Bitmaps and passing them to
 * WeChatShareUtils. The constructor registers the app id through ShareConfig and WeChatShareUtils,
 * so it must run before any share. The six-argument StartOnlineShare returns without sharing when
 * isSupportWX is false. Otherwise it maps the platform name to a scene and either infers the share
 * form or forces one by shareType. No result is reported from this class, because onActivityResult
 * and onShareResult are empty.
 */
package org.syvirex.minishare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;

/**
 * @Description:分享到微信
 * 
 */
public class MiniShareToWeChat implements IMiniShare {

	private boolean fromGameClient;

	/**
	 * The app id is set from apiID first, because the registration that follows reads
	 * ShareConfig.APPID_WECHAT.
	 */
	MiniShareToWeChat(Activity mActivity, int apiID) {
		ShareConfig.setAppidWechat(apiID);
		WeChatShareUtils.regToWx(mActivity, ShareConfig.APPID_WECHAT, apiID);
	}

	/**
	 * A path that is not an existing file is downloaded as a Bitmap; otherwise it is decoded from
	 * disk. The bitmap is recycled as soon as shareUrl returns, so it must not be used after that
	 * call. A null bitmap is still passed on to shareUrl.
	 */
	private void shareImageAndUrl(String imgUrl, String targetUrl, String title, String description, int flag) {
		Bitmap bitmap;
		if (!new File(imgUrl).exists()) bitmap = AbsMiniShare.downloadBitmap(imgUrl);
		else bitmap = BitmapFactory.decodeFile(imgUrl);
		WeChatShareUtils.shareUrl(targetUrl, title, bitmap, description, flag);
		if (bitmap!=null && !bitmap.isRecycled()) 
			bitmap.recycle();
	}
	
	/**
	 * Nothing is shared when neither the download nor the decode yields a bitmap.
	 */
	private void shareImage(String imgUrl, int flag) {
		Bitmap bitmap;
		if (!new File(imgUrl).exists()) bitmap = AbsMiniShare.downloadBitmap(imgUrl);
		else bitmap = BitmapFactory.decodeFile(imgUrl);
		if (bitmap != null)
			WeChatShareUtils.sharePic(bitmap, flag);
	}

	/**
	 * The icon is downloaded on every call, and the result goes straight to shareUrl, null
	 * included.
	 */
	private void shareUrl(String targetUrl, String title, String description, String defIcon, int flag) {
		WeChatShareUtils.shareUrl(targetUrl, title, AbsMiniShare.downloadBitmap(defIcon),
				description, flag);
	}

	@Override
	public IMiniShare StartOnlineShare(String platformName, String imgPath,
			String printUrl, String title,String content) {
		int shareChannel;
		// fx_wx maps to the chat scene and fx_pyq to the timeline; any other name returns without
		// sharing.
		if ("fx_wx".equals(platformName)) shareChannel = WeChatShareUtils.getWXSceneSession();
		else if ("fx_pyq".equals(platformName)) shareChannel = WeChatShareUtils.getWXSceneTimeline();
		else return this;

		// The forms are tried in order: image with link, then image alone, then link with the
		// fixed logo. If neither input is set, nothing is shared.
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
		// This support check runs only in this overload; calling the five-argument form directly
		// skips it.
		if (!WeChatShareUtils.isSupportWX()) {
			return this;
		}

		int shareChannel;
		if ("fx_wx".equals(platformName)) shareChannel = WeChatShareUtils.getWXSceneSession();
		else if ("fx_pyq".equals(platformName)) shareChannel = WeChatShareUtils.getWXSceneTimeline();
		else return this;

		// SHARE_TYPE_AUTO infers the form from the inputs. The other three named types force a
		// form without checking that their inputs are non-empty, and any other value shares
		// nothing.
		switch (shareType) {
			case SHARE_TYPE_AUTO:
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

	@Deprecated
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	public IMiniShare setFromGameClient(boolean fromClient) {
		fromGameClient = fromClient;
		return this;
	}
	@Deprecated
	public void onShareResult(String shareType, boolean result) {}
}
