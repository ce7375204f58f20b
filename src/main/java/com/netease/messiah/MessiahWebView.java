/*
 * Hosts one Android WebView inside a full-screen translucent dialog and lets native game code
 * drive it through static methods, with each WebView method call posted to the UI thread. The
 * constructor records the host activity and the singleton instance and inflates a layout holding a
 * container and a back button. createWebView then builds the dialog and WebView and adds the
 * WebView to that container, and setWebViewRect makes the layout the dialog's content. Page loads,
 * failures, touches, back presses and URL-loading decisions go back to native code through the
 * native methods, while file-chooser results arrive through onActivityResult.
 */
package com.netease.messiah;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * webview
 */
public class MessiahWebView {

    /**
     * Request code used when launching the chooser; onActivityResult ignores any other request
     * code.
     */
    public static final int FILECHOOSER_RESULTCODE = 100001;

    /**
     * Pending file-chooser callback from the page, set in onShowFileChooser and answered and
     * cleared by onActivityResult. Being static, it holds one request at a time, and a second
     * chooser replaces the first.
     */
    public static ValueCallback<Uri[]> mUploadMessage;

    static {
        // Loaded when the class is first initialised, so the libraries are present before any
        // native method here can run; a missing library makes class loading fail.
        System.loadLibrary("fmodex");
        System.loadLibrary("fmodevent");
        System.loadLibrary("Game");
    }

    
    /**
     * Native callbacks; the int is a tag, and callers within this class pass 0.
     */
    private static native boolean shouldStartLoading(int tag, String url);
    private static native void onJsCallback(int tag, String data);
    private static native void didFinishLoading(int tag, String url);
    private static native void didFailLoading(int tag, String url);
    /**
     * Touch type is 0 for down, 1 for move and 2 for up, with raw screen coordinates.
     */
    private static native void onTouch(int type,float x,float y);

    public static native void NativeRegisterClass();

    /**
     * Static so every static entry point can reach the UI thread; it is set only by the
     * constructor, so an instance must be built before any static method is called.
     */
    private static Activity          m_activity;

    /**
     * Null until createWebView's UI-thread task runs, and null again after removeWebView; most
     * methods skip their work while it is null.
     */
    private WebView mWebView = null;

    /**
     * Full-screen dialog that shows mView; created with the WebView and dismissed and cleared in
     * removeWebView.
     */
    private Dialog mWebViewDialog = null;

    /**
     * Root of the inflated layout, which becomes the dialog's content only in setWebViewRect.
     */
    private View mView = null;

    /**
     * Container inside mView that receives the WebView.
     */
    private ViewGroup mViewGroup = null;

