/*
 * Bridges a native game library to a share SDK. The static block loads the native libraries, and
 * the constructor registers the class with native code. initialize() must run before getInstance()
 * returns non-null and before share results arrive through onShareFinished. share() and
 * shareToFriend() map a game-side app type to a share channel with getSharePlatform, check
 * installation with hasSharePlatformInstalled, fill a ShareInfo and post SdkMgr.ntShare to the UI
 * thread. Early failures and finished shares are reported through
 * Efunction.getInstance().msy_share_end with an app type, a code and a message.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.netease.ntunisdk.base.OnShareListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.xyq.Efunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Social implements OnShareListener
{
	static {
		// The libraries are loaded in a static initializer so the native methods below can resolve
		// by the time the constructor first calls NativeRegisterClass.
		System.loadLibrary("fmodex");
		System.loadLibrary("fmodevent");
		System.loadLibrary("Game");
	}

	private final String TAG = "Messiah Social";

	public static native void NativeRegisterClass();
	public static native void NativeOnShareEnd(int app_type, int err_code, String message);

	/**
	 * Set only by initialize(), not by the constructor, so an object that has been constructed but
	 * not initialized is not returned by getInstance().
	 */
	public static Social instance = null;
	private boolean m_is_init = false;
	/**
	 * Logs and returns the static instance even when it is still null, so callers must handle null
	 * until initialize() has run.
	 */
	public static Social getInstance()
	{
        Log.d("Social", "getSocial");
		if (instance == null) {
            Log.d("Social", "instance is null");
        }
		return instance;
	}

	private Activity m_context;
	/**
	 * Registers the class with native code on every construction, but leaves registration of the
	 * share listener to initialize().
	 */
	public Social(Activity context) {
		m_context = context;
		NativeRegisterClass();
	}

	/**
	 * The m_is_init guard makes repeated calls on one object no-ops, so it registers with SdkMgr
	 * once; instance ends up pointing at the most recently initialized object.
	 */
	public void initialize()
	{
		if (!m_is_init) {
			SdkMgr.getInst().setShareListener(this, 1);
			m_is_init = true;
			instance = this;
		}
	}

	/**
	 * Channel code that getSharePlatform returns for SOCIAL_LINE_GAME.
	 */
	private static final int NT_SHARE_TYPE_LINE_GAME = 300;
	/**
	 * Game-side app type codes accepted by share, shareToFriend, fetchToken and the platform
	 * lookups; SOCIAL_LINE and SOCIAL_WHATSAPP get no channel from getSharePlatform, so sharing to
	 * them ends with an error.
	 */
	public static final int SOCIAL_YIXIN = 1;
	public static final int SOCIAL_SINA_WEIBO = 2;
	public static final int SOCIAL_WEIXIN = 3;
	public static final int SOCIAL_FACEBOOK = 4;
	public static final int SOCIAL_TWITTER = 5;
	public static final int SOCIAL_FACEBOOK_MESSENGER = 6;
	public static final int SOCIAL_QQ = 7;
	public static final int SOCIAL_LINE = 8;
	public static final int SOCIAL_WHATSAPP = 9;
	public static final int SOCIAL_LINE_GAME = 10;
	public static final int SOCIAL_TIKTOK = 11;
	public static final int SOCIAL_DOUYIN = 12;  // 抖音
	public static final int SOCIAL_GODLIKE = 13;  // 巨魔
	public static final int SOCIAL_XIAOHONGSHU = 14;  // 小红书
	public static final int SOCIAL_BILIBILI = 15;  // bilibili

	/**
	 * Longest side in pixels allowed for a shared bitmap and for its thumbnail respectively.
	 */
	private static final int MAX_SHARE_SIZE = 1280;
	private static final int THUMB_SIZE = 150;
    /**
     * Scales the bitmap down so its longer side becomes THUMB_SIZE, keeping the aspect ratio; for
     * example, 600x300 gives scale 0.25 and a 150x75 thumbnail. Bitmaps already within 150 pixels
     * are returned unchanged, never enlarged, and the source is not recycled, so the caller can
     * still pass it on to checkShareBitmap.
     */
    private Bitmap getThumbBitmap(Bitmap bmp)
    {
        if (bmp == null) {
            Log.d(TAG, "thumb empty");
            return bmp;
        }

        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int max = Math.max(w, h);
        float scale = THUMB_SIZE / (float)max;


        if (scale < 1.0f) {
            float new_w = w * scale;
            float new_h = h * scale;
            Bitmap new_bmp = Bitmap.createScaledBitmap(bmp, (int)new_w, (int)new_h, true);

            return new_bmp;
        }

        return bmp;
    }

    /**
     * Applies the same downscale rule as getThumbBitmap with a 1280-pixel limit and no filtering;
     * for example, 2560x1440 gives 1280x720. When it scales, it recycles the input, so the caller
     * must not use the original bitmap afterward. A null bitmap passes through.
     */
    private Bitmap checkShareBitmap(Bitmap bmp)
    {
        if (bmp == null) {
            return bmp;
        }

        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int max = Math.max(w, h);
        float scale = MAX_SHARE_SIZE / (float)max;
        if (scale < 1.0f) {
            float new_w = w * scale;
            float new_h = h * scale;
            Bitmap new_bmp = Bitmap.createScaledBitmap(bmp, (int)new_w, (int)new_h, false);

            // Releasing the source here is why share() builds the thumbnail before calling this
            // method.
            bmp.recycle();

            return new_bmp;
        }
        return bmp;

    }

    /**
     * Only SOCIAL_FACEBOOK is handled; any other type returns silently without a callback. The
     * request has type TYPE_GET_RTMP and skips the installation check that share() performs.
     */
    public void fetchToken(int app_type) {
	    if (app_type != SOCIAL_FACEBOOK) {
	        return;
        }

	    final int share_platform = getSharePlatform(app_type, false);
        final ShareInfo share_info = new ShareInfo();
        share_info.setShareChannel(share_platform);
        share_info.setType("TYPE_GET_RTMP");

        m_context.runOnUiThread(new Runnable() {
            public void run () {
                SdkMgr.getInst().ntShare(share_info);
            }
        });
	}

    /**
     * Shares fields passed as separate arguments, with share_type used as given. A type without a
     * channel reports code 99, and a missing app reports code 999, before anything is sent.
     */
    public void shareToFriend(int app_type, String title, String message, String image_path, String image_url, String link, String video_url, boolean cycle, String share_type)
	{
		int share_platform = getSharePlatform(app_type, cycle);
		if (share_platform == 0) {
			Efunction.getInstance().msy_share_end(app_type, 99, "Do not support such share platform");
			return;
		}

        if (!hasSharePlatformInstalled(app_type)) {
            Efunction.getInstance().msy_share_end(app_type, 999, "share platform not installed");
            return;
        }

		Log.d(TAG, "app_type:" + String.valueOf(app_type));
		Log.d(TAG, "title:" + title);
		Log.d(TAG, "message:" + message);
		Log.d(TAG, "image_path:" + image_path);
		Log.d(TAG, "image_url:" + image_url);
		Log.d(TAG, "link:" + link);
		Log.d(TAG, "video_url:" + video_url);
		Log.d(TAG, "cycle:" + String.valueOf(cycle));
		Log.d(TAG, "share_type:" + share_type);

		final ShareInfo share_info = new ShareInfo();
		share_info.setShareChannel(share_platform);

		// Null and empty strings both count as absent for each optional field.
		boolean has_image_path = false;
		if (image_path != null && !image_path.equals(""))
			has_image_path = true;
		boolean has_image_url = false;
		if (image_url != null && !image_url.equals(""))
			has_image_url = true;
        boolean has_link = false;
		if (link != null && !link.equals(""))
            has_link = true;
		boolean has_video_url = false;
		if (video_url != null && !video_url.equals(""))
			has_video_url = true;

		share_info.setTitle(title);
		share_info.setText(message);
		share_info.setDesc(message);
		share_info.setType(share_type);
		if (app_type == SOCIAL_FACEBOOK) {
			share_info.setShowShareDialog(true);
		}

		if (has_video_url) {
		    share_info.setVideoUrl(video_url);
        }

		if (has_image_path) {
			share_info.setImage(image_path);
		}

        // Set after image_path, so when both are present the URL replaces the local path.
        if (has_image_url) {
            share_info.setImage(image_url);
        }

		if (has_link) {
		    share_info.setLink(link);
        }

		// share_info is final so the Runnable can capture it; the share call is posted to the UI
		// thread instead of running on the caller's thread.
		m_context.runOnUiThread(new Runnable()
		{
			public void run()	{
				SdkMgr.getInst().ntShare(share_info);
			}
		}
		);
	}

	/**
	 * Parses data as a flat JSON object of strings and picks a share type from which of imgpath,
	 * imgurl, link and videopath are non-empty, then sends it. SOCIAL_LINE_GAME and SOCIAL_TIKTOK
	 * are handed off first, so the channel and installation checks below never run for them.
	 */
	public void share(int app_type, String data)
	{
        if (app_type == SOCIAL_LINE_GAME) {
            shareToLineGame(app_type, data);
            return;
        }

        if (app_type == SOCIAL_TIKTOK) {
            shareToTiktok(app_type, data);
            return;
        }

        Map<String, String> data_map = new HashMap<>();
        // Malformed JSON is only logged: data_map stays empty, every field keeps its default, and
        // the share goes out as text only if the platform checks pass.
        try {
            JSONObject data_json = new JSONObject(data);
            Iterator<String> data_json_it = data_json.keys();
            while (data_json_it.hasNext()) {
                String key = data_json_it.next();
                data_map.put(key, data_json.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        String title = "";
        if (data_map.containsKey("title")) {
            title = data_map.get("title");
        }

        String message = "";
        if (data_map.containsKey("message")) {
            message = data_map.get("message");
        }

        String image_path = "";
        if (data_map.containsKey("imgpath")) {
            image_path = data_map.get("imgpath");
        }

        String image_url = "";
        if (data_map.containsKey("imgurl")) {
            image_url = data_map.get("imgurl");
        }

        String link = "";
        if (data_map.containsKey("link")) {
            link = data_map.get("link");
        }

        String video_path = "";
        if (data_map.containsKey("videopath")) {
            video_path = data_map.get("videopath");
        }

        boolean cycle = false;
        if (data_map.containsKey("cycle")) {
            // parseBoolean yields true only for "true" in any letter case; anything else,
            // including "1", leaves cycle false.
            cycle = Boolean.parseBoolean(data_map.get("cycle"));
        }

        // cycle changes the channel only for SOCIAL_YIXIN, SOCIAL_WEIXIN and SOCIAL_QQ.
        int share_platform = getSharePlatform(app_type, cycle);
        if (share_platform == 0) {
            Efunction.getInstance().msy_share_end(app_type, 999, "Do not support such share platform");
            return;
        }

        if (!hasSharePlatformInstalled(app_type)) {
            Efunction.getInstance().msy_share_end(app_type, 999, "share platform not installed");
            return;
        }

        final ShareInfo share_info = new ShareInfo();
        share_info.setShareChannel(share_platform);

        boolean has_image_path = false;
        if (image_path != null && !image_path.equals(""))
            has_image_path = true;
        boolean has_image_url = false;
        if (image_url != null && !image_url.equals(""))
            has_image_url = true;
        boolean has_link = false;
        if (link != null && !link.equals(""))
            has_link = true;
        boolean has_video_url = false;
        if (video_path != null && !video_path.equals(""))
            has_video_url = true;

        // Despite its name, this is true only when none of the four resources is present, and it
        // later forces TYPE_TEXT_ONLY.
        boolean has_resource = false;
        if (has_image_path == false && has_image_url == false && has_link == false && has_video_url == false) {
            has_resource = true;
        }

        share_info.setTitle(title);
        share_info.setText(message);
        share_info.setDesc(message);
        if (app_type == SOCIAL_FACEBOOK) {
            share_info.setShowShareDialog(true);
        }

        // Later steps can overwrite the type set in the branches below. An image URL or link sets
        // TYPE_LINK for SOCIAL_FACEBOOK and SOCIAL_FACEBOOK_MESSENGER, a video sets TYPE_VIDEO,
        // and the text-only case runs last. For example, an image path plus a video path ends as
        // TYPE_VIDEO.
        if (has_image_path) {
        	Log.d(TAG, "deal with image path----");
            if (app_type == SOCIAL_WEIXIN || app_type == SOCIAL_YIXIN || app_type == SOCIAL_SINA_WEIBO) {

                // decodeFile returns null for a file it cannot decode; both helpers pass null
                // through, so the share then carries no bitmap.
                Bitmap src_bmp = BitmapFactory.decodeFile(image_path);

                // The thumbnail must be made before checkShareBitmap, which may recycle src_bmp.
                // For a 2000x1000 image, the thumbnail is 150x75 and the shared bitmap is
                // 1280x640.
                Bitmap thumb = getThumbBitmap(src_bmp);

                Bitmap dest_bmp = checkShareBitmap(src_bmp);

                //没有url，就发image
                if (has_image_url == false && has_link == false) {
                    share_info.setShareBitmap(dest_bmp);
                }

                // The thumbnail is attached even when a URL or link is shared in place of the
                // bitmap.
                share_info.setShareThumb(thumb);
            } else if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER) {

                // No thumbnail is made for these two types, and the image is attached as bitmap
                // and path only when there is no URL or link.
                Bitmap src_bmp = BitmapFactory.decodeFile(image_path);
                Bitmap dest_bmp = checkShareBitmap(src_bmp);

                //没有url，就发image
                if (has_image_url == false && has_link == false) {
                    share_info.setShareBitmap(dest_bmp);
                    share_info.setType("TYPE_IMAGE");
                    share_info.setImage(image_path);
                }

            } else {
                // Other platforms receive the file path itself and no decoded bitmap.
                share_info.setImage(image_path);
                share_info.setType("TYPE_IMAGE");
            }
        }

        if (has_image_url) {
        	Log.d(TAG, "deal with image url");
            share_info.setImage(image_url);
            if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER ) {
                share_info.setType("TYPE_LINK");
            }
        }

        if (has_link) {
            share_info.setLink(link);
            if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER ) {
                share_info.setType("TYPE_LINK");
            }
        }

        // Runs after the image and link steps, and a video path makes has_resource false, so a
        // video always decides the final type.
        if (has_video_url) {
            share_info.setVideoUrl(video_path);
            share_info.setType("TYPE_VIDEO");
        }

        if (has_resource) {
            share_info.setType("TYPE_TEXT_ONLY");
        }

        m_context.runOnUiThread(new Runnable()
                                {
                                    public void run()	{
                                        SdkMgr.getInst().ntShare(share_info);
                                    }
                                }
        );
	}

	/**
	 * Builds a SOCIAL_LINE_GAME message from the required keys templateId, userId, textMsgKey/Val,
	 * subTextMsgKey/Val and linkTextMsgKey/Val, plus an optional altTextMsg pair. Any missing
	 * required key logs and returns without sending and without calling msy_share_end.
	 */
	private void shareToLineGame(int app_type, String data) {
	    if (app_type != SOCIAL_LINE_GAME) {
	        return;
        }

        Map<String, String> data_map = new HashMap<>();
        // As in share(), malformed JSON leaves data_map empty, which then fails the templateId
        // check.
        try {
            JSONObject data_json = new JSONObject(data);
            Iterator<String> data_json_it = data_json.keys();
            while (data_json_it.hasNext()) {
                String key = data_json_it.next();
                data_map.put(key, data_json.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final ShareInfo share_info = new ShareInfo();
        share_info.setShareChannel(getSharePlatform(app_type, false));
        String template_id = null;
        if (data_map.containsKey("templateId")) {
            template_id = data_map.get("templateId");
        } else {
            Log.d(TAG, "templateId not found");
            return;
        }

        share_info.setTemplateId(template_id);

        // Only one recipient is read, and it is wrapped in a list for setToUserList.
        List<String> userIds = new ArrayList<>();
        if (data_map.containsKey("userId")) {
            userIds.add(data_map.get("userId"));
        } else {
            Log.d(TAG, "userId not found");
            return;
        }

        String textMsg = null;
        if (data_map.containsKey("textMsgKey") && data_map.containsKey("textMsgVal")) {
            // The key and value are quoted as JSON strings. For example, key "a" and value "b"
            // give {"a":"b"}.
            textMsg = "{" + JSONObject.quote(data_map.get("textMsgKey")) + ":" + JSONObject.quote(data_map.get("textMsgVal")) + "}";
        } else {
            Log.d(TAG, "textMsgKey or textMsgVal not found");
            return;
        }

        // Each Key/Val pair becomes a one-entry map keyed by the value of its Key field.
        Map<String, String> subMsg = new HashMap<>();
        if (data_map.containsKey("subTextMsgKey") && data_map.containsKey("subTextMsgVal")) {
            subMsg.put(data_map.get("subTextMsgKey"), data_map.get("subTextMsgVal"));
        } else {
            Log.d(TAG, "subTextMsgKey or subTextMsgVal not found");
            return;
        }

        Map<String, String> altTextMsg = new HashMap<>();
        if (data_map.containsKey("altTextMsgKey") && data_map.containsKey("altTextMsgVal")) {
            altTextMsg.put(data_map.get("altTextMsgKey"), data_map.get("altTextMsgVal"));
        }

        Map<String, String> linkMsg = new HashMap<>();
        if (data_map.containsKey("linkTextMsgKey") && data_map.containsKey("linkTextMsgVal")) {
            linkMsg.put(data_map.get("linkTextMsgKey"), data_map.get("linkTextMsgVal"));
        } else {
            Log.d(TAG, "linkTextMsgKey or linkTextMsgVal not found");
            return;
        }

        share_info.setToUserList(userIds);
        // The single-pair JSON text built above goes into the title field.
        share_info.setTitle(textMsg);
        share_info.setTextMsg(subMsg);
        // Alternate text is set only when both alt keys were present.
        if (!altTextMsg.isEmpty()) {
            share_info.setAltTextMsg(altTextMsg);
        }

        share_info.setLinkTextMsg(linkMsg);

        m_context.runOnUiThread(new Runnable() {
            public void run() {
                SdkMgr.getInst().ntShare(share_info);
            }
        });
    }

    /**
     * Sends a video-only share for SOCIAL_TIKTOK using the videoUrl key; without that key, it logs
     * and returns with no callback. No installation check runs on this path.
     */
    private void shareToTiktok(int app_type, String data) {
        if (app_type != SOCIAL_TIKTOK) {
            return;
        }

        Map<String, String> data_map = new HashMap<>();
        try {
            JSONObject data_json = new JSONObject(data);
            Iterator<String> data_json_it = data_json.keys();
            while (data_json_it.hasNext()) {
                String key = data_json_it.next();
                data_map.put(key, data_json.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final ShareInfo share_info = new ShareInfo();
        share_info.setShareChannel(getSharePlatform(app_type, false));
        share_info.setType("TYPE_VIDEO");

        if (data_map.containsKey("videoUrl")) {
            share_info.setVideoUrl(data_map.get("videoUrl"));
        } else {
            Log.d(TAG, "videoUrl not found");
            return;
        }

        m_context.runOnUiThread(new Runnable() {
            public void run() {
                SdkMgr.getInst().ntShare(share_info);
            }
        });
    }

	/**
	 * Reports each finished share with app type 0, since the callback carries only a success flag.
	 * Code 0 means success and -1 means failure. The message is the SDK's NT_CALLBACK_MESSAGE
	 * property, or an empty string when that is null.
	 */
	@Override
	public void onShareFinished(boolean b) {
        Log.d(TAG, "on share finished");
		String message = SdkMgr.getInst().getPropStr("NT_CALLBACK_MESSAGE");
		if (message == null) {
			Efunction.getInstance().msy_share_end(0, b ? 0 : -1, "");
		} else {
            Efunction.getInstance().msy_share_end(0, b ? 0 : -1, message);
		}
	}

    /**
     * getPackageInfo throws when the package is absent; the exception is caught and logged, so the
     * result is false and not an error.
     */
    boolean hasPackageInstalled(String pkgname)
    {
        try {
            PackageInfo pi = m_context.getPackageManager().getPackageInfo(pkgname, 0);
            if(pi!=null)
                return true;
            else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Platforms known to the SDK are checked with ntHasPlatform, and the rest by their Android
     * package name. App types not listed, such as SOCIAL_WHATSAPP, count as installed.
     */
    public boolean hasSharePlatformInstalled(final int app_type)
    {
        if (app_type == SOCIAL_YIXIN) {
            return SdkMgr.getInst().ntHasPlatform("Yixin");
        } else if (app_type == SOCIAL_SINA_WEIBO) {
            return SdkMgr.getInst().ntHasPlatform("Weibo");
        } else if (app_type == SOCIAL_WEIXIN) {
            return SdkMgr.getInst().ntHasPlatform("Weixin");
        } else if (app_type == SOCIAL_FACEBOOK) {
            return hasPackageInstalled("com.facebook.katana");
        } else if (app_type == SOCIAL_TWITTER) {
            return hasPackageInstalled("com.twitter.android");
        } else if (app_type == SOCIAL_FACEBOOK_MESSENGER) {
            return hasPackageInstalled("com.facebook.orca");
        } else if (app_type == SOCIAL_QQ) {
            return SdkMgr.getInst().ntHasPlatform("QQ");
        } else if (app_type == SOCIAL_LINE || app_type == SOCIAL_LINE_GAME) {
            return hasPackageInstalled("jp.naver.line.android");
        } else if (app_type == SOCIAL_DOUYIN) {
            return SdkMgr.getInst().ntHasPlatform("douyinshare");
        } else if (app_type == SOCIAL_TIKTOK) {
            return SdkMgr.getInst().ntHasPlatform("TikTok");
        } else if (app_type == SOCIAL_GODLIKE) {
            return SdkMgr.getInst().ntHasPlatform("Godlike");
        } else if (app_type == SOCIAL_XIAOHONGSHU) {
            return SdkMgr.getInst().ntHasPlatform("xhsshare");
        } else if (app_type == SOCIAL_BILIBILI) {
            return SdkMgr.getInst().ntHasPlatform("bilibili");
        }
        return true;
    }

	/**
	 * Returns the SDK channel code for an app type, or 0 when the type has none, which callers
	 * treat as unsupported. For example, SOCIAL_WEIXIN gives 102 with cycle true and 101 with
	 * cycle false.
	 */
	public int getSharePlatform(int app_type, boolean cycle)
	{
		int share_platform = 0;
		if (app_type == SOCIAL_YIXIN) {
            if (cycle)
			    share_platform = 104;
            else
                share_platform = 103;
		} else if (app_type == SOCIAL_SINA_WEIBO) {
            share_platform = 100;
		} else if (app_type == SOCIAL_WEIXIN) {
            if (cycle)
			    share_platform = 102;
            else
                share_platform = 101;
		} else if (app_type == SOCIAL_FACEBOOK) {
            share_platform = 108;
		} else if (app_type == SOCIAL_TWITTER) {
            share_platform = 111;
		} else if (app_type == SOCIAL_FACEBOOK_MESSENGER) {
            share_platform = 115;
		} else if (app_type == SOCIAL_QQ) {
			if (cycle)
				share_platform = 106;  // qq空间
			else
				share_platform = 105;  // qq好友
		} else if (app_type == SOCIAL_LINE_GAME) {
            share_platform = NT_SHARE_TYPE_LINE_GAME;
		} else if (app_type == SOCIAL_DOUYIN) {
            share_platform = 302;
		} else if (app_type == SOCIAL_TIKTOK) {
            share_platform = 305;
		} else if (app_type == SOCIAL_GODLIKE) {
		    share_platform = 124;
        } else if (app_type == SOCIAL_XIAOHONGSHU) {
		    share_platform = 313;
        } else if (app_type == SOCIAL_BILIBILI) {
		    share_platform = 309;
        }

		return share_platform;
	}
}
