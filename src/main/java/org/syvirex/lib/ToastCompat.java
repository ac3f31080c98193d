/*
 * Passes straight to Toast.makeText; the caller still has to call show().
 */
package org.syvirex.lib;

import android.content.Context;
import android.widget.Toast;

public class ToastCompat {
	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}
}
