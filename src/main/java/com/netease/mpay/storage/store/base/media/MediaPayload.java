package com.netease.mpay.storage.store.base.media;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A picture that carries data after its image: picture bytes | data | data length (4 bytes) |
 * marker (4 bytes). Viewers stop at the end of the image and show the picture as usual.
 */
public class MediaPayload {
    private static final byte[] MARKER = {'X', 'D', 'A', 'T'};

    public final MediaType type;
    private final Bitmap bitmap;
    private byte[] bytes;

    public MediaPayload(MediaType type, Bitmap bitmap) {
        this.type = type;
        this.bitmap = bitmap;
    }

    /** Encodes the picture with the data attached; returns this. */
    public MediaPayload embed(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(type.format, 90, out);
        byte[] tail = ByteBuffer.allocate(data.length + 8).put(data).putInt(data.length).put(MARKER).array();
        out.write(tail, 0, tail.length);
        bytes = out.toByteArray();
        return this;
    }

    public byte[] getBytes() {
        return bytes;
    }

    /** The data a picture file carries, or null when it carries none. */
    public static byte[] extract(byte[] file) {
        if (file == null || file.length < 8
                || !Arrays.equals(MARKER, Arrays.copyOfRange(file, file.length - 4, file.length))) {
            return null;
        }
        int length = ByteBuffer.wrap(file, file.length - 8, 4).getInt();
        if (length < 0 || length > file.length - 8) {
            return null;
        }
        return Arrays.copyOfRange(file, file.length - 8 - length, file.length - 8);
    }
}
