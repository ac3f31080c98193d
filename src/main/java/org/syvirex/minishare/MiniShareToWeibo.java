/*
 * Shares to Weibo through the Weibo SDK and reports the outcome to the IUiListener passed to the
 * constructor. The constructor installs the SDK with an app key and secret that ShareConfig
 * supplies for apiId, registers a share handler, and at once starts client SSO authorization. A
 * valid token from that authorization is saved through AccessTokenKeeper in onSuccess. Each share
 * builds a WeiboMultiMessage from text, image or webpage parts and sends it with shareMessage.
 * onActivityResult passes returned intents to both the SSO and share handlers. The share callbacks
 * then map success, cancel and failure to onComplete, onCancel and onError.
 */
package org.syvirex.minishare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.tauth.IUiListener;

import java.io.File;
import java.util.ArrayList;

public class MiniShareToWeibo implements WbAuthListener, IMiniShare, WbShareCallback {

	private final static String TAG = "MiniShareToWeibo";
	/** 是否只使用SSO授权 */
	private final static boolean CLIENT_ONLY = true;
	private Activity mActivity;
	/**
	 * Kept so that onActivityResult can complete the SSO authorization started in the constructor.
	 */
	private SsoHandler mSsoHandler;
	/**
	 * Receives share outcomes. When it is null, the share callbacks report nothing.
	 */
	private IUiListener iUiListener;
	/**
	 * Sends every message and, through doResultIntent, turns a returned intent into the onWbShare
	 * callbacks.
	 */
	private WbShareHandler mWbShareHandler;
	private boolean fromGameClient;

	MiniShareToWeibo(Activity activity, IUiListener iUiListener, int apiId) {
		mActivity = activity;
		this.iUiListener = iUiListener;
		// 初始化微博sdk
		WbSdk.install(mActivity, new AuthInfo(mActivity, ShareConfig.getWeiboAppKey(apiId),
				"https://www.game.example/", ShareConfig.getWeiboAppSecret(apiId)));
		mSsoHandler = new SsoHandler(mActivity);
		mWbShareHandler = new WbShareHandler(mActivity);
		mWbShareHandler.registerApp();
		// Authorization starts as soon as the handler is built, before any share. It completes
		// when onActivityResult calls authorizeCallBack, which leads to onSuccess, cancel or
		// onFailure.
		mSsoHandler.authorizeClientSso(this);
	}

	/**
	 * The image is passed by path, and the thumbnail is the app's ic_launcher drawable looked up
	 * by name. The title and description fill both the text part and the webpage part, and
	 * generateGUID gives each webpage object its own identify.
	 */
	private void shareImageAndUrl(String imgUrl, String targetUrl, String title, String description) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		textObject.title = title;
		textObject.text = description;

		ImageObject imageObject = new ImageObject();
		imageObject.imagePath = imgUrl;

