package com.netease.mpay.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.GuestRecoverHandler;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.GuestRecoverIntentData;
import com.netease.mpay.intent.IntentData;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests of the SDK's screens. Each item names a permission, the text that
 * asks for it and the warning shown when it is refused; with dialogs on, the user sees the ask
 * before the system prompt and the warning after a refusal.
 */
public class PermissionUtils {
    private static final String TAG = "netease_mpay__permission_request";

    public interface ResultCallback {
        void onSuccess();

        void onFailure(String message);
    }

    public static class PermissionItem {
        public final String permission;
        public final int confirmRes;
        public final int rejectRes;
        public final int mode;
        public final boolean required;

        public PermissionItem(String permission, int confirmRes, int rejectRes, int mode) {
            this(permission, confirmRes, rejectRes, mode, false);
        }

        public PermissionItem(String permission, int confirmRes, int rejectRes, int mode, boolean required) {
            this.permission = permission;
            this.confirmRes = confirmRes;
            this.rejectRes = rejectRes;
            this.mode = mode;
            this.required = required;
        }
    }

    /** The permission that lets the SDK keep files in shared storage on this device. */
    public static class StoragePermission {
        public static String get(Context context) {
            if (Build.VERSION.SDK_INT >= 33 && getTargetSdkVersion(context) >= 33) {
                return Manifest.permission.READ_MEDIA_IMAGES;
            }
            return Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    public static void requestPermissions(Activity activity, String appId, String channel, MpayConfig config,
                                          ArrayList<PermissionItem> items, boolean showDialogs, ResultCallback callback) {
        requestPermissions(activity, appId, channel, config, items, showDialogs, callback, null);
    }

    /**
     * Asks for the items not yet granted, one after the other. The callback hears onSuccess when
     * all are granted, else onFailure with the first refused permission. The scene names the ask
     * dialog in the analytics.
     */
    public static void requestPermissions(Activity activity, String appId, String channel, MpayConfig config,
                                          ArrayList<PermissionItem> items, boolean showDialogs, ResultCallback callback,
                                          String scene) {
        List<PermissionItem> missing = new ArrayList<>();
        if (items != null) {
            for (PermissionItem item : items) {
                if (item != null && !hasPermission(activity, item.permission)) {
                    missing.add(item);
                }
            }
        }
        new Request(activity, missing, showDialogs, callback, scene).next();
    }

    /** Opens the guest-recover screen, which asks for write access to the guest backup at the uri. */
    public static void requestGuestRecover(Activity activity, String appId, String channel, MpayConfig config, Uri uri,
                                           GuestRecoverHandler.ResultCallback2 callback) {
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.GuestRecoverActivity,
                new GuestRecoverIntentData(new IntentData.CommonData(appId, channel, config), uri, callback),
                new ActivityLauncher.LaunchOptions(false), null);
    }

    private static class Request {
        private final Activity activity;
        private final List<PermissionItem> items;
        private final boolean showDialogs;
        private final ResultCallback callback;
        private final String scene;
        private int index;

        Request(Activity activity, List<PermissionItem> items, boolean showDialogs, ResultCallback callback, String scene) {
            this.activity = activity;
            this.items = items;
            this.showDialogs = showDialogs;
            this.callback = callback;
            this.scene = scene;
        }

        void next() {
            if (index >= items.size()) {
                if (callback != null) {
                    callback.onSuccess();
                }
                return;
            }
            final PermissionItem item = items.get(index);
            if (!showDialogs || item.confirmRes == 0) {
                ask(item);
                return;
            }
            new AlertDialogBuilder(activity).setActionParams(scene, "confirm", "cancel").show(
                    ResourceUtils.getString(activity, item.confirmRes),
                    ResourceUtils.getString(activity, R.string.netease_mpay__confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ask(item);
                        }
                    },
                    ResourceUtils.getString(activity, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            refused(item);
                        }
                    }, false);
        }

        void ask(PermissionItem item) {
            if (Build.VERSION.SDK_INT < 23) {
                onResult(item, true);
                return;
            }
            RequestFragment fragment = new RequestFragment();
            fragment.request = this;
            fragment.item = item;
            FragmentManager fm = activity.getFragmentManager();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }

        void onResult(PermissionItem item, boolean granted) {
            if (granted) {
                index++;
                next();
            } else {
                refused(item);
            }
        }

        void refused(final PermissionItem item) {
            if (!showDialogs || item.rejectRes == 0) {
                fail(item);
                return;
            }
            new AlertDialogBuilder(activity).showAlert(ResourceUtils.getString(activity, item.rejectRes),
                    ResourceUtils.getString(activity, R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fail(item);
                        }
                    });
        }

        void fail(PermissionItem item) {
            if (callback != null) {
                callback.onFailure(item.permission);
            }
        }
    }

    /** Headless fragment that receives the system prompt's answer for one permission. */
    public static class RequestFragment extends Fragment {
        Request request;
        PermissionItem item;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(new String[]{item.permission}, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            request.onResult(item, granted);
        }
    }
}