    public MessiahWebView(Activity hostActivity) {
        m_activity = hostActivity;
        instance = this;

        // Inflated with no parent, so the view stays unattached until setWebViewRect hands it to
        // the dialog.
        LayoutInflater lf = (LayoutInflater) m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = lf.inflate(R.layout.webview, null);
        mViewGroup = (ViewGroup)mView.findViewById(R.id.layout);

        mBackButton = (Button)mView.findViewById(R.id.button);

        // The button does not navigate; it reports whether the WebView can go back through
        // didFinishLoading with a fixed marker string, then sends an event to Lua. It does nothing
        // while no WebView exists.
        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                if (instance.mWebView != null) {
                    if(instance.mWebView.canGoBack()) { 
                        didFinishLoading(0,"WebView:canGoBack:true");
                    }
                    else
                    {
                        didFinishLoading(0,"WebView:canGoBack:false");
                    }
                    Cocos2dxHelper.sendMessageToLua("AndroidJsEvent","msy_webview_back");
                }
            }

        });

        // mBackButtonVis is still false here, so the button starts hidden.
        mBackButton.setVisibility(mBackButtonVis ? View.VISIBLE : View.GONE);
    }

    /**
     * Registers this class with native code; call after the constructor so the statics it relies
     * on are set.
     */
    public void initialize() {
        NativeRegisterClass();
    }

    /**
     * Logs but still returns null when no instance has been constructed.
     */
    public static MessiahWebView getInstance() {
        if (instance == null) {
            Log.e("MessiahWebView", "instance is null");
        }

        return instance;
    }

    /**
     * Singleton used by all static methods; it points at the most recently constructed object.
     */
    public static MessiahWebView instance = null;

    private Button mBackButton = null;

    /**
     * Requested back-button visibility; the button is shown only while this and mWebViewVis are
     * both true.
     */
    private boolean mBackButtonVis = false;

    /**
     * Whether the dialog is meant to be shown; setVisible uses it to skip repeated calls and
     * removeWebView resets it.
     */
    private boolean mWebViewVis = false;

    /**
     * URLs whose scheme equals this are routed to onJsCallback instead of being loaded.
     */
    private String mJSScheme = "";

    /**
     * Text appended to the WebView's default user agent in createWebView.
     */
    private String mUAS = "";

    /**
     * Must be forwarded from the host activity. A picked Uri is delivered as a one-element array;
     * a cancel or missing data delivers an empty array. For example, a cancelled chooser gives a
     * resultCode other than RESULT_OK, result stays null and the page gets an empty array.
     * Clearing mUploadMessage afterwards makes sure the callback is answered only once.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MessiahWebView", "onActivityResult:" + requestCode);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (mUploadMessage == null) return;

            Uri result = null;

            if (data != null && resultCode == m_activity.RESULT_OK) {
                result = data == null ? null : data.getData();
            }

            if (result != null) {
                mUploadMessage.onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessage.onReceiveValue(new Uri[]{});
            }

            mUploadMessage = null;
        }
    }

    //==========通过bridge转一次
    public static boolean _shouldStartLoading(final int tag, final String url) {
        // Inverts the native answer: native true (start loading) becomes false, which in
        // WebViewClient terms lets the WebView continue loading.
        return !shouldStartLoading(tag, url);
    }

    /**
     * Pass-through bridges that give other code in the package a non-private way to raise the
     * native callbacks.
     */
    public static void _onJsCallback(final int tag, final String url) {
        onJsCallback(tag, url);
    }

    public static void _didFinishLoading(final int tag, final String url) {
        didFinishLoading(tag, url);
    }

    public static void _didFailLoading(final int tag, final String url) {
        didFailLoading(tag, url);
    }

    //TODO  没做错误处理
    public static int createWebView(final String UAS) {
        
        // The user agent text is stored at once, but the views are built later on the UI thread,
        // so this returns before the WebView exists; calls posted afterwards from the same thread
        // queue behind that task.
        instance.mUAS = UAS;

        m_activity.runOnUiThread(new Runnable() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void run() {
                // 创建webview全屏,根据设置调整大小
                instance.mWebViewDialog = new Dialog(m_activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
                {
                    // The dialog gets touches that no child view consumed; they are forwarded to
                    // native code with raw coordinates and always reported as handled.
                    @Override
                    public boolean onTouchEvent(MotionEvent event){
                        final int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;
                        if(actionMasked == MotionEvent.ACTION_DOWN){
                            onTouch(0,event.getRawX(),event.getRawY());
                        }else if(actionMasked == MotionEvent.ACTION_UP){
                            onTouch(2,event.getRawX(),event.getRawY());
                        }else if(actionMasked == MotionEvent.ACTION_MOVE){
                            onTouch(1,event.getRawX(),event.getRawY());
                        }
                        super.onTouchEvent(event);
                        return true; 
                    } 
                };
                instance.mWebViewDialog.setCanceledOnTouchOutside(false);
                Window window = instance.mWebViewDialog.getWindow();
                // Hides the system bars in immersive mode; setVisible and leaveInactive apply the
                // same flags again before each show.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
                // The cutout mode field exists only from Android P, hence the version check;
                // short-edges lets the content extend into the cutout area.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    attributes.layoutInDisplayCutoutMode =  WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(attributes);
                }
                // Touches on the page are forwarded to native code and then passed to super, so
                // scrolling and clicks inside the page still work.
                instance.mWebView = new WebView(instance.mView.getContext())
                {
                     @Override
                    public boolean onTouchEvent(MotionEvent event){
                        final int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;
                        final float x = event.getRawX();
                        final float y = event.getRawY();
                        if(actionMasked == MotionEvent.ACTION_DOWN){
                            onTouch(0,x,y);
                        }else if(actionMasked == MotionEvent.ACTION_UP){
                            onTouch(2,x,y);
                        }else if(actionMasked == MotionEvent.ACTION_MOVE){
                            onTouch(1,x,y);
                        }

                        return super.onTouchEvent(event);
                    } 
                };

                instance.mWebView.setFocusable(true);//强制获得下当前webview的焦点;
                instance.mWebView.setFocusableInTouchMode(true);//强制webview的焦点模式设置成touch模式
                // Compatibility mode lets an https page load some http content instead of blocking
                // all of it.
                instance.mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                instance.mWebView.getSettings().setSupportZoom(false);
                // DOM storage is needed by pages that use localStorage.
                instance.mWebView.getSettings().setDomStorageEnabled(true);

                // The extra text is appended only if the default agent does not already contain
                // it, so it is not repeated. For example, a default agent "A" and mUAS "G" give
                // "A; G". A null or empty mUAS leaves the default unchanged.
                if (instance.mUAS != null && !instance.mUAS.equals("")) {
                    Log.d("SingleWebViewClient", "setUserAgentString: " + instance.mUAS);

                    String oldUAS = instance.mWebView.getSettings().getUserAgentString();
                    if (oldUAS != null) {
                        if (oldUAS.indexOf(instance.mUAS) == -1) {
                            String newUAS = oldUAS + "; " + instance.mUAS;
                            instance.mWebView.getSettings().setUserAgentString(newUAS);
                        }
                    } else {
                        instance.mWebView.getSettings().setUserAgentString(instance.mUAS);
                    }
                }

                instance.mWebView.getSettings().setJavaScriptEnabled(true);
                instance.mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                // resumeTimers acts on all WebViews in the process, and removeWebView pauses them
                // again.
                instance.mWebView.resumeTimers();
                
                // A back-key press is consumed after telling native code whether history allows
                // going back, so the WebView never navigates back on its own. Key-up events and
                // other keys return false and keep their default handling.
                instance.mWebView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int keyCode, KeyEvent event) {

                         if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            WebView webview = (WebView) view;
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_BACK:
                                    if (webview.canGoBack()) {
                                         _didFinishLoading(0,"WebView:canGoBack:true");
                                    } else {
                                         _didFinishLoading(0,"WebView:canGoBack:false");

                                    }
                                    return true;
                            }
                        }
                        return false;
                    }
                });
                instance.mWebView.setWebViewClient(new WebViewClient() {

                    public boolean shouldOverrideUrlLoading(WebView view, final String urlString) {

                        if (urlString.startsWith("file://") || urlString.startsWith("javascript:")) {
                            return false;
                        }

                        try {
                            final URI uri = URI.create(urlString);
                            if (uri != null && uri.getScheme().equals(instance.mJSScheme)) {
                                m_activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        _onJsCallback(0,urlString);
                                    }
                                });

                                return true;
                            }
                        } catch (Exception e) {
                            //URI 格式错误 ，不需要处理，继续往下
                            Log.e("SingleWebViewClient", "Failed to create URI from url");
                        }

                        // The result slot starts at true (block the load) and is returned as-is if
                        // the wait is interrupted. This callback runs on the UI thread, where
                        // runOnUiThread runs the worker at once instead of queuing it, before the
                        // await on the latch passed to it.
                        boolean[] retValArr = {true};
                        CountDownLatch latch = new CountDownLatch(1);
                        m_activity.runOnUiThread(new ShouldStartLoadingWorker(latch, retValArr, 0,urlString));
                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                            Log.e("SingleWebViewClient", "'shouldOverrideUrlLoading is failed");
                        }

                        return retValArr[0];
                    }

                    // Reports each finished page URL to native code.
                    public void onPageFinished(WebView view, final String url) {
                        super.onPageFinished(view, url);
                        
                        m_activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _didFinishLoading(0,url);
                            }
                        });
                            
                    }

                    // This overload reports only the failing URL to native code.
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl)
                    {
                        super.onReceivedError(view, errorCode, description, failingUrl);

                        m_activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _didFailLoading(0,failingUrl);
                            }
                        });
                    }
                });

                instance.mWebView.setWebChromeClient(new WebChromeClient() {
                    // These openFileChooser overloads only log; the chooser itself is launched
                    // from onShowFileChooser.
                    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                        Log.d("xyqmobile webview", "openFileChooser111");
                    }

                    public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                        Log.d("xyqmobile webview", "openFileChooser222");
                    }

                    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                        Log.d("xyqmobile webview", "openFileChooser333");
                    }

                    // Returning true means the app now owns filePathCallback and must answer it,
                    // which onActivityResult does. The chooser accepts any openable content type.
                    public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                        Log.d("xyqmobile webview", "onShowFileChooser");
                        mUploadMessage = filePathCallback;
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.addCategory(Intent.CATEGORY_OPENABLE);
                        i.setType("*/*");

                        //Create and show the chooser
                        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
                        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                        m_activity.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);

                        return true;
                    }
                });

                instance.mWebView.requestFocus();
                // Exposes a JstoAndroid object to page scripts under the given global name.
                instance.mWebView.addJavascriptInterface(new JstoAndroid(), "mhxyhtb");

                // The WebView fills the container, but it is seen only once setWebViewRect has
                // made mView the dialog's content and setVisible has shown the dialog.
                instance.mViewGroup.addView(instance.mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
        // Always 0, whether or not the UI-thread setup later succeeds.
        return 0;
    }

    /**
     * Does nothing when no WebView exists. The WebView is detached from its container before it is
     * destroyed. mView is removed from its parent so a later setWebViewRect can attach it to a new
     * dialog, because a view that already has a parent cannot be added elsewhere. Resetting
     * mWebViewVis keeps a later setVisible(true) from being skipped.
     */
    public static void removeWebView(final int tag) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    instance.mViewGroup.removeAllViews();
                    instance.mWebView.clearHistory();
                    instance.mWebView.clearCache(true);
                    instance.mWebView.onPause();
                    instance.mWebView.removeAllViews();
                    instance.mWebView.destroyDrawingCache();
                    // pauseTimers pauses JavaScript timers for every WebView in the process, not
                    // only this one.
                    instance.mWebView.pauseTimers();
                    instance.mWebView.destroy();
                    instance.mWebView = null;

                    ViewGroup parent = (ViewGroup)instance.mView.getParent();
                    if (parent != null) {
                        parent.removeView(instance.mView);
                    }
                    instance.mWebViewDialog.dismiss();
                    instance.mWebViewDialog = null;
                    instance.mWebViewVis = false;
                }
            }
        });
    };

    /**
     * Returns early when the requested state already matches. mWebViewVis changes only while a
     * WebView exists, so a call made before creation is dropped rather than deferred.
     */
    public static void setVisible(final int tag, final boolean visible) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebViewVis == visible) {
                    return;
                }

                
                if (instance.mWebView != null) {
                    instance.mWebViewVis = visible;
                    if (visible) {
                        Window window = instance.mWebViewDialog.getWindow();
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            WindowManager.LayoutParams attributes = window.getAttributes();
                            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                            window.setAttributes(attributes);
                        }
                        instance.mWebViewDialog.show();
                    }else{
                        // cancel hides the dialog but keeps it, so a later show can bring it back.
                        instance.mWebViewDialog.cancel();
                    }
                    instance.mWebView.setVisibility(visible ? View.VISIBLE : View.GONE);

                    if (visible) {
                        // Focus is requested again 500 ms later on the UI thread, and only if the
                        // WebView still exists and is still meant to be visible. Cancelling the
                        // Timer inside its own task lets its background thread end.
                        instance.mWebView.resumeTimers();
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask(){
                            @Override
                            public void run(){
                                timer.cancel();
                                m_activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (instance.mWebView != null && instance.mWebViewVis) {
                                            instance.mWebView.requestFocus();
                                        }
                                    }
                                });
                            }
                        }, 500);
                    }
                    
                    // Applies any back-button request made while the WebView was hidden.
                    instance.mBackButton.setVisibility((instance.mBackButtonVis && instance.mWebViewVis) ? View.VISIBLE : View.GONE);
                }
            }
        });
    };
    
    /**
     * Shows the dialog again and focuses the WebView whenever mWebViewVis says it should be
     * visible. Unlike setVisible, it has no early return and no focus delay.
     */
    public static void leaveInactive() {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null && instance.mWebViewVis) {
                    Window window = instance.mWebViewDialog.getWindow();
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        window.setAttributes(attributes);
                    }
                    instance.mWebViewDialog.show();
                    instance.mWebView.setVisibility(View.VISIBLE);
                    instance.mWebView.resumeTimers();
                    instance.mWebView.requestFocus();
                    
                    instance.mBackButton.setVisibility(instance.mBackButtonVis ? View.VISIBLE : View.GONE);
                }
            }
        });
    };

    /**
     * The request is stored even without a WebView, so a later setVisible applies it.
     */
    public static void setBackButtonVisible(final int tag, final boolean visible) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.mBackButtonVis = visible;

                if (instance.mWebView != null) {
                    instance.mBackButton.setVisibility((instance.mBackButtonVis && instance.mWebViewVis) ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Clears the background to fully transparent, then calls setLayerType through reflection; any
     * failure is printed and ignored.
     */
    public static void setBackgroundTransparent(final int tag) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.setBackgroundColor(0x00000000);
                    Method m;
                    try {
                        m = instance.mWebView.getClass().getMethod(
                                "setLayerType", int.class, Paint.class);
                        m.invoke(instance.mWebView, 1 , null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Sets the view's alpha through reflection, using View.setAlpha's scale of 0 for transparent
     * to 1 for opaque; failures are printed and ignored.
     */
    public static void setOpacityWebView(final int tag, final float alpha) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    Method m;
                    try {
                        m = instance.mWebView.getClass().getMethod(
                                "setAlpha", float.class);
                        m.invoke(instance.mWebView, alpha);
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Positions mView in the dialog by its top-left margins and fixes its size, then scales the
     * back button to that size.
     */
    public static void setWebViewRect(final int tag, final int left, final int top, final int width, final int height) {

        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    lParams.leftMargin = left;
                    lParams.topMargin = top;
                    lParams.width = width;
                    lParams.height = height;
                    lParams.gravity = Gravity.TOP | Gravity.LEFT;
                    instance.mWebViewDialog.setContentView(instance.mView, lParams);

                    // The width used for the button is capped by the height times 1334/750. For
                    // example, 1920x1080 (ratio 1.7778, just under 1.7787) keeps 1920, so the
                    // button is (int)(1920/1334*139) = 200 wide and (int)(200/139*92) = 132 high.
                    // 2400x1080 is wider than the cap, so 1080*1334/750 = 1920.96 is used, which
                    // gives the same 200x132.
                    final double radio = 1334.0 / 750.0;
                    double widthButton = width;
                    if (((double)width / (double)height) > radio) {
                        widthButton = height * 1334.0 / 750.0;
                    }
                    
                    // 协议按钮大小
                    final int widthChild = (int) (widthButton / 1334.0 * 139.0);
                    final int heightChild = (int) (widthChild / 139.0 * 92.0);

                    instance.mBackButton.getLayoutParams().width = widthChild;
                    instance.mBackButton.getLayoutParams().height = heightChild;
                }
            }
        });
    }

    /**
     * Stored even without a WebView; null becomes empty.
     */
    public static void setJavascriptInterfaceScheme(final int tag, final String scheme) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.mJSScheme = (scheme != null) ? scheme : "";
            }
        });
    }

    /**
     * Loads the HTML with a null MIME type, encoding and history URL; baseUrl is used to resolve
     * relative links in the page.
     */
    public static void loadHTMLString(final int tag, final String html, final String baseUrl) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.loadDataWithBaseURL(baseUrl, html, null, null, null);
                }
            }
        });
    }

    /**
     * The cache mode stays on the settings, so it also applies to later loads until the next
     * loadUrl call changes it.
     */
    public static void loadUrl(final int tag, final String url, final boolean cleanCachedData) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.getSettings().setCacheMode(cleanCachedData ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
                    instance.mWebView.loadUrl(url);
                }
            }
        });
    }

    /**
     * The path goes to loadUrl unchanged, so it must already be in URL form.
     */
    public static void loadFile(final int tag, final String filePath) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.loadUrl(filePath);
                }
            }
        });
    }

    public static void stopLoading(final int tag) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.stopLoading();
                }
            }
        });
    }

    public static void reload(final int tag) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.reload();
                }
            }
        });
    }

    public static void goBack(final int tag) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.goBack();
                }
            }
        });
    }

    /**
     * Reorders the channels of the input into Android ARGB. For example, 0x11223344 gives r=0x11,
     * b=0x22, g=0x33, a=0x44 and so the color 0x44113322. setLayerType is then applied through
     * reflection, as in setBackgroundTransparent.
     */
    public static void setBackgroundColor(final int tag, final int bgColor) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    // 顺序改变
                    final int r = (bgColor >> 24) & 0xFF;
                    final int g = (bgColor >> 8) & 0xFF;
                    final int b = (bgColor >> 16) & 0xFF;
                    final int a = (bgColor) & 0xFF;
                    final int color = (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
                    instance.mWebView.setBackgroundColor(color);
                    
                    Method m;
                    try {
                        m = instance.mWebView.getClass().getMethod(
                                "setLayerType", int.class, Paint.class);
                        m.invoke(instance.mWebView, 1 , null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public static void goForward(final int tag) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.goForward();
                }
            }
        });
    }

    /**
     * Runs the script as a javascript: URL; no result is returned to the caller.
     */
    public static void evaluateJS(final int tag, final String js) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.loadUrl("javascript:" + js);
                }
            }
        });
    }

    /**
     * Checks the dialog instead of the WebView; createWebView starts the dialog with this turned
     * off.
     */
    public static void setCanceledOnTouchOutside(final int tag, final boolean flag) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebViewDialog != null) {
                    instance.mWebViewDialog.setCanceledOnTouchOutside(flag);
                }
            }
        });
    }

    /**
     * Only switches zoom support on or off; no other scaling setting is changed.
     */
    public static void setScalesPageToFit(final int tag, final boolean scalesPageToFit) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() { 
                if (instance.mWebView != null) {
                    instance.mWebView.getSettings().setSupportZoom(scalesPageToFit);
                }
            }
        });
     }
}
