package com.netease.mpay.storage.store.base;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.storage.module.ModuleLoader;
import com.netease.mpay.storage.module.StorageModule;
import com.netease.mpay.storage.store.base.media.MediaPayload;
import com.netease.mpay.storage.store.base.media.MediaResolver;
import com.netease.mpay.storage.store.base.media.MediaType;
import com.netease.mpay.storage.store.base.media.MediaWriter;
import com.netease.mpay.widget.AppNameUtil;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.Locale;

public abstract class MediaExtStore extends CipherStore {
    private final String mediaKey;
    private final TimestampValidator timestampValidator;
    private String packageName;

    public MediaExtStore(Context context, String storeName, String mediaKey, String contentDisplayNameOfLastInstall) {
        this(context, storeName, mediaKey, new TimestampName(contentDisplayNameOfLastInstall).timestamp);
        StringBuildHelper.logPair("ExtMedia: init ExtMedia with contentDisplayNameOfLastInstall - ",
                contentDisplayNameOfLastInstall);
    }

    public MediaExtStore(Context context, String storeName, String mediaKey, long timestampSinceLastInstall) {
        super(context, storeName);
        StringBuilder keyBuilder = new StringBuilder(mediaKey);
        try {
            packageName = context.getPackageName();
        } catch (Throwable e) {
            Logger2.logError(e);
        }
        if (!TextUtils.isEmpty(packageName)) {
            keyBuilder.append(".").append(packageName);
        }
        if (!TextUtils.isEmpty(storeName)) {
            keyBuilder.append(".").append(AppNameUtil.encode(AppNameUtil.digest(storeName.getBytes())));
        }
        this.mediaKey = keyBuilder.toString();
        this.timestampValidator = new TimestampValidator(timestampSinceLastInstall);
    }

    public static class TimestampValidator implements MediaResolver.MediaValidator {
        private final long installTimestamp;

        public TimestampValidator(long installTimestamp) {
            this.installTimestamp = installTimestamp;
        }

        @Override
        public boolean isValid(String displayName) {
            boolean isValid = installTimestamp <= 0 || (new TimestampName(displayName).timestamp >= installTimestamp);
            Logger2.logDebug("ExtMedia: " +
                    String.format(Locale.CHINA, "%s (timestampSinceLastInstall = %d) is valid ? %b",
                            displayName, installTimestamp, isValid));
            return isValid;
        }

        @Override
        public int compare(String fileURI, String fileURI2) {
            if (TextUtils.isEmpty(fileURI)) {
                Logger2.logDebug("ExtMedia: " +
                        StringBuildHelper.concat5("compare(", fileURI, ", ", fileURI2, ") = -1"));
                return -1;
            }
            TimestampName n1 = new TimestampName(fileURI);
            TimestampName n2 = new TimestampName(fileURI2);
            if (n1.timestamp > n2.timestamp) {
                Logger2.logDebug("ExtMedia: " +
                        StringBuildHelper.concat5("compare(", fileURI, ", ", fileURI2, ") = 1"));
                return 1;
            } else if (n1.timestamp == n2.timestamp) {
                Logger2.logDebug("ExtMedia: " +
                        StringBuildHelper.concat5("compare(", fileURI, ", ", fileURI2, ") = 0"));
                return 0;
            } else {
                Logger2.logDebug("ExtMedia: " +
                        StringBuildHelper.concat5("compare(", fileURI, ", ", fileURI2, ") = -1"));
                return -1;
            }
        }
    }

    public byte[] encryptData(byte[] data) {
        return super.encryptWithKey(data, AppNameUtil.encode(AppNameUtil.digest(storeName.getBytes())));
    }

    public byte[] decryptData(byte[] data) {
        return super.decryptWithKey(data, AppNameUtil.encode(AppNameUtil.digest(storeName.getBytes())));
    }

    public abstract StorageModule createStore();

    public StorageModule loadStore(boolean local) {
        byte[] encryptedStore = readMedia();
        encryptedStore = decryptData(encryptedStore);
        ModuleLoader.LoadContext loadContext = new ModuleLoader.LoadContext(appContext, storeName);
        StorageModule module = new ModuleLoader() {
            @Override
            public StorageModule create(LoadContext loadContext) {
                return createStore();
            }
        }.loadFromBytes(encryptedStore, loadContext, local);
        Logger2.logWithArgs("ExtMedia: getStore from ExtMedia", new Object[]{module});
        return module;
    }

