package com.netease.mpay.storage.store.base;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.netease.mpay.storage.ByteMixer;
import com.netease.mpay.widget.AppNameUtil;
import com.netease.mpay.widget.ByteCodec;

import java.util.Arrays;

public abstract class CipherStore extends BaseStore {
    public static boolean isLegacyStorage() {
        return Build.VERSION.SDK_INT < 29 || Environment.isExternalStorageLegacy();
    }

    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= 29;
    }

    public CipherStore(Context context, String storeName) {
        super(context, storeName);
    }

    // Layout: 15 pad | first third | 17 pad | rest | 16 pad | 16 checksum
    public byte[] encryptWithKey(byte[] data, String keyBase) {
        byte[] checksum = AppNameUtil.digest(data);
        byte[] buff = new byte[data.length + 64];
        byte[] l1 = AppNameUtil.randomBytes(15);
        byte[] l2 = AppNameUtil.randomBytes(16);
        byte[] l3 = AppNameUtil.randomBytes(17);
        int sep = data.length / 3;
        byte[] buff1 = buff;
        ByteMixer.copyRange(l1, 0, 15, buff1, 0);
        ByteMixer.copyRange(data, 0, sep, buff1, 15);
        ByteMixer.copyRange(l3, 0, 17, buff1, 15 + sep);
        ByteMixer.copyRange(data, sep, data.length, buff1, 15 + sep + 17);
        ByteMixer.copyRange(l2, 0, 16, buff1, data.length + 64 - 32);
        ByteMixer.copyRange(checksum, 0, 16, buff1, data.length + 64 - 16);
        return ByteCodec.encrypt(buff, keyBase);
    }

    public byte[] decryptWithKey(byte[] data, String keyBase) {
        data = ByteCodec.decrypt(data, keyBase);
        if (data == null) return null;
        int length = data.length - 64;
        if (length < 0) return null;
        int sep = length / 3;
        byte[] buff = new byte[length];
        byte[] buff1 = data;
        ByteMixer.copyRange(buff1, 15, 15 + sep, buff, 0);
        ByteMixer.copyRange(buff1, 15 + sep + 17, buff1.length - 32, buff, sep);

        byte[] nestedChecksum = new byte[16];
        ByteMixer.copyRange(buff1, buff1.length - 16, buff1.length, nestedChecksum, 0);
        byte[] checksum = AppNameUtil.digest(buff);
        if (!Arrays.equals(nestedChecksum, checksum)) {
            return null;
        }
        return buff;
    }
}
