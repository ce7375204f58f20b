package com.netease.messiah;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.xyq.LauncherTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engine's web view, text inputs, splash and social share, on the launcher as the game runs them. */
@RunWith(RobolectricTestRunner.class)
public class MessiahTest extends LauncherTest {

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void webViewOpensAPageAndRelaysItsEvents() throws Exception {
        lua("msy_webview_create", "XyqGame");
        lua("msy_webview_setrect", "0", "0", "800", "600");
        lua("msy_webview_back_visible", "true");
        lua("msy_webview_open", "http://127.0.0.1/page", "false");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
        assertEquals("http://127.0.0.1/page", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().endsWith("XyqGame"));

        ((JstoAndroid) shadowOf(web).getJavascriptInterface("mhxyhtb")).js_event("{\"act\":\"buy\"}");
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/next"));
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1/next");
        dialog.findViewById(R.id.button).performClick();
        String sent = sent();
        assertTrue(sent, sent.contains("[game] AndroidJsEvent {\"act\":\"buy\"}"));
        assertTrue(sent, sent.contains("[game] MessiahWebView.shouldStartLoading 0 http://127.0.0.1/next"));
        assertTrue(sent, sent.contains("[game] MessiahWebView.didFinishLoading 0 http://127.0.0.1/next"));
        assertTrue(sent, sent.contains("[game] AndroidJsEvent msy_webview_back"));

        lua("msy_webview_close");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        lua("msy_webview_show");
        lua("msy_webview_remove");
        lua("msy_webview_show");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        lua("msy_webview_create", "XyqGame");
        lua("msy_webview_setrect", "0", "0", "800", "600");
        lua("msy_webview_open", "http://127.0.0.1/again", "false");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        WebView second = find(again.getWindow().getDecorView(), WebView.class);
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals("http://127.0.0.1/again", shadowOf(second).getLastLoadedUrl());
        lua("msy_webview_remove");
    }

    @Test
    public void engineTextInputSendsTheTextToTheGame() {
        XyqmEditText.getInstance().showInputView("hi", 0, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText edit = dialog.findViewById(R.id.edit_text);
        assertEquals("hi", edit.getText().toString());
        edit.setText("hello");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        String sent = sent();
        assertTrue(sent, sent.contains("[game] XyqmEditText.OnTextChanged hello"));
        assertTrue(sent, sent.contains("[game] XyqmEditText.OnInputFinish hello true"));
        assertFalse(sent, sent.contains("[game] XyqmEditText.OnInputFinish hello false"));
        assertFalse(dialog.isShowing());

        assertTrue(ImmersiveEditText.getInstance().showInputView("", "amount", 1, 0, 4, 0, 10, 20, 300, 40, 24,
                0xFF0000, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        ImmersiveEditBox box = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ImmersiveEditBox.class);
        box.setText("123456");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        sent = sent();
        assertTrue(sent, sent.contains("[game] ImmersiveEditText.OnInputFinish 1234 true"));
    }

    @Test
    public void splashKeepsItsPatchTextsWhenTheScreenTurns() {
        SplashDialog.showSplash(activity, R.drawable.messiah_splash, false);
        SplashDialog.showPatcherHint("patching", "50%");
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals("50%", ((TextView) first.findViewById(R.id.patchprogress)).getText().toString());

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertFalse(first.isShowing());
        assertEquals("patching", ((TextView) second.findViewById(R.id.patchtip)).getText().toString());
        assertEquals("50%", ((TextView) second.findViewById(R.id.patchprogress)).getText().toString());
        SplashDialog.removeSplash();
        assertFalse(second.isShowing());
    }

    @Test
    public void socialShareAnswersTheGame() {
        lua("msy_share_with_json", "3", "{\"title\":\"t\"}");
        assertTrue(sent(), sent().contains("[game] OnMsyShareResult {\"app_stype\":3,\"result\":999,"));

        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(activity.getPackageManager()).installPackage(twitter);
        game.reset();
        lua("msy_share_friend", "5", "title", "message", "", "", "http://127.0.0.1/share", "false");
        assertTrue(sent(), sent().contains("[game] OnMsyShareResult {\"app_stype\":0,\"result\":-1,"));
    }
}
