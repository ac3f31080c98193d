package org.syvirex.minishare;

import android.os.Bundle;

/**
 * Listener for a share click from a web view: the platform and a Bundle.
 */
public interface OnWebViewShareListener {
    void onWebViewShareClick(String share_platform,Bundle bundle);
}
