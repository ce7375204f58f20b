package com.netease.ntunisdk.core.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.netease.ntunisdk.core.httpdns.dns.HttpDns;
import com.netease.ntunisdk.core.network.ResolveDnsResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * HTTP DNS against its stand-in on this machine (HttpDnsService): the anycast list over HTTP, the
 * lookup over HTTPS with a certificate for "localhost" (the service's host name here).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HttpDnsAgentTest {
    @Before
    public void startService() throws Exception {
        HttpDnsService.addHost("api.game.test", "10.0.0.7");
        HttpDnsService.addHost("api.game.test", "10.0.0.8");
        HttpDnsService.serve(0);
        forgetServiceState(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopService() {
        HttpDnsService.stop();
        forgetServiceState(RuntimeEnvironment.getApplication());
    }

    /**
     * HTTP DNS keeps its anycast address and host entries for the process, which outlives a test:
     * each test starts with an unreachable address and no entries.
     */
    public static void forgetServiceState(Context context) {
        HttpDns dns = HttpDns.getInstance();
        dns.init(context);
        dns.anycastIp = "127.0.0.1:1";
        dns.anycastIpUpdated = false;
        dns.dnsMap.invalidateDnsMap();
    }

    @Test
    public void resolvesThroughTheServiceAndSwitchesAddresses() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String url = "https://api.game.test/login?x=1";
        HttpDnsAgent.initHttpDns(context, url);
        HttpDnsAgent.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        HttpDnsAgent.setJfGameId("g1");
        assertNull(HttpDnsAgent.resolveDnsResult(url));

        assertTrue(HttpDnsAgent.switchDnsMode(context, url));
        assertEquals("[api.game.test YOUR_AUTH_PROJECT g1 -> [10.0.0.7, 10.0.0.8]]", HttpDnsService.lookups().toString());
        ResolveDnsResult first = HttpDnsAgent.resolveDnsResult(url);
        assertEquals("api.game.test", first.host);
        assertEquals("https://" + first.ip + "/login?x=1", first.url);
        assertTrue(HttpDnsAgent.isUsingHttpDns(url));

        assertTrue(HttpDnsAgent.switchDnsMode(context, url));
        ResolveDnsResult second = HttpDnsAgent.resolveDnsResult(url);
        assertNotEquals(first.ip, second.ip);

        assertTrue(HttpDnsAgent.switchDnsMode(context, url));
        assertNull(HttpDnsAgent.resolveDnsResult(url));
        assertFalse(HttpDnsAgent.isUsingHttpDns(url));
        assertTrue(HttpDnsAgent.switchDnsMode(context, url));
        assertEquals(1, HttpDnsService.lookups().size());
        assertTrue(HttpDnsAgent.isUsingHttpDns(url));
    }

    @Test
    public void storedEntryKeepsItsAddressAndExpiresWithItsTtl() {
        List<String> ips = new ArrayList<>();
        ips.add("10.0.0.7");
        ips.add("10.0.0.8");
        HttpDnsEntry entry = new HttpDnsEntry(ips).setSyncState(true, 600).setIpPrior(true);
        entry.switchNextIp();

        HttpDnsEntry loaded = HttpDnsEntry.loadEntry(entry.dumpEntry());
        assertTrue(loaded.isEntryValid());
        assertTrue(loaded.isIpPrior);
        assertEquals("10.0.0.8", loaded.getCurrentIp());
        assertFalse(loaded.nextIpValid());

        assertFalse(new HttpDnsEntry(ips).setSyncState(true, 0).isEntryValid());
        assertFalse(HttpDnsEntry.loadEntry("garbage").isEntryValid());
    }
}
