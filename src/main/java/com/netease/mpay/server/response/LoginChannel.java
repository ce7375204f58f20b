/*
 * Builds and caches one descriptor per login option id, holding a title string, a color, a large
 * button drawable, a small icon drawable, and flags for whether the option is selectable and
 * enabled. Callers get instances from of(context, id), which returns the cached descriptor if
 * there is one and otherwise builds it once from a fixed table of ids and stores it. markHidden
 * records ids to suppress. Ids marked before their first of() call are built disabled, and ids
 * already cached have their enabled flag cleared in place, so every holder of that instance sees
 * the change. The cache and the hidden list are static and shared by all callers.
 */
package com.netease.mpay.server.response;

import android.content.Context;

import com.netease.mpay.R;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.login.LoginContext;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginChannel {

    /**
     * The id passed to of(), which is also this descriptor's key in channelCache.
     */
    int channelId;
    /**
     * True only for id 10001 and for ids the switch does not list; every other listed id is built
     * with false.
     */
    boolean selectable;
    /**
     * Fixed when the descriptor is built, from the hidden list and, for some ids,
     * SdkFeatureChecker. markHidden can later set it to false on a cached instance, but nothing
     * here sets it back to true.
     */
    boolean enabled;
    /**
     * Android resource ids. titleRes is 0 for unlisted ids and smallIconRes is 0 for id 10001; 0
     * is never a valid Android resource id, so it stands for no resource in those cases.
     */
    int titleRes;
    int colorRes;
    int iconRes;
    int smallIconRes;

    /**
     * Private, so the only way to get an instance is through of(), and every instance ends up in
     * the cache.
     */
    private LoginChannel(int channelId, boolean selectable, boolean enabled, int titleRes, int colorRes, int iconRes, int smallIconRes) {
        this.channelId = channelId;
        this.selectable = selectable;
        this.enabled = enabled;
        this.titleRes = titleRes;
        this.colorRes = colorRes;
        this.iconRes = iconRes;
        this.smallIconRes = smallIconRes;
    }

    /**
     * Keyed by channel id and created lazily by of(). markHidden only touches it once it exists.
     */
    static HashMap<Integer, LoginChannel> channelCache;
    /**
     * Ids passed to markHidden, in call order, created on first use. Duplicates are kept because
     * markHidden appends without checking.
     */
    static ArrayList<Integer> hiddenIds;

    /**
     * Order matters. of(ctx, 9) followed by markHidden(9) leaves the cached entry disabled through
     * the update below. markHidden(9) followed by of(ctx, 9) builds the entry disabled through
     * isHidden.
     */
    public static void markHidden(int id) {
        if (hiddenIds == null) {
            hiddenIds = new ArrayList<>();
        }
        hiddenIds.add(id);

        if (channelCache != null) {
            LoginChannel channel = channelCache.get(id);
            if (channel != null && channel.enabled) {
                channel.enabled = false;
            }
            // This re-stores the same mutated object. When no entry existed, it stores null under
            // the id, and of() treats a null value as absent and builds a fresh descriptor.
            channelCache.put(id, channel);
        }
    }

    /**
     * Scans hiddenIds linearly and compares unboxed values, skipping null elements. When the list
     * has never been created, nothing is hidden.
     */
    private static boolean isHidden(int id) {
        if (hiddenIds == null) {
            return false;
        }
        for (Integer item : hiddenIds) {
            if (item != null && item == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * A cached descriptor is returned without rechecking hidden state or device availability, so
     * its flags reflect the moment of first build plus any later markHidden calls.
     */
    public static LoginChannel of(Context context, int channelId) {
        if (channelCache == null) {
            channelCache = new HashMap<>();
        }
        if (channelCache.get(channelId) != null) {
            return (LoginChannel) channelCache.get(channelId);
        }
        LoginChannel channel;

        final boolean hide = isHidden(channelId);
        // This is the base enabled value for listed ids. Ids that also call
        // SdkFeatureChecker.isChannelAvailable need both checks to pass. Because &&
        // short-circuits, a hidden id never reaches the availability check and stays disabled.
        final boolean fallbackNoCheckEnabled = !hide;

        // Third-party channels are only enabled when not hidden and available on the device
        switch (channelId) {
            case 7:
                channel = new LoginChannel(channelId, false, fallbackNoCheckEnabled, R.string.netease_mpay__login_channel_mobile,
                        R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_phone, R.drawable.netease_mpay__img_src_icon_phone);
                break;
            case 14:
                channel = new LoginChannel(channelId, false, fallbackNoCheckEnabled, R.string.netease_mpay__login_channel_mobile,
                        R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_phone02, R.drawable.netease_mpay__img_src_icon_phone02);
                break;
            case 19:
                channel = new LoginChannel(channelId, false, fallbackNoCheckEnabled && SdkFeatureChecker.isChannelAvailable(context, channelId), R.string.netease_mpay__login_channel_yixin,
                        R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_yixin, R.drawable.netease_mpay__img_src_icon_yixin);
                break;
            case 9:
                channel = new LoginChannel(channelId, false, fallbackNoCheckEnabled && SdkFeatureChecker.isChannelAvailable(context, channelId), R.string.netease_mpay__login_channel_weixin,
                        R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_wechat, R.drawable.netease_mpay__img_src_icon_wechat);
                break;
            case 10:
                channel = new LoginChannel(channelId, false, fallbackNoCheckEnabled && SdkFeatureChecker.isChannelAvailable(context, channelId), R.string.netease_mpay__login_channel_qq,
                        R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_qq, R.drawable.netease_mpay__img_src_icon_qq);
                break;
            case 1:
                channel = new LoginChannel(channelId, false, fallbackNoCheckEnabled, R.string.netease_mpay__login_channel_urs,
                        R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_163, R.drawable.netease_mpay__img_src_icon_163);
                break;
            // Id 17 ignores the hidden list: its enabled flag is whatever
            // LoginContext.shouldSkipLoginPage() returns at build time.
            case 17:
                channel = new LoginChannel(channelId, false, LoginContext.getInstance().shouldSkipLoginPage(), R.string.netease_mpay__login_channel_qrcode,
                        R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_qrcode, R.drawable.netease_mpay__img_src_icon_qrcode);
                break;
            case 2:
                channel = new LoginChannel(channelId, false, fallbackNoCheckEnabled, R.string.netease_mpay__login_channel_guest,
                        R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_visitor, R.drawable.netease_mpay__img_src_icon_visitor);
                break;
            case 18:
                channel = new LoginChannel(channelId, false, fallbackNoCheckEnabled && SdkFeatureChecker.isChannelAvailable(context, channelId), R.string.netease_mpay__login_channel_battlenet,
                        R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_battlenet, R.drawable.netease_mpay__img_src_icon_battlenet);
                break;
            // Id 10001 is the only listed id that is selectable. It is always enabled, whatever
            // the hidden list says, and has no small icon (0).
            case 10001:
                channel = new LoginChannel(channelId, true, true, R.string.netease_mpay__login_channel_more,
                        R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_more, 0);
                break;
            case 3:
                channel = new LoginChannel(channelId, false, fallbackNoCheckEnabled && SdkFeatureChecker.isChannelAvailable(context, channelId), R.string.netease_mpay__login_channel_weibo,
                        R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_weibo, R.drawable.netease_mpay__img_src_icon_weibo);
                break;
            case 4:
                channel = new LoginChannel(channelId, false, fallbackNoCheckEnabled && SdkFeatureChecker.isChannelAvailable(context, channelId), R.string.netease_mpay__login_channel_facebook,
                        R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_facebook, R.drawable.netease_mpay__img_src_icon_facebook);
                break;
            case 21:
                channel = new LoginChannel(channelId, false, fallbackNoCheckEnabled && SdkFeatureChecker.isChannelAvailable(context, channelId), R.string.netease_mpay__login_channel_douyin,
                        R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_douyin, R.drawable.netease_mpay__img_src_icon_douyin);
                break;
            // Ids 22 and 5 are the only listed ids that use the black color instead of white.
            case 22:
                channel = new LoginChannel(channelId, false, fallbackNoCheckEnabled, R.string.netease_mpay__login_channel_apple,
                        R.color.netease_mpay__color_black, R.drawable.netease_mpay__img_src_btn_apple
                        , R.drawable.netease_mpay__img_src_icon_apple);
                break;
            case 23:
                channel = new LoginChannel(channelId, false, fallbackNoCheckEnabled && SdkFeatureChecker.isChannelAvailable(context, channelId), R.string.netease_mpay__login_channel_mowang,
                        R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_mowang
                        , R.drawable.netease_mpay__img_src_icon_mowang);
                break;
            case 24:
                channel = new LoginChannel(channelId, false, fallbackNoCheckEnabled && SdkFeatureChecker.isChannelAvailable(context, channelId), R.string.netease_mpay__login_channel_dashen,
                        R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_dashen
                        , R.drawable.netease_mpay__img_src_icon_dashen);
                break;
            // Id 25 reuses id 1's button and icon drawables with its own title.
            case 25:
                channel = new LoginChannel(channelId, false, fallbackNoCheckEnabled, R.string.netease_mpay__login_channel_neteaseoauth,
                        R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_163
                        , R.drawable.netease_mpay__img_src_icon_163);
                break;
            case 29:
                channel = new LoginChannel(channelId, false, fallbackNoCheckEnabled, R.string.netease_mpay__login_channel_kk,
                        R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_kk
                        , R.drawable.netease_mpay__img_src_icon_kk);
                break;
            // Ids 30 and 31 share this layout but still get separate cached instances. They use id
            // 21's button drawable with id 7's small icon.
            case 30:
            case 31:
                channel = new LoginChannel(channelId, false, fallbackNoCheckEnabled, R.string.netease_mpay__login_channel_douyin_cloud,
                        R.color.netease_mpay__color_white, R.drawable.netease_mpay__img_src_btn_douyin
                        , R.drawable.netease_mpay__img_src_icon_phone);
                break;
            case 5:
                channel = new LoginChannel(channelId, false, fallbackNoCheckEnabled && SdkFeatureChecker.isChannelAvailable(context, channelId), R.string.netease_mpay__login_channel_google,
                    R.color.netease_mpay__color_black, R.drawable.netease_mpay__img_src_btn_google
                    , R.drawable.netease_mpay__img_src_icon_google);
                break;
            // Unlisted ids fall back to the default descriptor, which is enabled even if the id
            // was marked hidden beforehand.
            default:
                channel = new LoginChannel(channelId);
                break;
        }
        // Disabled descriptors are cached too, so a later change in device availability is never
        // picked up by of().
        channelCache.put(channelId, channel);
        return channel;
    }

    /**
     * The default for unlisted ids is selectable and enabled, with no title (0), the black color
     * and the default drawables.
     */
    private LoginChannel(int channelId) {
        this(channelId, true, true, 0, R.color.netease_mpay__color_black, R.drawable.netease_mpay__img_src_btn_default
                , R.drawable.netease_mpay__img_src_icon_default);
    }

}
