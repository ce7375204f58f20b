package com.netease.mpay.extend;

import static org.junit.Assert.assertTrue;

import com.netease.mpay.MpayRunTest;

import org.junit.Test;

/** The engine uploads the role set in the USERINFO_* props; the SDK uploads each role once per account. */
public class RoleUploadTest extends MpayRunTest {
    private String upload(String roleId, String name) {
        return run("sdk prop USERINFO_UID " + roleId, "sdk prop USERINFO_NAME " + name, "sdk prop USERINFO_HOSTID 7", "sdk upload");
    }

    @Test
    public void theRoleOfTheLoggedInAccountIsUploadedOnce() {
        server.addPasswordAccount("alice@example.com", "secret1");
        String out = upload("r100", "Hero");
        assertTrue(out, out.contains("[toast] Your login has expired. Please log in again."));

        run("call MailLogin.login alice@example.com secret1");
        out = upload("r100", "Hero");
        assertTrue(out, out.contains("[toast] Role uploaded for alice@example.com"));
        out = upload("r100", "Hero");
        assertTrue(out, out.contains("[toast] Role already uploaded for alice@example.com"));
        out = upload("r100", "Hero2");
        assertTrue(out, out.contains("[toast] Role uploaded for alice@example.com"));
        out = upload("r200", "Mage");
        assertTrue(out, out.contains("[toast] Role uploaded for alice@example.com"));
    }

    @Test
    public void aRoleWithoutIdIsRefused() {
        server.addPasswordAccount("alice@example.com", "secret1");
        run("call MailLogin.login alice@example.com secret1", "sdk prop USERINFO_NAME Hero");
        String out = run("sdk upload");
        assertTrue(out, out.contains("[toast] The role id is empty"));
    }
}
