/*
 * Fills the base game activity's two hooks: a MiniShare built from this activity and
 * _GetGameApiId(), and SplashActivity as the screen the base activity starts.
 */
package com.zentelio.miniworld;

import org.syvirex.lib.AppPlayBaseActivity;
import org.syvirex.minishare.AbsMiniShare;
import org.syvirex.minishare.MiniShare;

/**
 * The game activity.
 */
public class MiniWorldActivity extends AppPlayBaseActivity {
    @Override
    protected AbsMiniShare newMiniShare() {
        return new MiniShare(this, _GetGameApiId());
    }

    @Override
    protected Class getSplashActivity() {
        return SplashActivity.class;
    }
}
