/*
 * Turns connectivity broadcasts into a state of 0 (none), 1 (wifi) or 2 (any other connection) and
 * hands it to an optional numeric callback and an optional web view callback, which gets the
 * matching name instead. The state is read fresh from ConnectivityManager on each broadcast, not
 * from the intent. webViewGetNetworkState gives the same name on demand, without a broadcast.
 */
package org.syvirex.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkChangedReceiver extends BroadcastReceiver {
	private static final String TAG = "NetworkChangedReceiver";

	private static final int NETWORK_NONE = 0;
	private static final int NETWORK_WIFI = 1;
	private static final int NETWORK_MOBILE = 2;
	/**
	 * Indexed by the NETWORK_* values, so the order must match them: state 1 gives "wifi".
	 */
	private static final String[] NETWORK_TYPES = { "none", "wifi", "mobile" };

	public interface Callback {
		void onNetworkCallback(int networkState) throws UnsatisfiedLinkError;
	}

	public interface WebViewCallback {
		void onNetworkCallback(String networkType);
	}

	private Context mContext;
	private Callback mCallback;
	private WebViewCallback mWebViewCallback;

	/**
	 * Both callbacks stay null here, so onReceive only computes and logs the state until
	 * setWebViewCallback is called.
	 */
	public NetworkChangedReceiver() {
	}

	public NetworkChangedReceiver(Context context, Callback callback) {
		mContext = context;
		mCallback = callback;
	}

	public NetworkChangedReceiver setWebViewCallback(WebViewCallback callback) {
		mWebViewCallback = callback;
		return this;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The context given to the constructor, when there is one, is used in place of the
		// broadcast's.
		int state = getNetworkState(mContext != null ? mContext : context);
		Log.d(TAG, "onReceive(): networkState = " + state);
		if (mCallback != null) {
			// An UnsatisfiedLinkError from the callback is logged, so the web view callback below
			// still runs.
			try {
				mCallback.onNetworkCallback(state);
			} catch (UnsatisfiedLinkError e) {
				Log.e(TAG, "onReceive(): ", e);
			}
		}
		if (mWebViewCallback != null) {
			// getNetworkState only returns 0, 1 or 2, so the index is always in range.
			mWebViewCallback.onNetworkCallback(NETWORK_TYPES[state]);
		}
	}

	/**
	 * 0 no connection, 1 wifi, 2 any other connection (mobile).
	 */
	private static int getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that exists but is not yet connected counts as no connection.
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETWORK_WIFI;
		}
		return NETWORK_MOBILE;
	}

	public static String webViewGetNetworkState(Context context) {
		return NETWORK_TYPES[getNetworkState(context)];
	}
}
