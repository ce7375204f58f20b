/*
 * Process-wide mutable defaults for capture, storage, encoding, subtitle and filter options, held
 * as public static fields. NgVideoManager.ntSetPropStr overwrites them from string key and value
 * pairs, and nothing in NgVideoManager resets them on ntInit or ntDestroy.
 */
package com.netease.unisdk.ngvideo;

public class NgVideoSettings {

    public static String videoCachePath = "NgVideo/";//视频缓存目录
    /**
     * Starts null, so the capture entry points and cache cleanup refuse to run until the UID key
     * is set.
     */
    public static String uid;//用户id
    public static String videoSavedPath = "NgVideo/SafeBox";//视频文件保存目录

    public static int maxRecordTime = 10;// 录制的最大时长，默认为10秒

    public static int optimalVideoWidth = 0;//优选录制分辨率的宽度，仅对录制有效0表示使用默认(optimalVideoWidth,optimalVideoHeight)
    public static int optimalVideoHeight = 0;;//优选录制分辨率的高度，仅对录制有效

    public static int videoThumbnailWidth = 200;//视频缩略图的宽度,与计算出来的videoWidth/videoHeight不同
    public static int videoThumbnailHeight = 200; //视频缩略图的高度,与计算出来的videoWidth/videoHeight不同

    public static int previewWidth = 0;//预览分辨率的宽度，仅对录制有效0表示使用默认
    public static int previewHeight = 0;//预览分辨率的高度，仅对录制有效

    public static int maxLocalSavedBgmCount = 100;//本地BGM最大缓存数，按时间删除
    public static int maxLocalSavedVideoCount = 30;//本地视频最大缓存数，按时间删除

    public static String videoFileNamePrefix = "video";//本地视频前缀
    public static String zoneVideoFileNameSuffix = "zone";//后缀，如：$videoFileNamePrefix_123456789_$zoneVideoFileNameSuffix.mp4
    public static int videoCacheFileDurition = 0;//视频文件在缓存目录的时间（毫秒），指的是生成时间，0表示退出游戏删除所有缓存

    public static int frameRate = 30;
    /**
     * 1 * 1024 * 1024 is 1048576.
     */
    public static int encodingBitRate = 1 * 1024 * 1024;
    // 存储容量至少要大于10M，才允许录制
    public static int minStorage = 10 * 1024 * 1024;
    public static int exposureCompensation = 0;//曝光补偿

    public static String bgmSavedPath = "bgm/";//BGM本地保存路径，默认为bgm/
    public static String bgmRequestUrl = "http://bgm-api.example/get_template_list";//BGM全部信息json

    public static boolean filterOff = false;//美颜总开关

    public static String muxFileNameSuffix = "wqb";//视频文件名后缀
    public static boolean videoFilterOn = true;//视频是否带水印特效
    public static boolean closeFfmpeg = false;

    public static int subtitleFontSize = 18;
    /**
     * Uses the &H AABBGGRR form that ntSetPropStr builds from SUBTITLE_COLOR.
     */
    public static String subtitleColor = "&H0000FFFF";

    public static String tffFilePath;    //TFF文件本地路径
    public static boolean showCartoon = true; //动画+text特效开关
    /**
     * Empty by default, unlike the other path fields, which carry folder names.
     */
    public static String picStoragePath = "";//录制后图片的存放地址
}
