/*
 * Resolves a domain through the MSDK HttpDNS resolver and passes one address to native code.
 * InitHttpDns must run first, because it sets up beacon reporting and the resolver. GetIps then
 * resolves on a new thread and delivers the result through AppPlayNatives.nativeGetIps rather than
 * returning it. WGGetHostByName returns at most one address.
 */
package org.syvirex.lib;

import android.content.Context;
import android.util.Log;

import com.tencent.beacon.event.UserAction;
import com.tencent.msdk.dns.MSDKDnsResolver;

import java.util.Random;
import java.util.Vector;

public class AppPlayDns {

        public Context mContext = null;

        public AppPlayDns(Context con) {
                mContext = con;

        }

        public void InitHttpDns() {
                // Beacon reporting receives the application context, while the resolver receives
                // the context exactly as it was stored.
                UserAction.initUserAction(mContext.getApplicationContext());
                MSDKDnsResolver.getInstance().init(mContext);

        }

        public void GetIps(final String domain) {

                Log.d("appplay.lib", "Dns GetIps:" + domain);
                // The lookup runs off the caller's thread, and its result reaches native code only
                // through the callback at the end.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String sIps = null;
                        Log.d("appplay.lib", "Dns Thread");
                        // 解析HttpDns 得到IP 列表
                        if (null != domain) {
                    Vector<String> vector =  WGGetHostByName(domain);
                    if (null != vector){

                        // Vector.toString gives "[x]" for the single entry here, so stripping the
                        // brackets leaves "x". An empty vector gives "", so a failed lookup
                        // reaches native code as an empty string rather than null.
                        sIps = vector.toString().replace("[", "").replace("]", "");
                        Log.d("appplay.lib", "Dns sIps joined: " + sIps);
                                }
                                
                        }
                        Log.d("appplay.lib", "Dns sIps domain: " + domain+ "  sIps: " +sIps);
                        // Runs even when domain is null, in which case sIps is still null.
                        AppPlayNatives.nativeGetIps(domain, sIps);
                    }
                }).start();

        }

        public static Vector<String> WGGetHostByName(String szHost) {

                String sIps = MSDKDnsResolver.getInstance().getAddrByName(szHost);

                Log.d("appplay.lib", "Dns sIps resolved: " + sIps);

                Vector<String> vecIps = new Vector<String>();
                // A null resolver result yields an empty vector.
                if (null != sIps) {
                        if (sIps.contains(";")) {
                                // For "a;b", split gives two entries, nextInt(2) picks index 0 or
                                // 1, and only that one address is kept; trailing empty pieces are
                                // dropped, so "a;" yields just "a".
                                String spilts[] = sIps.split(";");
                                Random rand = new Random();
                                int nRand = rand.nextInt(spilts.length);
                                Log.d("appplay.lib", "Dns " + nRand + ", " +spilts[nRand]);
                                vecIps.add(spilts[nRand]);
                        } else {
                                vecIps.add(sIps);
                        }

                }
                return vecIps;
        }


}
