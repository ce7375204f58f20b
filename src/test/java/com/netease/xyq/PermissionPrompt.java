package com.netease.xyq;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The system's permission prompt under Robolectric, for runs and tests: `screen` shows the front
 * activity's unanswered request, and the person answers it with `call PermissionPrompt.allow` or
 * `call PermissionPrompt.deny`; the app then holds the permissions or not, and the activity gets
 * the answer as onRequestPermissionsResult.
 */
public final class PermissionPrompt {
    private static ShadowActivity.PermissionsRequest answered;

    private PermissionPrompt() {
    }

    public static String allow(Context context) {
        return answer(context, PackageManager.PERMISSION_GRANTED);
    }

    public static String deny(Context context) {
        return answer(context, PackageManager.PERMISSION_DENIED);
    }

    /** The permissions of the front activity's request that nobody has answered yet, or null. */
    public static String[] pending(Activity activity) {
        ShadowActivity.PermissionsRequest request = activity == null ? null : shadowOf(activity).getLastRequestedPermission();
        return request == null || request == answered ? null : request.requestedPermissions;
    }

    private static String answer(Context context, int result) {
        Activity activity = (Activity) context;
        String[] permissions = pending(activity);
        if (permissions == null) {
            throw new IllegalStateException("no permission request on the screen");
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        answered = request;
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(permissions);
        } else {
            shadowOf(activity.getApplication()).denyPermissions(permissions);
        }
        int[] results = new int[permissions.length];
        Arrays.fill(results, result);
        activity.onRequestPermissionsResult(request.requestCode, permissions, results);
        return String.join(",", permissions) + (result == PackageManager.PERMISSION_GRANTED ? " granted" : " denied");
    }
}
