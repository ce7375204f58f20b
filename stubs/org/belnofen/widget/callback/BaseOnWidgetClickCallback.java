// Stand-in for the widget SDK's base handler of a tap on a widget.
package org.belnofen.widget.callback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** A tap opens an app by its package, or a web page. */
public class BaseOnWidgetClickCallback {
    public void jumpApp(Context context, int requestCode, String packageName, String appName, String flag, String t) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public void jumpUrl(Context context, int requestCode, String url, String flag, String t, String para) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
