package org.syvirex.minishare;

/**
 * Callback for share outcomes: a share type and a success flag.
 */
public interface OnMiniShareCallback {
    void onShareResult(String shareType,boolean isSucess);
}
