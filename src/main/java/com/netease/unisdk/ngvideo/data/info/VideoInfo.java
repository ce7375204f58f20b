/*
 * Wraps one video path with a preview bitmap built in the constructor. A thumbnail stored beside
 * the video as "<path>.jpg" is created if it is missing, then loaded, scaled and given rounded
 * corners. clear recycles the bitmap and drops both references.
 */
package com.netease.unisdk.ngvideo.data.info;

import android.graphics.Bitmap;

import com.netease.unisdk.ngvideo.helper.BitmapHelper;
import com.netease.unisdk.ngvideo.helper.FileUtils;
import com.netease.unisdk.ngvideo.log.NgLog;

public class VideoInfo {

    public Bitmap bitmap;
    public String path;
    public boolean selected;

    public VideoInfo(String videoPath, int defaultImgId){
        NgLog.i("VideoInfo", videoPath);

        this.path = videoPath;
        // For example, "/v/1.mp4" uses "/v/1.mp4.jpg", so the preview is written once and reused
        // later.
        String imagePath = videoPath + ".jpg";
        if (!FileUtils.exists(imagePath)) {
            BitmapHelper.createVideoThumbnail(videoPath, imagePath);
        }

        this.bitmap = BitmapHelper.getBitmap(imagePath);
        if(this.bitmap != null){
            // defaultImgId is passed as both width and height, so the result is square; the
            // corners then get a radius of 12.0.
            this.bitmap = BitmapHelper.resizeBitmap(bitmap, defaultImgId, defaultImgId);
            this.bitmap = BitmapHelper.getRoundedCornerBitmap(bitmap, 12.0F);
        }
    }

    public void clear(){
        // Errors from recycle are ignored, so clear still nulls both fields.
        try {
            if(bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e){

        }
        bitmap = null;
        path = null;
    }
}
