package com.netease.mpay.storage.module;

import java.util.HashMap;

/**
 * Which upload kind of the config has been done. An upload is due while the config names a kind
 * (non-zero) other than the one done; markUploaded records the kind last asked about.
 */
public class UploadRecord extends CloneableModule {
    private int uploadedType;
    private int pendingType;

    public boolean shouldUpload(int type) {
        pendingType = type;
        return type != 0 && type != uploadedType;
    }

    public void markUploaded() {
        uploadedType = pendingType;
    }

    @Override
    public void writeFields(HashMap map) {
        writeInt(map, "0", uploadedType);
    }

    @Override
    public void readFields(HashMap map, ModuleLoader.LoadContext ctx) {
        uploadedType = readIntOr(map, "0", 0);
    }

    @Override
    public CloneableModule copy() {
        return cloneShallow();
    }
}
