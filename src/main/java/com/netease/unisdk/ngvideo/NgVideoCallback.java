package com.netease.unisdk.ngvideo;

/**
 * What the SDK hands back to the game: a video to upload (plain or to the zone) and the close of its views.
 */
public interface NgVideoCallback {

    /**
     * @param videoPath the path of the video to upload
     */
    void startUpload(String videoPath);

    /**
     * @param videoPath the path of the zone video to upload
     */
    void startUploadZone(String videoPath);

    /**
     * @param errorInfo why the views closed
     */
    void onSdkViewClosed(String errorInfo);
}
