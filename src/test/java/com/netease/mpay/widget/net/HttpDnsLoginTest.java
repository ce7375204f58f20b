package com.netease.mpay.widget.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.MpayRunTest;
import com.netease.ntunisdk.core.httpdns.HttpDnsAgentTest;
import com.netease.ntunisdk.core.httpdns.HttpDnsService;
import com.netease.ntunisdk.core.logs.Logger;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/** mpay's requests go through HTTP DNS (its stand-in on this machine), and the SDK's logs are set up at its start. */
public class HttpDnsLoginTest extends MpayRunTest {

    @After
    public void stopService() {
        HttpDnsService.stop();
        HttpDnsAgentTest.forgetServiceState(RuntimeEnvironment.getApplication());
        Logger.setDebugDetailMode(false);
    }

    private String host() {
        return "http://localhost:" + URI.create(server.getUrl()).getPort();
    }

    private String login(String password) {
        return run("type netease_mpay__account_editor alice@example.com", "type netease_mpay__password " + password,
                "tap netease_mpay__login");
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(String.valueOf(item.msg).trim());
        }
        return messages;
    }

    /**
     * With the service up, the login's requests go to the address it gave for the server's host and
     * reach the account server (a wrong password is answered too); in debug mode HTTP DNS logs.
     */
    @Test
    public void loginRequestsGoToTheAddressTheServiceGave() {
        String uid = server.addPasswordAccount("alice@example.com", "secret1");
        String started = run("call HttpDnsService.serve 0", "call ServerAddress.setServerUrl " + host(),
                "sdk prop DEBUG_MODE 1", "sdk init", "call HttpDnsAgent.switchDnsMode " + host(),
                "call HttpDnsAgent.isUsingHttpDns " + host());
        assertTrue(started, started.endsWith("= true\n= true\n"));
        run("sdk login", "tap netease_mpay__login_type_icon#2", "tap netease_mpay__alert_positive");

        String wrong = login("secret2");
        assertTrue(wrong, wrong.contains("[toast] Wrong account or password."));
        String right = login("secret1");
        assertTrue(right, right.contains("[game] loginDone code=0 uid=" + uid));

        assertEquals("[localhost YOUR_AUTH_PROJECT null -> [127.0.0.1]]", HttpDnsService.lookups().toString());
        String address = "fetch: http://127.0.0.1:" + URI.create(server.getUrl()).getPort() + "/mpay/api/users/login/password";
        List<String> fetched = logs("NeteaseMpay");
        assertEquals(fetched.toString(), 2, fetched.stream().filter(address::equals).count());
        assertFalse(fetched.toString(), fetched.stream().anyMatch(m -> m.startsWith("fetch: http://localhost")));
        assertTrue(logs("NeteaseHttpDnsDetail").contains("[DEBUG]:======>>> new ip : [127.0.0.1], domain : localhost"));
    }

    /** With no service, switching finds no address: the login goes to the host as written, and without debug mode HTTP DNS is quiet. */
    @Test
    public void unreachableServiceLeavesTheHost() {
        String uid = server.addPasswordAccount("alice@example.com", "secret1");
        String started = run("call ServerAddress.setServerUrl " + host(), "call HttpDnsAgent.switchDnsMode " + host(),
                "call HttpDnsAgent.isUsingHttpDns " + host());
        assertTrue(started, started.endsWith("= false\n= false\n"));
        run("sdk login", "tap netease_mpay__login_type_icon#2", "tap netease_mpay__alert_positive");

        String right = login("secret1");
        assertTrue(right, right.contains("[game] loginDone code=0 uid=" + uid));
        assertTrue(logs("NeteaseMpay").contains("fetch: " + host() + "/mpay/api/users/login/password"));
        assertEquals("[]", logs("NeteaseHttpDnsDetail").toString());
    }
}
