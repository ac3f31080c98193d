/*
 * Routes a share request to a per-platform handler chosen by platform name, and relays each
 * handler's completion, error or cancel through one shared listener. The QQ and WeChat handlers
 * are built in the constructor. The Weibo handler is built on the first Weibo request, and any
 * handler that is null is recreated when needed. The handler used last is kept in mIMiniShare so
 * that onActivityResult can forward activity results to it. doShareToPlatform registers the
 * listener on BaseWXEntryActivity before it dispatches, and each listener callback unregisters it
 * after reporting the result.
 */
package org.syvirex.minishare;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.syvirex.lib.CommonNatives;

@SuppressWarnings("all")
public class MiniShare extends AbsMiniShare {

	/**
	 * Holds the handler picked by the latest doShareToPlatform call. It is null when the name
	 * matched no platform, and then onActivityResult forwards nothing.
	 */
	private IMiniShare mIMiniShare;
	private IMiniShare mShareQQ;
	private IMiniShare mShareWeChat;
	private IMiniShare mShareWeibo;

	/**
	 * Shared by the QQ and Weibo handlers. Every outcome reports through onShareResult with
	 * mCurrentPlatform, shows a game tip when mFromGameClient is set, and then unregisters itself
	 * from BaseWXEntryActivity.
	 */
	private final IUiListener iUiListener = new IUiListener() {

		@Override
		public void onComplete(Object response) {
			Log.d(TAG, "onComplete():response = " + response);
			onShareResult(mCurrentPlatform, true);
			if (mFromGameClient) {
				CommonNatives.ShowGameTips(1524);
			}

			BaseWXEntryActivity.setiUiListener(null);
		}

		@Override
		public void onError(UiError e) {
			// Weibo reports failures with a null UiError
			Log.e(TAG, "onError():e.errorMessage = " + (e != null ? e.errorMessage : null));
			onShareResult(mCurrentPlatform, false);
			if (mFromGameClient) {
				CommonNatives.ShowGameTips(1525);
			}

			BaseWXEntryActivity.setiUiListener(null);
		}

		@Override
		public void onCancel() {
			Log.i(TAG, "onCancel():");
			onShareResult(mCurrentPlatform, false);
			if (mFromGameClient) {
				CommonNatives.ShowGameTips(1526);
			}

			BaseWXEntryActivity.setiUiListener(null);
		}
	};

	/**
	 * The Weibo handler is not created here; it waits for the first fx_wb request.
	 */
	public MiniShare(Activity activity, int apiId) {
		mActivity = activity;
		mApiId = apiId;
		mShareQQ = new MiniShareToQQ(mActivity).setiUiListener(iUiListener);
		mShareWeChat = new MiniShareToWeChat(mActivity,apiId);
	}

	public MiniShare(Activity activity, int apiId, OnMiniShareCallback onMiniShareCallback) {
		this(activity,apiId);
		this.onMiniShareCallback = onMiniShareCallback;
	}
	
	@Override
	protected void doShareToPlatform(String platformName, String imgPath, String printUrl,
									 String title, String content, int shareType) {
		if (mFromGameClient) {
			CommonNatives.GetShareParams(SHARE_SHAREURLICON);
		}

		// Registered before dispatch so that results delivered through BaseWXEntryActivity reach
		// this listener; each listener callback clears it again.
		BaseWXEntryActivity.setiUiListener(iUiListener);

		Log.d(TAG, "doShareToPlatform(): url = " + printUrl);
		Log.d(TAG, "doShareToPlatform(): imgPath = " + imgPath);

		// fx_qq and fx_qqkj share one handler, which later chooses chat or QZone from the name. In
		// the same way, fx_wx and fx_pyq share the WeChat handler.
		if (platformName.equals("fx_qq") ||
				platformName.equals("fx_qqkj")) {

			if (mShareQQ == null) {
				mShareQQ = new MiniShareToQQ(mActivity).setiUiListener(iUiListener);
			}

			mIMiniShare = mShareQQ;

		} else if (platformName.equals("fx_wx") ||
				platformName.equals("fx_pyq")) {

			if (mShareWeChat == null) mShareWeChat = new MiniShareToWeChat(mActivity,mApiId);

			mIMiniShare = mShareWeChat;

		} else if (platformName.equals("fx_wb")) {

			if (isWeiboShareEnable()) {
				if (mShareWeibo == null) mShareWeibo = new MiniShareToWeibo(mActivity, iUiListener, mApiId);
				mIMiniShare = mShareWeibo;
			} else {
				mIMiniShare = null;
			}
		} else {
			// An unknown name clears mIMiniShare, so no share starts and later activity results
			// are not forwarded.
			mIMiniShare = null;
		}

		if (mIMiniShare != null) {
			mIMiniShare.StartOnlineShare(platformName, imgPath, printUrl, title, content, shareType);
		}
	}

	@Override
	boolean isWeiboShareEnable() {
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The base class sees the result first; only then does the handler of the latest share
		// receive it.
		super.onActivityResult(requestCode, resultCode, data);
		if (mIMiniShare != null) mIMiniShare.onActivityResult(requestCode, resultCode, data);
	}
}