    public void saveStore(StorageModule store, GuestPhotoData imageCacheReader) {
        Logger2.logWithArgs("ExtMedia: saveStore to ExtMedia", new Object[]{store});
        if (store != null) {
            byte[] data = store.serialize();
            data = encryptData(data);
            writeMedia(data, imageCacheReader);
        }
    }

    public void removeStore() {
        Logger2.logDebug("ExtMedia: removeStore to ExtMedia");
        deleteMedia();
    }

    public MediaResolver.MediaRecord findMedia(final String displayName) {
        return new MediaResolver(appContext.getContentResolver()).
                find(mediaKey,
                        TextUtils.isEmpty(displayName) ? timestampValidator : new MediaResolver.MediaValidator() {
                            @Override
                            public boolean isValid(String displayName1) {
                                return TextUtils.equals(displayName, displayName1);
                            }

                            @Override
                            public int compare(String displayName1, String displayName2) {
                                return TextUtils.equals(displayName, displayName2) ? -1 : 1;
                            }
                        });
    }

    public boolean existsMedia() {
        try {
            ContentResolver contentResolver = appContext.getContentResolver();
            MediaResolver.MediaRecord media = new MediaResolver(contentResolver).find(mediaKey, timestampValidator);
            ParcelFileDescriptor fd = null;
            if (media != null && media.uri != null) {
                fd = contentResolver.openFileDescriptor(media.uri, "w", null);
                if (fd != null) {
                    fd.close();
                }
                return true;
            }
        } catch (Throwable e) {
            Logger2.logError(e);
        }

        return false;
    }

    /** Parses display names of the form "N&lt;millis&gt;.&lt;name&gt;". */
    public static class TimestampName {
        long timestamp;

        public static String createStamp(String displayName) {
            String stamp = "N" + System.currentTimeMillis();
            return stamp + "." + displayName;
        }

        private TimestampName(String fileName) {
            if (TextUtils.isEmpty(fileName)) return;
            try {
                String[] nameParts = fileName.split("\\.");
                if (nameParts.length > 1) {
                    timestamp = Long.parseLong(nameParts[0].substring(1));
                }

            } catch (NullPointerException e) {
                Logger2.logError(e);
            } catch (NumberFormatException e) {
                Logger2.logError(e);
            }
        }
    }

    private void writeMedia(final byte[] data, GuestPhotoData imageCacheReader) {
        if (imageCacheReader == null || imageCacheReader.bitmap == null) {
            return;
        }

        new MediaWriter(this.appContext, new MediaPayload(MediaType.IMAGE_JPEG, imageCacheReader.bitmap).embed(data),
                "/NetEaseGame", TimestampName.createStamp(mediaKey)
        ).write();
    }

    private byte[] readMedia() {
        try {
            ContentResolver contentResolver = appContext.getContentResolver();
            MediaResolver.MediaRecord media = new MediaResolver(contentResolver).find(mediaKey, timestampValidator);
            ParcelFileDescriptor fd = null;
            if (media != null && media.uri != null) {
                fd = contentResolver.openFileDescriptor(media.uri, "rw", null);
            }
            if (fd != null) {
                FileDescriptor fileDescriptor = fd.getFileDescriptor();
                FileInputStream inputStream = new FileInputStream(fileDescriptor);
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                inputStream.close();
                return MediaPayload.extract(buffer);
            }
        } catch (Throwable e) {
            Logger2.logError(e);
        }
        return null;
    }

    private void deleteMedia() {
        try {
            ContentResolver contentResolver = appContext.getContentResolver();
            for (; ; ) {
                MediaResolver.MediaRecord media = new MediaResolver(contentResolver).find(mediaKey, timestampValidator);
                if (media == null || media.uri == null) {
                    break;
                }
                int deletedCount = contentResolver.delete(media.uri, null, null);
                Logger2.logDebug("ExtMedia: " + String.format(Locale.CHINA, "removeFile in ExtMedia: %s, (%d)", media.uri, deletedCount));
            }
        } catch (Throwable e) {
            Logger2.logError(e);
        }
    }
}
