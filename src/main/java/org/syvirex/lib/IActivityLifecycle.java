/*
 * Declares pause, stop, resume and destroy callbacks for an implementing class to handle.
 */
package org.syvirex.lib;

public interface IActivityLifecycle {
	void onPause();

	void onStop();

	void onResume();

	void onDestroy();
}
