package com.netease.mpay.storage.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.netease.mpay.widget.AppNameUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** QR code pictures of the game, drawn from their text and kept as files when asked. */
public class QrCodeStore {
    private final File dir;

    public QrCodeStore(Context ctx, String name) {
        dir = new File(ctx.getCacheDir(), "netease_mpay_qrcodes_" + name);
    }

    /**
     * The width x height QR code of content: the file kept for it, or, with draw, a new drawing
     * (kept when keep is set). Null when neither gives one.
     */
    public Bitmap createImage(String content, int width, int height, boolean keep, boolean draw) throws WriterException, IOException {
        File file = new File(dir, AppNameUtil.sha256(content + "_" + width + "x" + height));
        if (file.isFile()) {
            Bitmap kept = BitmapFactory.decodeFile(file.getPath());
            if (kept != null) {
                return kept;
            }
        }
        if (!draw) {
            return null;
        }
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        if (keep && (dir.isDirectory() || dir.mkdirs())) {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        }
        return bitmap;
    }
}
