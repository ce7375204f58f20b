/*
 * Base for storage modules that can be duplicated: subclasses implement copy(), usually by calling
 * cloneShallow() and then replacing their mutable fields, and the static helpers give fresh
 * containers for lists, maps and byte arrays.
 */
package com.netease.mpay.storage.module;

import com.netease.mpay.Logger2;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class CloneableModule extends StorageModule implements Cloneable {

    public abstract CloneableModule copy();

    public CloneableModule cloneShallow() {
        try {
            // Object.clone copies each field by reference, so lists and maps stay shared with the
            // original.
            return (CloneableModule)super.clone();
        } catch (CloneNotSupportedException e) {
            Logger2.logException(e);
        }
        return null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    static public ArrayList copyList(ArrayList list) {
        return (list != null) ? new ArrayList(list) : null;
    }

    static public HashMap copyMap(HashMap map) {
        return map != null ? new HashMap(map) : null;
    }

    static public byte[] copyBytes(byte[] bytes) {
        return bytes != null ? bytes.clone() : null;
    }
}
