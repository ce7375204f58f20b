package com.netease.mpay.storage.store.base;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.except.PermissionException;
import com.netease.mpay.storage.module.ModuleLoader;
import com.netease.mpay.storage.module.StorageModule;
import com.netease.mpay.storage.store.StoreKeyProvider;
import com.netease.mpay.widget.AppNameUtil;
import com.netease.mpay.widget.PermissionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public abstract class LegacyExtStore extends CipherStore {
    private boolean writeEnabled;
    private String fileKey;
    //若为可以加载外部存储卡的老版本外部存储
    private boolean fallbackEnabled;
    private String[] packageHashes;
    private boolean useStoreKey;
    private final boolean supportsLegacy = true;

    public LegacyExtStore(Context context, String storeName, String fileKey, boolean fallbackEnabled, boolean useStoreKey) {
        super(context, storeName);
        this.writeEnabled = true;

        this.fileKey = fileKey;
        this.fallbackEnabled = fallbackEnabled;
        this.useStoreKey = useStoreKey;

        String packageName = null;
        try {
            packageName = context.getPackageName();
        } catch (Throwable e) {
            Logger2.logError(e);
        }
        if (TextUtils.isEmpty(packageName)) {
            this.packageHashes = null;
        } else {
            this.packageHashes = new String[] { AppNameUtil.encode(AppNameUtil.digest(packageName.getBytes())) };
        }
    }

    private String getStoreKey() {
        if (useStoreKey) {
            StoreKeyProvider keyProvider = new StoreKeyProvider(appContext, storeName);
            return keyProvider.getKey();
        } else {
            return StoreKeyProvider.getKeyInfo(appContext, storeName).key;
        }
    }

    public abstract StorageModule createStore();

    public static boolean isExternalMounted() {
        try {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Throwable e) {
            Logger2.logError(e);
        }
        return false;
    }

    public StorageModule loadStore(boolean readOnly) throws PermissionException {
        byte[] encryptedStore = readData();
        ModuleLoader.LoadContext loadContext = null;
        if (writeEnabled) {
            encryptedStore = decryptData(encryptedStore);
            loadContext = new ModuleLoader.LoadContext(appContext, storeName);
        }
        StorageModule module = new ModuleLoader() {
            @Override
            public StorageModule create(LoadContext loadContext) {
                return createStore();
            }
        }.loadFromBytes(encryptedStore, loadContext, readOnly);
        Logger2.logWithArgs("getStore from ExtLegacy", new Object[]{module});
        return module;
    }

    public void saveStore(StorageModule store) throws PermissionException {
        Logger2.logWithArgs("saveStore to ExtLegacy", new Object[]{store});
        if (store != null) {
            byte[] data = store.serialize();
            if (writeEnabled) {
                data = encryptData(data);
            }
            writeData(data);
        }
    }

    public void disableWrite() {
        writeEnabled = false;
    }

    public void writeData(byte[] data) throws PermissionException {
        checkPermission(appContext, useStoreKey);
        writeFile(appContext, this.packageHashes, this.fileKey, useStoreKey, data);
        if (this.fallbackEnabled) {
            writeFile(appContext, null, this.fileKey, true, data);
            if (true != useStoreKey) {
                writeFile(appContext, this.packageHashes, this.fileKey, true, data);
            }
        }
    }

    private static void writeFile(Context context, String[] packageHashes, String fileKey, boolean legacyPath, byte[] data) {
        if (data == null) return;
        FileOutputStream fos = null;
        try {
            File file = new File(StoreFiles.buildExtFilePath(context, packageHashes, fileKey, legacyPath));
            if (file.exists()) {
                file.delete();
            } else {
                StoreFiles.ensureExtDir(context, packageHashes, legacyPath);
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            fos.write(data);
            fos.close();
        } catch (Exception e) {
            Logger2.logError(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception fe) {
                    Logger2.logError(fe);
                }
            }
        }
    }

    public byte[] readData() throws PermissionException {
        checkPermission(appContext, useStoreKey);
        FileInputStream fis = null;
        byte[] data = null;
        try {
            File file = new File(StoreFiles.buildExtFilePath(appContext, this.packageHashes, fileKey, useStoreKey));
            File oldFile = new File(StoreFiles.buildExtFilePath(appContext, null, fileKey, true));
            File fallbackFile = null;
            if (true != useStoreKey) {
                fallbackFile = new File(StoreFiles.buildExtFilePath(appContext, this.packageHashes, fileKey, true));
            }
            if (file.exists()) {
                fis = new FileInputStream(file);
            } else if (fallbackEnabled && fallbackFile != null && fallbackFile.exists()) {
                fis = new FileInputStream(fallbackFile);
            } else if (fallbackEnabled && oldFile.exists()) {
                fis = new FileInputStream(oldFile);
            } else {
                return null;
            }

            data = new byte[fis.available()];
            fis.read(data);
            fis.close();
        } catch (Exception e) {
            Logger2.logError(e);
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    Logger2.logError(e);
                }
            }
        }

        return data;
    }

    public static void checkPermission(Context context, boolean legacyPath) throws PermissionException {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (legacyPath && !PermissionUtils.hasPermission(context, permission)) {
            throw new PermissionException(permission);
        }
    }

    public byte[] encryptData(byte[] data) {
        return super.encryptWithKey(data, getStoreKey());
    }

    public byte[] decryptData(byte[] data) {
        if (data == null) return null;
        byte[] decrypt;
        if (!useStoreKey) {
            String keyBase = StoreKeyProvider.getKeyInfo(appContext, storeName).key;
            return decryptWithKey(data, keyBase);
        } else {
            StoreKeyProvider keyProvider = new StoreKeyProvider(appContext, storeName);
            String keyBase1 = keyProvider.getKey();
            decrypt = decryptWithKey(data, keyBase1);
            if (decrypt == null && !TextUtils.equals(storeName, "_GLOBAL_")) {
                Logger2.logDebug("decrypt ext data with global store key");
                StoreKeyProvider fallbackProvider = new StoreKeyProvider(appContext, "_GLOBAL_");
                String fallbackKey = fallbackProvider.getKey();
                decrypt = decryptWithKey(data, fallbackKey);
            }

            if (decrypt == null && useStoreKey) {
                Logger2.logDebug("decrypt ext data with global store key");
                String fallbackKey = StoreKeyProvider.getKeyInfo(appContext, storeName).key;
                decrypt = decryptWithKey(data, fallbackKey);
            }
        }
        return decrypt;
    }
}
