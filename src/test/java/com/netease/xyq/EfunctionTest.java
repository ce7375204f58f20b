package com.netease.xyq;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import com.netease.mhxyhtb.MhxyhtbWidget1;
import com.netease.mhxyhtb.MhxyhtbWidget2;
import com.netease.mhxyhtb.MhxyhtbWidget3;
import com.netease.mhxyhtb.MhxyhtbWidget4;
import com.netease.mhxyhtb.MhxyhtbWidget5;

import org.belnofen.widget.WidgetProvider3572745343;
import org.belnofen.widget.WidgetProvider3572745344;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engine's Lua calls into Efunction, made on the launcher as the game makes them. */
@RunWith(RobolectricTestRunner.class)
public class EfunctionTest extends LauncherTest {

    @Test
    public void chatFilterDropsForbiddenMessagesAndMasksWords() {
        assertEquals("", lua("filter_chat", "代练请加QQ"));
        assertEquals("you *!", lua("filter_chat", "you SHIT!"));
        assertEquals("hello", lua("filter_chat", "hello"));

        lua("chatfilter_create_rule", "name");
        lua("chatfilter_add_rule_with_key", "name", "[0-9]{4,}");
        assertEquals("call *", lua("chatfilter_filter_with_key", "name", "call 123456"));
        assertEquals("call 123456", lua("chatfilter_filter_with_key", "other", "call 123456"));

        lua("chatfilter_clear");
        assertEquals("代练请加QQ", lua("filter_chat", "代练请加QQ"));
    }

