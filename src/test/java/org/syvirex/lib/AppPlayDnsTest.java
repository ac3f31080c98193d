/*
 * Tests the game's DNS helper, whose lookups reach the engine as nativeGetIps calls that
 * EngineShadows records. GetIps answers from another thread, so getIps polls for the recorded
 * call. WGGetHostByName is tested against a shadowed resolver that returns several addresses at
 * once.
 */
package org.syvirex.lib;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.msdk.dns.MSDKDnsResolver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class AppPlayDnsTest {
    @After
    public void forget() {
        // Drops any call a lookup recorded too late for its own test.
        EngineShadows.take();
    }

    private static List<String> getIps(String domain) throws InterruptedException {
        AppPlayDns dns = new AppPlayDns(RuntimeEnvironment.getApplication());
        dns.InitHttpDns();
        dns.GetIps(domain);
        List<String> calls = EngineShadows.take();
        // Polls every 10 ms, up to 500 times (about 5 seconds), because the call is recorded from
        // a background thread.
        for (int i = 0; i < 500 && calls.isEmpty(); i++) {
            Thread.sleep(10);
            calls = EngineShadows.take();
        }
        return calls;
    }

    @Test
    public void getIpsSendsTheAddressToTheEngine() throws Exception {
        assertEquals(singletonList("nativeGetIps(localhost, 127.0.0.1)"), getIps("localhost"));
    }

    @Test
    public void noAddressIsEmptyAndNoDomainIsNull() throws Exception {
        // A literal IPv6 address gives an empty address list, and a null domain is passed on as
        // null in both arguments.
        assertEquals(singletonList("nativeGetIps(::1, )"), getIps("::1"));
        assertEquals(singletonList("nativeGetIps(null, null)"), getIps(null));
    }

    @Test
    @Config(shadows = AppPlayDnsTest.ThreeAddresses.class)
    public void severalAddressesGiveOneOfThem() {
        Set<String> seen = new HashSet<>();
        // Each of the thirty lookups returns exactly one address, and the picks must differ across
        // them.
        for (int i = 0; i < 30; i++) {
            Vector<String> ips = AppPlayDns.WGGetHostByName("game.host");
            assertEquals(1, ips.size());
            seen.add(ips.get(0));
        }
        assertTrue(asList("10.0.0.1", "10.0.0.2", "10.0.0.3").containsAll(seen));
        assertTrue(seen.size() > 1);
    }

    /**
     * Makes the resolver's lookup return three addresses joined by semicolons.
     */
    @Implements(MSDKDnsResolver.class)
    public static class ThreeAddresses {
        @Implementation
        protected String getAddrByName(String host) {
            return "10.0.0.1;10.0.0.2;10.0.0.3";
        }
    }
}
