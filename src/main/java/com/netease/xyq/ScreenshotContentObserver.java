/*
 * Reacts to media content changes by reading the file path of the newest image under the changed
 * URI and sending it to Lua as an OnScreenShot message.
 */
package com.netease.xyq;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;

class ScreenshotContentObserver extends ContentObserver {
    private Context mCtx;

    private static final String SORT_ORDER = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC";

    public ScreenshotContentObserver(Handler handler, Context context) {
        super(handler);
        mCtx = context;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);

        Cursor cursor = null;
        try {
            // Sorting by DATE_ADDED descending puts the most recent image in the first row.
            cursor = mCtx.getContentResolver().query(uri, null, null, null, SORT_ORDER);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    Log.d("xyqobserver", data);
                    Cocos2dxHelper.sendMessageToLua("OnScreenShot", data);
                }
            }
        } catch (Exception ex) {
        } finally {
            // Any failure in the query or read is dropped silently, and the cursor is still closed
            // here.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
