package com.netease.mpay.storage;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The byte form of stored modules: a string map ('M') or a list of byte arrays ('L'), each entry
 * length-prefixed (-1 for null), and the keyed mixing that preference values go through.
 */
public class ByteMixer {
    private static final int MAP = 'M';
    private static final int LIST = 'L';

    /** A HashMap of strings or an ArrayList of byte arrays. */
    public static byte[] serialize(Object value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            if (value instanceof HashMap) {
                out.writeByte(MAP);
                out.writeInt(((HashMap<?, ?>) value).size());
                for (Map.Entry<?, ?> entry : ((HashMap<?, ?>) value).entrySet()) {
                    writeChunk(out, toBytes(entry.getKey()));
                    writeChunk(out, toBytes(entry.getValue()));
                }
            } else if (value instanceof ArrayList) {
                out.writeByte(LIST);
                out.writeInt(((ArrayList<?>) value).size());
                for (Object item : (ArrayList<?>) value) {
                    writeChunk(out, (byte[]) item);
                }
            } else {
                throw new IllegalArgumentException("cannot serialize " + value);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** The HashMap or ArrayList that serialize wrote; null for data in no such form. */
    public static Object deserialize(byte[] data) {
        if (data == null) {
            return null;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            int type = in.readByte();
            int count = in.readInt();
            if (count < 0 || count > data.length) {
                return null;
            }
            Object result;
            if (type == MAP) {
                HashMap<String, String> map = new HashMap<>();
                for (int i = 0; i < count; i++) {
                    byte[] key = readChunk(in);
                    byte[] value = readChunk(in);
                    map.put(toText(key), toText(value));
                }
                result = map;
            } else if (type == LIST) {
                ArrayList<byte[]> list = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    list.add(readChunk(in));
                }
                result = list;
            } else {
                return null;
            }
            return in.available() == 0 ? result : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The map itself once every key and value is of the given class (or null); null for null. */
    public static <K, V> HashMap<K, V> checkedMap(HashMap map, Class<K> keyClass, Class<V> valueClass) {
        if (map == null) {
            return null;
        }
        for (Object o : map.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            keyClass.cast(entry.getKey());
            valueClass.cast(entry.getValue());
        }
        return (HashMap<K, V>) map;
    }

    /** The list itself once every element is of the given class (or null); null for null. */
    public static <T> ArrayList<T> checkedList(ArrayList list, Class<T> itemClass) {
        if (list == null) {
            return null;
        }
        for (Object item : list) {
            itemClass.cast(item);
        }
        return (ArrayList<T>) list;
    }

    /** Copies src[from, to) into dst at dstPos. */
    public static void copyRange(byte[] src, int from, int to, byte[] dst, int dstPos) {
        System.arraycopy(src, from, dst, dstPos, to - from);
    }

    /** Mixes data with a key stream of the app's package and the store's name. */
    public static byte[] encrypt(byte[] data, Context context, String storeName) {
        return mix(data, context, storeName);
    }

    /** Undoes encrypt for the same package and store name; null for null. */
    public static byte[] unmix(byte[] data, Context context, String storeName) {
        return mix(data, context, storeName);
    }

    private static byte[] mix(byte[] data, Context context, String storeName) {
        if (data == null) {
            return null;
        }
        byte[] seed = (context.getPackageName() + ":" + storeName).getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[data.length];
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] block = null;
            for (int i = 0; i < data.length; i++) {
                if (i % 32 == 0) {
                    sha.update(seed);
                    int n = i / 32;
                    sha.update(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
                    block = sha.digest();
                }
                out[i] = (byte) (data[i] ^ block[i % 32]);
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private static void writeChunk(DataOutputStream out, byte[] chunk) throws IOException {
        if (chunk == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(chunk.length);
            out.write(chunk);
        }
    }

    private static byte[] readChunk(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        if (length > in.available()) {
            throw new IOException("truncated");
        }
        byte[] chunk = new byte[length];
        in.readFully(chunk);
        return chunk;
    }

    private static byte[] toBytes(Object text) {
        return text == null ? null : ((String) text).getBytes(StandardCharsets.UTF_8);
    }

    private static String toText(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
