package com.netease.mpay.task;

import android.app.Activity;
import android.graphics.Bitmap;

import com.netease.mpay.MpayConfig;
import com.netease.mpay.storage.store.base.media.MediaPayload;
import com.netease.mpay.storage.store.base.media.MediaType;
import com.netease.mpay.storage.store.base.media.MediaWriter;

/**
 * Saves a picture to the photo album, off the UI thread; the callback hears on the UI thread
 * whether it was saved.
 */
public class SaveImageTask {

    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    private final Activity activity;
    private final Callback callback;
    private Bitmap image;

    public SaveImageTask(Activity activity, String gameId, String channel, MpayConfig config, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public SaveImageTask setImage(Bitmap image) {
        this.image = image;
        return this;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean saved = image != null && new MediaWriter(activity, new MediaPayload(MediaType.IMAGE_JPEG, image).embed(new byte[0]),
                        "/NetEaseGame", "net_test_" + System.currentTimeMillis() + ".jpg").write() != null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (saved) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        }).start();
    }
}
