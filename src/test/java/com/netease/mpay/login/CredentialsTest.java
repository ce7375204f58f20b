package com.netease.mpay.login;

import static org.junit.Assert.assertTrue;

import com.netease.mpay.MpayRunTest;
import com.netease.mpay.login.activity.BattleNetLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

/** The game asks for a third-party account's credentials, or whether its sign-in still holds, without a login. */
public class CredentialsTest extends MpayRunTest {
    private static final String BATTLE_NET = "call BattleNetLoginActivity.init2 '{\"appID\":\"bnapp1\",\"urlScheme\":\"xyqbn\","
            + "\"regions\":[{\"regionId\":\"CN\",\"tassadarURL\":\"http://127.0.0.1/bn\",\"accountCreationURL\":\"http://127.0.0.1/bn/new\"}]}'";

    private final ByteArrayOutputStream answers = new ByteArrayOutputStream();
    private PrintStream systemOut;

    /** The helper prints the game's answers on System.out; the sign-in SDK's set-up is kept for the process. */
    @Before
    public void listen() throws ReflectiveOperationException {
        systemOut = System.out;
        System.setOut(new PrintStream(answers, true));
        Field initialized = BattleNetLoginActivity.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
    }

    @After
    public void restore() {
        System.setOut(systemOut);
    }

    private String ask(String... lines) {
        int from = answers.size();
        run(lines);
        return answers.toString().substring(from);
    }

    /**
     * With no Battle.net account logged in there is nothing to ask for; after its login the game gets
     * the account's id and token, and the sign-in holds for that account.
     */
    @Test
    public void battleNetAccountCredentials() {
        run(BATTLE_NET);
        String none = ask("call ThirdPartyCredentials.request 18", "call ThirdPartyCredentials.check 18");
        assertTrue(none, none.contains("[credentials] failed: USER_NOT_LOGIN") && none.contains("[auth] code=1 valid=false"));

        String login = run("sdk login", "tap netease_mpay__login_type_name#4", "tap netease_mpay__login_rule_unchecked",
                "tap Battle.net", "call NgVideoDevice.idle 1000");
        assertTrue(login, login.contains("[game] loginDone code=0"));

        String valid = ask("call ThirdPartyCredentials.check 18");
        assertTrue(valid, valid.contains("[auth] code=0 valid=true"));
        String credentials = ask("call ThirdPartyCredentials.request 18");
        assertTrue(credentials, credentials.matches("(?s).*\\[credentials] \\{accountId=\\d+, .*authToken=[-0-9a-f]+, .*regionId=CN.*"));
    }

    /** A type with no credentials, a service the game did not set up and an app not installed each fail at once. */
    @Test
    public void unavailableServicesFail() {
        String out = ask("call ThirdPartyCredentials.request 5", "call ThirdPartyCredentials.check 9",
                "call ThirdPartyCredentials.request 18", "call ThirdPartyCredentials.check 18",
                "call ThirdPartyCredentials.request 9");
        assertTrue(out, out.contains("[credentials] failed: TYPE_NOT_SUPPORT") && out.contains("[auth] code=4 valid=false"));
        assertTrue(out, out.contains("[credentials] failed: NOT_INITIALIZED") && out.contains("[auth] code=8 valid=false"));
        assertTrue(out, out.contains("[credentials] failed: NOT_INSTALLED"));
    }
}
