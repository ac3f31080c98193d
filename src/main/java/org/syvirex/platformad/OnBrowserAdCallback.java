/*
 * Single-method callback that hands one int code to its implementer.
 */
package org.syvirex.platformad;

public interface OnBrowserAdCallback {
	
	public void PlayAdCallback(int _playAdCbWay);
	
}
