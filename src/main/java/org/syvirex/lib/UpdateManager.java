/*
 * Supplies the base update logic with its native display hook and API id.
 */
package org.syvirex.lib;

import android.content.Context;
import android.util.Log;

public class UpdateManager extends UpdateManagerBase {
	public UpdateManager(Context context) {
		super(context);
	}

	@Override
	void onShowUpdateFrame(String text, int kind, int version, int force) {
		try {
			// A failure is logged and not rethrown.
			AppPlayNatives.showUpdateFrame(text, kind, version, force);
		} catch (Exception e) {
			Log.e("UpdateManager", "OnShowUpdateFrame():", e);
		}
	}

	@Override
	protected int getApiId() {
		return 7;
	}
}
