// Stand-in for the Tencent HTTP DNS SDK: resolves through the system resolver (InetAddress).
package com.tencent.msdk.dns;

import android.content.Context;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class MSDKDnsResolver {
    private static final String TAG = "MSDKDnsResolver";
    private static final MSDKDnsResolver sInstance = new MSDKDnsResolver();

    public static MSDKDnsResolver getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        Log.d(TAG, "init");
    }

    /**
     * The host's IPv4 addresses joined by ';', or null when it has none.
     */
    public String getAddrByName(String host) {
        StringBuilder ips = new StringBuilder();
        try {
            for (InetAddress addr : InetAddress.getAllByName(host)) {
                if (addr instanceof Inet4Address) {
                    if (ips.length() > 0) {
                        ips.append(';');
                    }
                    ips.append(addr.getHostAddress());
                }
            }
        } catch (UnknownHostException e) {
            Log.d(TAG, "getAddrByName: " + host + " not found");
        }
        return ips.length() > 0 ? ips.toString() : null;
    }
}