		WebpageObject webpageObject = new WebpageObject();
		webpageObject.identify = Utility.generateGUID();
		webpageObject.title = title;
		webpageObject.description = description;
		// 设置缩略图
		Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(),
				mActivity.getResources().getIdentifier("ic_launcher", "drawable", mActivity.getPackageName()));
		webpageObject.setThumbImage(bitmap);
		webpageObject.actionUrl = targetUrl;
		webpageObject.defaultText = "defaultText";

		weiboMessage.textObject = textObject;
		weiboMessage.imageObject = imageObject;
		weiboMessage.mediaObject = webpageObject;

		mWbShareHandler.shareMessage(weiboMessage, true);
	}

	/**
	 * Decodes the file into an in-memory Bitmap instead of passing a path. The decode result goes
	 * to setImageObject unchanged, even when it is null.
	 */
	private void shareImage(String imgUrl) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		ImageObject imageObject = new ImageObject();
		Bitmap bitmap = BitmapFactory.decodeFile(imgUrl);
		imageObject.setImageObject(bitmap);
		weiboMessage.imageObject = imageObject;

		mWbShareHandler.shareMessage(weiboMessage, true);
	}

	/**
	 * The thumbnail is downloaded from defIcon.
	 */
	private void shareUrl(String targetUrl, String title, String description, String defIcon) {
		// This message carries only text and webpage parts, with no image part.
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		textObject.title = title;
		textObject.text = description;

		WebpageObject webpageObject = new WebpageObject();
		webpageObject.identify = Utility.generateGUID();
		webpageObject.title = title;
		webpageObject.description = description;
		// 设置缩略图
		webpageObject.setThumbImage(AbsMiniShare.downloadBitmap(defIcon));
		webpageObject.actionUrl = targetUrl;
		webpageObject.defaultText = "defaultText";

		weiboMessage.textObject = textObject;
		weiboMessage.mediaObject = webpageObject;

		mWbShareHandler.shareMessage(weiboMessage, true);
	}

	@Override
	public IMiniShare StartOnlineShare(String platformName, String imgPath,
			String printUrl, String title,String content) {
		// platformName is not checked here, so any platform that reaches this handler is shared to Weibo.
		if (!TextUtils.isEmpty(imgPath) && !TextUtils.isEmpty(printUrl)) {
			// 本地图片加上链接的形式
			shareImageAndUrl(imgPath, printUrl, title, content);
		} else if (!TextUtils.isEmpty(imgPath)) {
			// 纯图片形式
			shareImage(imgPath);
		} else if (!TextUtils.isEmpty(printUrl)) {
			// 纯链接的形式
			shareUrl(printUrl, title, content, "https://static.game.example/icon/share/logo.png");
		}
		return this;
	}

	@Override
	public IMiniShare StartOnlineShare(String platformName, String imgPath,
			String printUrl, String title, String content,int shareType) {
		// shareType 0 picks the form from the inputs. Values 1 to 3 force a form without checking
		// inputs. Other values share nothing.
		switch (shareType) {
			case SHARE_TYPE_AUTO:
				StartOnlineShare(platformName, imgPath, printUrl,title, content);
				break;
			case SHARE_TYPE_IMAGE_AND_URL:
				// 本地图片加上链接的形式
				shareImageAndUrl(imgPath, printUrl, title, content);
				break;
			case SHARE_TYPE_IMAGE:
				// 纯图片形式
				shareImage(imgPath);
				break;
			case SHARE_TYPE_URL:
				// 纯链接的形式
				shareUrl(printUrl, title, content, "https://static.game.example/icon/share/logo.png");
				break;
			default:
				break;
		}

		return this;
	}

	private TextObject getTextObj(String text) {
		TextObject textObject = new TextObject();
		textObject.text = text;
		textObject.title = "xxxx";
		textObject.actionUrl = "http://www.baidu.com";
		return textObject;
	}

	private ImageObject getImageObj(String imgUrl) {
		ImageObject imageObject = new ImageObject();
		imageObject.imagePath = imgUrl;
		return imageObject;
	}

	private WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = "测试title";
		mediaObject.description = "测试描述";
		// 设置缩略图
		Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(),
				mActivity.getResources().getIdentifier("ic_launcher", "drawable", mActivity.getPackageName()));
		mediaObject.setThumbImage(bitmap);
		mediaObject.actionUrl = "http://news.sina.com.cn/c/2013-10-22/021928494669.shtml";
		mediaObject.defaultText = "Webpage 默认文案";
		return mediaObject;
	}

	private MultiImageObject getMultiImageObject() {
		MultiImageObject multiImageObject = new MultiImageObject();
		ArrayList<Uri> imageList = new ArrayList<Uri>();
		imageList.add(Uri.fromFile(new File(mActivity.getExternalFilesDir(null) + "/aaa.png")));
		imageList.add(Uri.fromFile(new File(mActivity.getExternalFilesDir(null) + "/bbbb.jpg")));
		imageList.add(Uri.fromFile(new File(mActivity.getExternalFilesDir(null) + "/ccc.JPG")));
		imageList.add(Uri.fromFile(new File(mActivity.getExternalFilesDir(null) + "/ddd.jpg")));
		imageList.add(Uri.fromFile(new File(mActivity.getExternalFilesDir(null) + "/fff.jpg")));
		imageList.add(Uri.fromFile(new File(mActivity.getExternalFilesDir(null) + "/ggg.JPG")));
		imageList.add(Uri.fromFile(new File(mActivity.getExternalFilesDir(null) + "/eee.jpg")));
		imageList.add(Uri.fromFile(new File(mActivity.getExternalFilesDir(null) + "/hhhh.jpg")));
		imageList.add(Uri.fromFile(new File(mActivity.getExternalFilesDir(null) + "/kkk.JPG")));
		multiImageObject.setImageList(imageList);

		return multiImageObject;
	}

	private VideoSourceObject getVideoObject() {
		VideoSourceObject videoSourceObject = new VideoSourceObject();
		videoSourceObject.videoPath = Uri.fromFile(new File(mActivity.getExternalFilesDir(null) + "/eeee.mp4"));
		return videoSourceObject;
	}

	@Override
	public void onSuccess(Oauth2AccessToken token) {
		// Only a token whose session is valid is saved; any other token is dropped without a log.
		if (token.isSessionValid()) {
			AccessTokenKeeper.writeAccessToken(mActivity, token);
		}
	}

	@Override
	public void cancel() {
		Log.w(TAG, "authorization cancel(): ");
	}

	@Override
	public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
		Log.d(TAG, "onFailure(): wbConnectErrorMessage.getErrorMessage() = " + wbConnectErrorMessage.getErrorMessage());
	}

	/**
	 * A null intent returns early, so neither handler sees that result. Any other intent goes to
	 * both handlers, whatever its requestCode.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			return;
		} else {
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
			if (mWbShareHandler != null) {
				mWbShareHandler.doResultIntent(data, this);
			}
		}
	}

	@Override
	public IMiniShare setFromGameClient(boolean fromClient) {
		fromGameClient = fromClient;
		return this;
	}

	@Override
	public void onShareResult(String shareType, boolean result) {

	}

	@Override
	public void onWbShareSuccess() {
		// Reports success with a null response object.
		if (iUiListener != null)
			iUiListener.onComplete(null);
	}

	@Override
	public void onWbShareCancel() {
		if (iUiListener != null)
			iUiListener.onCancel();
	}

	@Override
	public void onWbShareFail() {
		// The failure carries no details, so onError receives null.
		if (iUiListener != null)
			iUiListener.onError(null);
	}

	private String getSharedText() {
		return "@测试用户，这是一个很漂亮的小狗，朕甚是喜欢-_-!! #测试用户#http://profile.example/p/0000000000/home?from=page_100505&mod=TAB&is_all=1#place";
	}
}