    @Test
    public void chatFilterPrefersRulesInTheDataDirectory() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "replace_re.txt"))) {
            out.write("secret\n".getBytes("UTF-8"));
        }
        FilterChat.setContext(activity);
        assertEquals("a * and shit", lua("filter_chat", "a secret and shit"));
    }

    @Test
    public void shareResultReachesTheGame() {
        lua("share_msg", "QQ", "0", "title", "text");
        assertTrue(sent(), sent().contains("[game] OnShareResult {\"pf\":\"QQ\",\"result\":2,"));
        assertEquals("", lua("has_share_platform", "Weibo"));
    }

    @Test
    public void paymentsWithoutAPayAppEndUnpaid() throws Exception {
        lua("ali_pay", "order=1");
        long end = System.currentTimeMillis() + 5000;
        while (!sent().contains("onAliResult") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(sent(), sent().contains("[game] onAliResult {\"flag\":1,\"ret\":\"-1\","));

        lua("start_general_order", "app", "order", "token", "extra", "1");
        assertTrue(sent(), sent().contains("[game] OnGeneralOrderError 1:no key app installed_0_0|"));
    }

    @Test
    public void storagePathsAndFileSearch() throws Exception {
        assertEquals(activity.getFilesDir().getAbsolutePath(), lua("get_internal_files_dir", ""));
        assertEquals(activity.getCacheDir().getAbsolutePath(), lua("get_internal_cache_dir", ""));
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), lua("get_external_files_dirs", ""));

        File root = new File(activity.getCacheDir(), "voice");
        File sub = new File(root, "a");
        assertTrue(sub.mkdirs());
        assertTrue(new File(root, "1.amr").createNewFile());
        assertTrue(new File(sub, "2.amr").createNewFile());
        assertTrue(new File(sub, "3.txt").createNewFile());
        assertEquals(root + "/1.amr", lua("search_file_with_ext", root.getPath(), ".amr"));
        assertEquals(root + "/1.amr;" + sub + "/2.amr", lua("search_file_with_ext_recursive", root.getPath(), ".amr"));
        assertTrue(new File(sub, "b").mkdir());
        assertTrue(new File(sub, "b/4.png").createNewFile());
        assertEquals(sub + "/b/4.png", lua("search_file_with_ext_recursive", root.getPath(), ".png"));

        assertEquals("ok", lua("move_file", sub + "/3.txt", root + "/3.txt"));
        assertTrue(new File(root, "3.txt").exists());
    }

    @Test
    public void clipboardKeepsTheTextTheGameOrAnotherAppCopied() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("", lua("get_clipboard_text", ""));
        assertEquals("", lua("set_clipboard_text", "team code 42"));
        assertEquals("team code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("team code 42", lua("get_clipboard_text", ""));

        clipboard.setPrimaryClip(ClipData.newPlainText("other", "copied elsewhere"));
        assertEquals("copied elsewhere", lua("get_clipboard_text", ""));
    }

    @Test
    public void sharedPreferencesKeepValues() {
        assertEquals("0", lua("set_shared_preferences", "game", "server", "s1"));
        assertEquals("s1", lua("get_shared_preferences", "game", "server"));
        assertEquals("", lua("get_shared_preferences", "game", "missing"));
    }

    @Test
    public void picturesAreScaledAndSavedToTheAlbum() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File src = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(src)) {
            Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File dst = new File(activity.getCacheDir(), "small.png");
        assertEquals("1", lua("scale_image", src.getPath(), dst.getPath(), "200", "200"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(dst.getPath(), size);
        assertEquals(400, size.outWidth);
        assertEquals(200, size.outHeight);

        String saved = lua("picture_save_to_album", src.getPath());
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertTrue(saved, saved.startsWith(pictures + "/XYQM") && saved.endsWith(".jpg"));
        assertEquals(src.length(), new File(saved).length());
        assertEquals("", lua("picture_save_to_album", new File(activity.getCacheDir(), "none.png").getPath()));
    }

    @Test
    public void galleryPickIsScaledToThePathTheGameAsked() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/p.png");
        assertTrue(picked.getParentFile().mkdirs() || picked.getParentFile().isDirectory());
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String target = new File(activity.getFilesDir(), "head/icon.png").getPath();
        ImagePickerActivity.pickPhotoFromGallery(target, 64, 32, false);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(sent(), sent().contains("[game] onSetCameraResult " + target + " 1"));
        Bitmap icon = BitmapFactory.decodeFile(target);
        assertEquals(64, icon.getWidth());
        assertEquals(32, icon.getHeight());
        assertEquals("0," + picked.lastModified(), lua("get_last_img_picked_time", ""));
    }

    /** The media store's images, as the screenshot observer queries them. */
    public static class Images extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {"/sdcard/Pictures/Screenshots/s1.png"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void screenshotObserverReportsNewImagesWhileTheGameIsInFront() {
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        lua("init_media_observer", "");
        lua("start_media_observer", "");
        Uri image = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        activity.getContentResolver().notifyChange(image, null);
        assertTrue(sent(), sent().contains("[game] OnScreenShot /sdcard/Pictures/Screenshots/s1.png"));

        game.reset();
        controller.pause().stop();
        activity.getContentResolver().notifyChange(image, null);
        assertFalse(sent(), sent().contains("OnScreenShot"));
        controller.restart().start().resume();
        activity.getContentResolver().notifyChange(image, null);
        assertTrue(sent(), sent().contains("[game] OnScreenShot"));
        lua("stop_media_observer", "");
    }

    @Test
    public void deviceInfoAndBattery() {
        assertEquals("35", lua("get_version_sdk_int", ""));
        assertTrue(lua("get_supported_abis", "").endsWith(";"));
        assertTrue(lua("get_physical_device_screen_size", "").matches("[0-9]+\\|[0-9]+"));
        assertEquals("com.netease.xyq", lua("get_packagename", ""));

        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        activity.sendBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("90", lua("get_battery_level", ""));
        assertEquals(String.valueOf(BatteryManager.BATTERY_STATUS_CHARGING), lua("get_battery_state", ""));
    }

    @Test
    public void permissionsAndSettingsPages() throws Exception {
        Application app = activity.getApplication();
        assertEquals("0", lua("check_permission", Manifest.permission.CAMERA));
        lua("require_permission", Manifest.permission.CAMERA);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.permission.CAMERA granted", PermissionPrompt.allow(activity));
        assertEquals("1", lua("check_permission", Manifest.permission.CAMERA));
        lua("require_permission", Manifest.permission.RECORD_AUDIO);
        PermissionPrompt.deny(activity);
        assertEquals("false", lua("get_microphone_permission", ""));
        lua("require_permission", Manifest.permission.RECORD_AUDIO);
        PermissionPrompt.allow(activity);
        assertEquals("true", lua("get_microphone_permission", ""));
        assertEquals(null, PermissionPrompt.pending(activity));
        List<String> declared = Arrays.asList(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        assertTrue(declared.toString(), declared.containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)));

        lua("go_intent_setting", "");
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.netease.xyq", details.getDataString());
        lua("jump_to_system_config", "");
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void locationAddressHeadingAndGyroReachTheGame() {
        lua("require_permission", Manifest.permission.ACCESS_FINE_LOCATION);
        PermissionPrompt.allow(activity);
        PhoneSensors.place(30.2741, 120.1551, "West Lake");
        PhoneSensors.fix(activity, 30.2745, 120.1555, 12.5f);
        lua("location_start", "gps");
        lua("location_start_by_provider", "network");
        lua("init_location2", "android");
        lua("start_location2", "android", "network");
        game.reset();
        PhoneSensors.fix(activity, 30.2750, 120.1560, 20f);
        assertTrue(sent(), sent().contains("[game] location_pos_change 120.156 30.275 20.0 default\n"));
        assertTrue(sent(), sent().contains("[game] location_pos_change 120.156 30.275 20.0 network\n"));
        assertTrue(sent(), sent().contains("[game] OnAndroidLocationResult lat:30.275000|lon:120.156000|West Lake|\n"));
        assertEquals("gps:30.275 120.156", lua("get_location", ""));
        assertEquals("lat:10.000000|lon:10.000000|", lua("get_location2_info_by_coord", "10", "10"));
        assertEquals("null", lua("get_location2_info_by_coord", "95", "10"));

        lua("location_stop", "");
        lua("location_stop_by_provider", "network");
        lua("stop_location2", "android");
        game.reset();
        PhoneSensors.fix(activity, 31, 121, 5f);
        assertEquals("", sent());
        lua("location_start", "");
        PhoneSensors.fix(activity, 31.5, 121.5, 5f);
        assertTrue(sent(), sent().contains("[game] location_pos_change 121.5 31.5 5.0 default\n"));
        lua("location_stop", "");
        game.reset();

        assertEquals("false", lua("is_gyro_exist", ""));
        PhoneSensors.install(activity);
        assertEquals("game_rotation", lua("is_gyro_exist", ""));
        lua("heading_start", "");
        PhoneSensors.turn(activity, 90f);
        PhoneSensors.turn(activity, 271.25f);
        lua("heading_stop", "");
        PhoneSensors.turn(activity, 10f);
        assertEquals("[game] heading_change 90.0\n[game] heading_change 271.3\n", sent());
    }

    @Test
    public void amapLocatesFromTheGpsFix() throws Exception {
        lua("require_permission", Manifest.permission.ACCESS_FINE_LOCATION);
        PermissionPrompt.allow(activity);
        lua("require_permission", Manifest.permission.ACCESS_COARSE_LOCATION);
        PermissionPrompt.allow(activity);
        lua("init_location2", "amap", "key");
        lua("set_amap_location_args", "true", "false", "false", "false", "false", "1000", "3000", "2");
        lua("start_location2", "amap");
        long end = System.currentTimeMillis() + 60000;
        while (!sent().contains("OnAMapResult") && System.currentTimeMillis() < end) {
            PhoneSensors.fix(activity, 31.2400, 121.5001, 15f);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(500);
        }
        lua("destroy_location2", "amap");
        assertTrue(sent(), sent().matches("(?s).*\\[game\\] OnAMapResult latitude=31\\.23\\d+#longitude=121\\.50\\d+#.*#errorCode=0#.*"));
    }

    @Test
    public void stepCounterReportsItsSensors() {
        lua("start_setp_count", "");
        assertEquals("no_count_no_detector|0_0", lua("get_setp_count", ""));
        lua("stop_setp_count", "");
    }

    @Test
    public void widgetsShowTheRoleAndATapOpensTheGame() throws Exception {
        lua("init_widget", "{}");
        PackageManager pm = activity.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new android.content.ComponentName(activity, MhxyhtbWidget1.class)));
        List<String> providers = new ArrayList<>();
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(activity.getPackageName());
        for (ResolveInfo receiver : pm.queryBroadcastReceivers(update, PackageManager.GET_META_DATA)) {
            providers.add(receiver.activityInfo.name);
            XmlResourceParser xml = activity.getResources().getXml(receiver.activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
            while (xml.next() != XmlResourceParser.START_TAG) {
            }
            assertEquals("appwidget-provider", xml.getName());
        }
        Collections.sort(providers);
        assertEquals(Arrays.asList(MhxyhtbWidget1.class.getName(), MhxyhtbWidget2.class.getName(), MhxyhtbWidget3.class.getName(),
                MhxyhtbWidget4.class.getName(), MhxyhtbWidget5.class.getName(), WidgetProvider3572745343.class.getName(),
                WidgetProvider3572745344.class.getName()), providers);

        int first = PhoneWidgets.place(activity, "MhxyhtbWidget1");
        int other = PhoneWidgets.place(activity, "WidgetProvider3572745344");
        assertEquals(activity.getString(R.string.app_name), PhoneWidgets.show(activity, first));
        assertEquals("update_widget_finish", lua("update_widget", "s1", "r1", "x"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("s1\nr1\nx", PhoneWidgets.show(activity, first));
        assertEquals("s1\nr1\nx", PhoneWidgets.show(activity, other));

        assertEquals("widget_android_open_MhxyhtbWidget1", PhoneWidgets.tap(activity, first));
        assertEquals(XyqActivity.class.getName(), shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("widget_android_open_WidgetProvider3572745344", PhoneWidgets.tap(activity, other));
    }
}
