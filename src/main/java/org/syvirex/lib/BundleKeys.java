/*
 * Shared string keys for Bundle extras: logging, browser URL and exit text, share platforms and
 * parameters, and browser reward and share results.
 */
package org.syvirex.lib;

public interface BundleKeys {
    String TAG = "tag";
    String LOG = "log";

    String URL = "url";
    String BROWSER_EXIT_TEXT = "browser_exit";

    String SHARE_PLATFORM = "share_platform";
    String SHARE_PLATFORMS = "share_platforms";

    String BROWSER_ACTIVATION_REWARD = "activation";
    String BROWSER_SHARE_PLATFORM = "platform";
    String BROWSER_SHARE_SUCCESSFUL = "successful";

    String SHARE_PARAMS = "share_params";

}
