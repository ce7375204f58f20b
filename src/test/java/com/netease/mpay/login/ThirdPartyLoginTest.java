package com.netease.mpay.login;

import static org.junit.Assert.assertTrue;

import com.netease.mpay.MpayRunTest;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.server.response.LoginChannel;

import org.junit.Before;
import org.junit.Test;


/** The other services' logins behind the login screen's "more" entry, from the start. */
public class ThirdPartyLoginTest extends MpayRunTest {

    /**
     * The game's SDK settings, the channels' looks and the times of the last API calls are kept for
     * the process (the clock starts again with each test); each test starts with none.
     */
    @Before
    public void forgetChannels() throws ReflectiveOperationException {
        forgetStatic(SdkFeatureChecker.class, "configValues");
        forgetStatic(LoginChannel.class, "channelCache");
        forgetApiCalls();
    }

    private String openMore() {
        return run("sdk login", "tap netease_mpay__login_type_name#4", "screen");
    }

    /**
     * A service's SDK hands back a token that the server turns into an account (QQ): offered only
     * when the game set up its app, and chosen before the rules are agreed it asks for them first.
     */
    @Test
    public void sdkTokenLogin() {
        run("call SdkFeatureChecker.putConfigValue 10 qqapp1");
        String more = openMore();
        assertTrue(more, more.contains("\"QQ\"") && !more.contains("\"Weibo\""));

        String asked = run("tap QQ", "screen");
        assertTrue(asked, asked.contains("Please read and agree to the terms before logging in") && !asked.contains("loginDone"));
        loginUid(run("tap Agree and log in"));
    }

    /**
     * A sign-in SDK with its own flow hands back an account and its token, which the server logs
     * in (Battle.net): without its sign-in settings the flow fails and the screen stays on the list.
     */
    @Test
    public void sdkFlowLogin() {
        run("call BattleNetLoginActivity.init2 0");
        openMore();
        String failed = run("tap netease_mpay__login_rule_unchecked", "tap Battle.net", "screen");
        assertTrue(failed, failed.contains("netease_mpay__channel_list") && !failed.contains("loginDone"));

        run("call BattleNetLoginActivity.init2 '{\"appID\":\"bnapp1\",\"urlScheme\":\"xyqbn\",\"regions\":[{\"regionId\":\"CN\","
                + "\"tassadarURL\":\"http://127.0.0.1/bn\",\"accountCreationURL\":\"http://127.0.0.1/bn/new\"}]}'");
        loginUid(run("tap Battle.net"));
    }
}
