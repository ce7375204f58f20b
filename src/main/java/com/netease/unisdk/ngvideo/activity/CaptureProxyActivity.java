/*
 * Runs a capture flow through NgVideoManager.ntCapturePic and finishes itself when that flow
 * reports it has closed. While the capture is running, the activity shows a centered indeterminate
 * spinner above a waiting message.
 */
package com.netease.unisdk.ngvideo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.unisdk.ngvideo.NgVideoManager;
import com.netease.unisdk.ngvideo.view.FilterCaptureDialog;

public class CaptureProxyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The capture starts before any content view is set. The close callback is the only exit
        // this activity wires up, so it stays open until that callback fires.
        NgVideoManager.ntCapturePic(this, new FilterCaptureDialog.OnCloseCallback() {
            @Override
            public void onClose() {
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(getApplicationContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);
        ProgressBar progressBar = new ProgressBar(getApplicationContext());
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);
        TextView textView = new TextView(getApplicationContext());
        textView.setGravity(Gravity.CENTER);
        textView.setText("请稍候……");
        layout.addView(textView);
        setContentView(layout);
    }

}
