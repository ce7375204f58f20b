/*
 * Base for objects persisted as flat String-to-String maps: serialize runs the subclass's
 * writeFields into a fresh HashMap and hands it to ByteMixer.serialize, and ModuleLoader reverses
 * that before calling readFields. The write helpers turn numbers and booleans into strings, nested
 * modules and lists into encoded byte strings, and JSON into its text; the read helpers parse them
 * back with defaults. Each read helper removes its key, so readModuleMap, which converts every
 * entry still in the map, only sees keys no earlier read took.
 */
package com.netease.mpay.storage.module;

import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.storage.ByteMixer;
import com.netease.mpay.widget.AppNameUtil;
import com.netease.mpay.widget.LinkDataDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class StorageModule {
    /**
     * These values select the codec in encodeBytes and decodeBytes: HEX goes through AppNameUtil
     * and BASE64 through LinkDataDecoder; any other value yields null.
     */
    public abstract static class Encoding {
        public static int HEX     = 0;
        public static int BASE64  = 1;
    }

    public abstract void writeFields(HashMap map);
    public abstract void readFields(HashMap map, ModuleLoader.LoadContext ctx);

    public final byte[] serialize() {
        HashMap map = new HashMap();
        writeFields(map);
        return ByteMixer.serialize(map);
    }

    //--- Reading ---//
    public String readString(HashMap map, String key) {
        // Removes the key, so a second read of it returns null.
        return (String)map.remove(key);
    }

    public boolean readBoolean(HashMap map, String key) {
        return readBooleanOr(map, key, false);
    }

    /**
     * Always returns a list, empty when the key is missing or its bytes do not decode into a list
     * of byte arrays. Each item becomes a String through the default charset, the same one
     * getBytes uses in writeStringList.
     */
    public ArrayList readStringList(HashMap map, String key, int encoding) {

        ArrayList strings = new ArrayList();
        ArrayList<byte[]> bytes = decodeByteList((String)map.remove(key), encoding);

        if (bytes != null) {
            for (byte[] bytesItem: bytes) {
                strings.add(new String(bytesItem));
            }
        }

        return strings;
    }

    public byte[] readBytes(HashMap map, String key) {
        String value = (String)map.remove(key);
        // Uses AppNameUtil.decode directly, the same path as Encoding.HEX.
        return (value != null) ? AppNameUtil.decode(value) : null;
    }

    /**
     * Only a missing key or a stored null gives defaultValue; an empty string is returned as is.
     */
    public String readStringOr(HashMap map, String key, String defaultValue) {
        String value = (String)map.remove(key);

        if (null == value) {
            value = defaultValue;
        }

        return value;
    }

    /**
     * Pairs with writeBoolean: "1" is true, any other non-empty text is false, and null or ""
     * gives defaultValue.
     */
    public boolean readBooleanOr(HashMap map, String key, boolean defaultValue) {
        String booleanInString = (String)map.remove(key);

        if (!TextUtils.isEmpty(booleanInString)) {
            return "1".equals(booleanInString);
        }

        return defaultValue;
    }

    /**
     * A string Integer.valueOf cannot parse, such as "12a" or "3000000000", is logged and
     * defaultValue is returned.
     */
    public int readIntOr(HashMap map, String key, int defaultValue) {

        String value = (String)map.remove(key);
        int valueInInt = defaultValue;

        if (null != value) {
            try {
                valueInInt = Integer.valueOf(value);
            } catch (ClassCastException e) {
                Logger2.logException(e);
            } catch (NumberFormatException e) {
                Logger2.logException(e);
            } catch (NullPointerException e) {
                Logger2.logException(e);
            }
        }

        return valueInInt;
    }

    /**
     * Same as readIntOr with Long.valueOf; "600000" gives 600000 and "" gives defaultValue.
     */
    public long readLongOr(HashMap map, String key, long defaultValue) {

        String value = (String)map.remove(key);
        long valueInLong = defaultValue;

        if (null != value) {
            try {
                valueInLong = Long.valueOf(value);
            } catch (ClassCastException e) {
                Logger2.logException(e);
            } catch (NumberFormatException e) {
                Logger2.logException(e);
            } catch (NullPointerException e) {
                Logger2.logException(e);
            }
        }

        return valueInLong;
    }

    /**
     * Loads one nested module with allowNull set, so a missing key or unreadable bytes give null
     * rather than an empty module.
     */
    public StorageModule readModule(HashMap map, String key, int encoding, ModuleLoader loader, ModuleLoader.LoadContext ctx) {

        byte[] bytes = decodeBytes((String)map.remove(key), encoding);
        return (null != bytes) ? loader.loadFromBytes(bytes, ctx, true) : null;
    }

    /**
     * Treats every entry of stringMap as a module under its map key, the layout writeMap produces.
     * Entries that fail to decode or load are dropped, so the result holds only loaded modules.
     */
    public HashMap readModuleMap(HashMap stringMap, int encoding, ModuleLoader loader, ModuleLoader.LoadContext ctx) {

        HashMap map = new HashMap();

        for (Object objItem: stringMap.entrySet()) {
            Map.Entry entry = (Map.Entry)objItem;
            if (null == entry) {
                continue;
            }

            byte[] bytes = decodeBytes((String) entry.getValue(), encoding);
            StorageModule module = (null != bytes) ? loader.loadFromBytes(bytes, ctx, true) : null;
            if (null != module) {
                map.put((String)entry.getKey(), module);
            }
        }

        return map;
    }

    /**
     * Reads a list written by writeStringList with StorageModule items: each byte array is loaded
     * separately and null results are skipped, so one bad item does not drop the rest.
     */
    public ArrayList readModuleList(HashMap map, String key, int encoding, ModuleLoader loader, ModuleLoader.LoadContext ctx) {

        ArrayList storageModuleList = new ArrayList();
        ArrayList<byte[]> bytes = decodeByteList((String)map.remove(key), encoding);

        if (bytes != null) {
            for (byte[] bytesItem: bytes) {
                StorageModule module = loader.loadFromBytes(bytesItem, ctx, true);

                if (module != null) {
                    storageModuleList.add(module);
                }
            }
        }

        return storageModuleList;
    }

    /**
     * A missing key or invalid JSON text returns defaultValue; the exception is only logged.
     */
    public JSONObject readJsonObject(HashMap map, String key, JSONObject defaultValue){

        JSONObject object = defaultValue;

        try {
            String objString = (String)map.remove(key);
            if (objString != null) {
                object = new JSONObject(objString);
            }
        } catch (JSONException e) {
            Logger2.logException(e);
        } catch (NullPointerException e) {
            Logger2.logException(e);
        } catch (Exception e) {
            Logger2.logException(e);
        }

        return object;
    }

    public JSONArray readJsonArray(HashMap map, String key, JSONArray defaultValue) {

        // Unlike readJsonObject, a null map or empty key is checked first and gives defaultValue.
        if (null == map || TextUtils.isEmpty(key)) {
            return defaultValue;
        }

        JSONArray arrayObj = defaultValue;

        try {
            String arrayObjString = (String) map.remove(key);
            if (arrayObjString != null) {
                arrayObj = new JSONArray(arrayObjString);
            }
        } catch (JSONException e) {
            Logger2.logException(e);
        } catch (NullPointerException e) {
            Logger2.logException(e);
        } catch (Exception e) {
            Logger2.logException(e);
        }

        return arrayObj;
    }

    //--- Writing ---//
    public void writeString(HashMap map, String key, String value) {
        // A null value is stored as a null entry, which readString reads back as null.
        map.put(key, value);
    }

    public void writeBoolean(HashMap map, String key, boolean value) {
        map.put(key, value ? "1" : "0");
    }

    /**
     * Strings are stored as their getBytes output and StorageModules as their serialize output;
     * nulls and other types are dropped. The byte arrays are packed with ByteMixer.serialize and
     * encoded; a null list or one with nothing kept writes nothing, which readStringList and
     * readModuleList read as an empty list.
     */
    public void writeStringList(HashMap map, String key, ArrayList list, int encoding) {
        if (list == null) {
            return ;
        }

        ArrayList bytes = new ArrayList();

        for (Object o: list) {
            if (o == null)
                continue;

            if (o instanceof String) {
                bytes.add(((String)o).getBytes());
            } else if (o instanceof StorageModule) {
                bytes.add(((StorageModule)o).serialize());
            }
        }
        if (bytes.size() > 0) {
            writeBytes(map, key, ByteMixer.serialize(bytes), encoding);
        }
    }

    /**
     * An unknown encoding makes encodeBytes return null, and then the key is not written.
     */
    public void writeBytes(HashMap map, String key, byte[] bytes, int encoding) {
        String encodedBytes = encodeBytes(bytes, encoding);
        if (encodedBytes != null) {
            map.put(key, encodedBytes);
        }
    }

    public void writeInt(HashMap map, String key, int value) {
        map.put(key, String.valueOf(value));
    }

    public void writeLong(HashMap map, String key, long value) {
        map.put(key, String.valueOf(value));
    }

    /**
     * Always encodes with AppNameUtil.encode, the Encoding.HEX path; a null module writes nothing.
     */
    public void writeModule(HashMap map, String key, StorageModule module) {
        if (null != module) {
            map.put(key, AppNameUtil.encode(module.serialize()));
        }
    }

    /**
     * Puts each module at the top level of map under its own key, so those keys must not clash
     * with other fields of the same map; entries with a null or empty key or a null module are
     * skipped.
     */
    public void writeMap(HashMap map, HashMap mapItems, int encoding) {
        if (mapItems == null) {
            return;
        }

        for (Map.Entry item: ((Set<Map.Entry>)mapItems.entrySet())) {

            if (item != null && !TextUtils.isEmpty((CharSequence)item.getKey())) {
                StorageModule module = (StorageModule)item.getValue();
                String str = encodeBytes((null != module) ? module.serialize() : null, encoding);
                if (null != str) {
                    map.put((String)item.getKey(), str);
                }
            }
        }
    }

    public void writeJsonObject(HashMap map, String key, JSONObject obj) {
        if (obj != null) {
            map.put(key, obj.toString());
        }
    }

    public void writeJsonArray(HashMap map, String key, JSONArray obj) {
        if (obj != null) {
            map.put(key, obj.toString());
        }
    }

    public void writeAll(HashMap toMap, HashMap fromMap) {
        if (fromMap != null) {
            toMap.putAll(fromMap);
        }
    }

    //--- Private implementation helpers ---//
    private byte[] decodeBytes(String inputStr, int encoding) {
        if (inputStr == null) {
            return null;
        }

        byte[] bytes = null;
        if (Encoding.HEX == encoding) {
            bytes = AppNameUtil.decode(inputStr);
        } else if (Encoding.BASE64 == encoding) {
            bytes = LinkDataDecoder.decode(inputStr, 0);
        }

        return bytes;
    }

    /**
     * Returns null for a missing string, an unknown encoding, or bytes that do not deserialize to
     * a list of byte arrays.
     */
    private ArrayList decodeByteList(String thisListString, int encoding) {
        try {
            byte[] bytes = decodeBytes(thisListString, encoding);
            if (null != bytes) {
                return ByteMixer.checkedList((ArrayList)ByteMixer.deserialize(bytes), byte[].class);
            }
        } catch (ClassCastException e) {
            Logger2.logException(e);
        } catch (NullPointerException e) {
            Logger2.logException(e);
        }

        return null;
    }

    private String encodeBytes(byte[] data, int encoding) {

        if (data == null) {
            return null;
        }

        String ret = null;
        if (Encoding.HEX == encoding) {
            ret = AppNameUtil.encode(data);
        } else if (Encoding.BASE64 == encoding) {
            ret = LinkDataDecoder.encodeToString(data, 0);
        }

        return ret;
    }
}
