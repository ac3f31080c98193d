/*
 * Browser activity for the app-play build that swaps in an AppPlayJsBridge and connects it to the
 * game. The apiid metadata decides fromGameClient before the base onCreate runs, because
 * newJsBridge needs the value there. While alive, the activity forwards connectivity changes to
 * the page and hands share results carried by new intents to the bridge. onDestroy unregisters the
 * receiver and, for game-client launches, pops a Lua function.
 */
package org.syvirex.minibrowser;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.zentelio.miniworld.MiniWorldActivity;

import org.syvirex.lib.ActivityUtils;
import org.syvirex.lib.AppPlayMetaData;
import org.syvirex.lib.CommonNatives;
import org.syvirex.lib.NetworkChangedReceiver;
import org.syvirex.minishare.OnMiniShareCallback;

public class BrowserActivity extends BaseBrowserActivity implements NetworkChangedReceiver.WebViewCallback {
    private static final String TAG = "share BrowserActivity";
    private boolean fromGameClient;
    private NetworkChangedReceiver networkChangedReceiver;

    public void stop() {
        // REORDER_TO_FRONT brings an existing game activity forward instead of starting a new one;
        // this activity then finishes.
        Intent intent = new Intent(this, MiniWorldActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Must run before super.onCreate, which calls newJsBridge.
        this.fromGameClient = !BaseBrowserActivity.useSingleProcess(Integer.parseInt(AppPlayMetaData.GetMetaData(this, "apiid")));
        super.onCreate(bundle);
        Log.d(TAG, "onCreate(): android.os.Process.myPid() = " + android.os.Process.myPid());
        this.networkChangedReceiver = new NetworkChangedReceiver().setWebViewCallback(this);
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        // A registration failure is logged, and the activity keeps running without network
        // updates.
        try {
            registerReceiver(this.networkChangedReceiver, intentFilter);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        ActivityUtils.addActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent(): ");
        super.onNewIntent(intent);
        // Every non-null intent is forwarded, after the base class loads any url extra. Without
        // the extras, platform is null and successful is false.
        if (intent != null) {
            String stringExtra = intent.getStringExtra("platform");
            boolean booleanExtra = intent.getBooleanExtra("successful", false);
            Log.d(TAG, "onNewIntent(): platform = " + stringExtra);
            Log.d(TAG, "onNewIntent(): successful = " + booleanExtra);
            JsBridge jsBridge = this.jsBridge;
            if (jsBridge instanceof OnMiniShareCallback) {
                Log.i(TAG, "onNewIntent(): instanceof OnMiniShareCallback");
                ((OnMiniShareCallback) this.jsBridge).onShareResult(stringExtra, booleanExtra);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.fromGameClient) {
            CommonNatives.CallLuaString("JsBridge:PopFunction()");
        }
        try {
            // unregisterReceiver throws if registration failed in onCreate; that case is logged
            // and ignored.
            unregisterReceiver(this.networkChangedReceiver);
            this.networkChangedReceiver = null;
        } catch (Throwable th) {
            th.printStackTrace();
        }
        ActivityUtils.remove(this);
    }

    @Override
    protected JsBridge newJsBridge() {
        this.jsBridge = new AppPlayJsBridge(this, this.fromGameClient);
        return this.jsBridge;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // super forwards the result to the browser, and the bridge is then given it directly.
        super.onActivityResult(requestCode, resultCode, intent);
        JsBridge jsBridge = this.jsBridge;
        if (jsBridge != null) {
            jsBridge.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onNetworkCallback(String str) {
        Log.d(TAG, "onNetworkCallback(): networkType = " + str);
        IBrowser iBrowser = this.iBrowser;
        if (iBrowser != null) {
            iBrowser.callJsMethod("mnw.networkTypeChange(\"" + str + "\")");
        }
    }
}
