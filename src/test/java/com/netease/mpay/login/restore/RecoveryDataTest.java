package com.netease.mpay.login.restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.DeviceRestoreData;
import com.netease.mpay.storage.module.UserConfig2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * What a device uploads for recovery comes back from the server as the same users; guests are
 * uploaded only with guest recovery on, and an unchanged list is not uploaded again.
 */
@RunWith(RobolectricTestRunner.class)
public class RecoveryDataTest {

    private static AccountRecord record(String uid, int loginType) {
        AccountRecord record = new AccountRecord();
        record.uid = uid;
        record.loginType = loginType;
        record.nickname = "n-" + uid;
        return record;
    }

    @Test
    public void uploadedUsersComeBackAndUnchangedDataIsNotSentAgain() throws Exception {
        List entries = new ArrayList();
        entries.add(record("u1", 7));
        entries.add(record("g1", 2));

        EmptyRecoveryData manager = new EmptyRecoveryData();
        manager.load(new DeviceRestoreData(), new EmptyRecoveryData.Options(new UserConfig2()));
        List users = manager.filterUsers(entries);
        assertEquals(1, users.size());
        assertTrue(manager.hasChanged("guest", users));

        EmptyRecoveryData restored = RecoveryDataParser.parse(new JSONObject(EmptyRecoveryData.toUploadData("guest", users)));
        assertEquals("guest", restored.guestId);
        ArrayList parsed = RecoveryDataParser.parseUsers(restored.usersData);
        assertEquals(1, parsed.size());
        assertEquals("u1", ((AccountRecord) parsed.get(0)).uid);
        assertEquals(7, ((AccountRecord) parsed.get(0)).loginType);
        assertEquals("n-u1", ((AccountRecord) parsed.get(0)).nickname);

        manager.markUploaded("guest", users);
        assertFalse(manager.hasChanged("guest", users));

        UserConfig2 config = new UserConfig2();
        config.recoveryGuestEnabled = true;
        manager.setOptions(new EmptyRecoveryData.Options(config));
        assertEquals(2, manager.filterUsers(entries).size());
    }
}
