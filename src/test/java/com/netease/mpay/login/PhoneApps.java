package com.netease.mpay.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Other apps on the phone that a game's sign-in hands over to, installed through Robolectric's
 * package manager: `call PhoneApps.install PACKAGE` (an app the SDKs open by its launcher), `call
 * PhoneApps.install PACKAGE SCHEME://HOST` (one that also opens those links). The app's screen
 * asks the person (what the request's "ask" says, else to sign in): `type edit ACCOUNT` then
 * `tap Allow`, or `tap Cancel`; it answers to the
 * "reply" intent the SDK stand-in's request carries ("code": the account's code, or "error"),
 * else as its activity result (RESULT_OK with "code").
 */
public final class PhoneApps {
    private PhoneApps() {
    }

    public static void install(Context context, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        addScreen(context, packageName, launcher);
    }

    public static void install(Context context, String packageName, String link) {
        install(context, packageName);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(link.substring(0, link.indexOf("://")));
        filter.addDataAuthority(link.substring(link.indexOf("://") + 3), null);
        addScreen(context, packageName, filter);
    }

    private static void addScreen(Context context, String packageName, IntentFilter filter) {
        ComponentName screen = new ComponentName(packageName, AppScreen.class.getName());
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(screen);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(screen, filter);
    }

    /** The other app's sign-in screen. */
    public static class AppScreen extends Activity {
        private EditText account;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(this);
            String ask = getIntent().getStringExtra("ask");
            title.setText(getIntent().getComponent().getPackageName() + ": " + (ask != null ? ask : "sign in to the game"));
            layout.addView(title);
            account = new EditText(this);
            account.setId(android.R.id.edit);
            layout.addView(account);
            Button allow = new Button(this);
            allow.setText("Allow");
            allow.setOnClickListener(v -> answer(true));
            layout.addView(allow);
            Button cancel = new Button(this);
            cancel.setText("Cancel");
            cancel.setOnClickListener(v -> answer(false));
            layout.addView(cancel);
            setContentView(layout);
        }

        private void answer(boolean allowed) {
            Intent reply = getIntent().getParcelableExtra("reply");
            if (reply != null) {
                if (allowed) {
                    reply.putExtra("code", account.getText().toString());
                } else {
                    reply.putExtra("error", "cancelled");
                }
                if (reply.getComponent() != null) {
                    startActivity(reply.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    sendBroadcast(reply);
                }
            } else {
                setResult(allowed ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("code", account.getText().toString()));
            }
            finish();
        }
    }
}
