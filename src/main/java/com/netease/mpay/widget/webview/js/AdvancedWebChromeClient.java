package com.netease.mpay.widget.webview.js;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * A chrome client that, once enableUploadFiles is called, answers the page's file inputs with the
 * system file picker. The host passes the picker's result to uploadFiles.
 */
public class AdvancedWebChromeClient extends WebChromeClient {
    static final int REQUEST_SELECT_FILES = 0x4d50;

    private Activity uploadActivity;
    private int maxFiles;
    private ValueCallback<Uri[]> pendingFiles;

    /**
     * maxFiles above 1 lets the picker return several files; the first maxFiles are passed on.
     */
    public void enableUploadFiles(Activity activity, Integer maxFiles) {
        this.uploadActivity = activity;
        this.maxFiles = maxFiles == null ? 1 : maxFiles;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        if (uploadActivity == null) {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
        if (pendingFiles != null) {
            pendingFiles.onReceiveValue(null);
        }
        pendingFiles = filePathCallback;
        Intent intent = fileChooserParams != null ? fileChooserParams.createIntent()
                : new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxFiles > 1);
        try {
            uploadActivity.startActivityForResult(Intent.createChooser(intent,
                    uploadActivity.getString(R.string.netease_mpay_webview_js__select_file_title)),
                    REQUEST_SELECT_FILES);
        } catch (ActivityNotFoundException e) {
            Logging.logStackTrace(e);
            Toast.makeText(uploadActivity, R.string.netease_mpay_webview_js__failed_to_select_file,
                    Toast.LENGTH_SHORT).show();
            pendingFiles = null;
            filePathCallback.onReceiveValue(null);
        }
        return true;
    }

    /**
     * Hands the picked files (or none, when the picker was cancelled) to the waiting page.
     */
    public void uploadFiles(int requestCode, Intent intent) {
        if (requestCode != REQUEST_SELECT_FILES || pendingFiles == null) {
            return;
        }
        Uri[] uris = null;
        if (intent != null) {
            ClipData clip = intent.getClipData();
            if (clip != null && clip.getItemCount() > 0) {
                uris = new Uri[Math.min(clip.getItemCount(), Math.max(maxFiles, 1))];
                for (int i = 0; i < uris.length; i++) {
                    uris[i] = clip.getItemAt(i).getUri();
                }
            } else if (intent.getData() != null) {
                uris = new Uri[]{intent.getData()};
            }
        }
        pendingFiles.onReceiveValue(uris);
        pendingFiles = null;
    }
}
