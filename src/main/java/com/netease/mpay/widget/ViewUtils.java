package com.netease.mpay.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;

/** View, window and screen helpers of the SDK's pages. */
public class ViewUtils {
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        return !isLandscape(context);
    }

    /**
     * True when newConfig's orientation differs from the one recorded as wasLandscape.
     */
    public static boolean isOrientationChanged(boolean wasLandscape, Configuration newConfig) {
        return (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) != wasLandscape;
    }

    /**
     * True when the screen the page is laid out for changed (orientation or size); false when
     * nothing was recorded before.
     */
    public static boolean isConfigurationChanged(Configuration last, Configuration now) {
        return last != null && now != null && (last.orientation != now.orientation
                || last.screenWidthDp != now.screenWidthDp || last.screenHeightDp != now.screenHeightDp);
    }

    /** True for a missing, finishing or destroyed activity: nothing may be shown on it. */
    public static boolean isFinishing(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** The screen orientation the page is shown in, as Configuration.orientation gives it. */
    public static int getDisplayMode(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static int getColor(Resources resources, int id) {
        return resources.getColor(id, null);
    }

    /**
     * With fromSkin, the colour of the SDK's skin plug-in; otherwise the activity's own resource.
     */
    public static int getColor(Activity activity, int id, boolean fromSkin) {
        return fromSkin ? ResourceUtils.getColor(id) : activity.getResources().getColor(id, activity.getTheme());
    }

    public static Drawable getDrawable(Resources resources, int id) {
        return resources.getDrawable(id, null);
    }

    public static void setBackground(View view, int resId) {
        view.setBackgroundResource(resId);
    }

    public static void setImageBitmap(Context context, View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    public static void setImageResource(Context context, View view, int resId, boolean scaleToFit) {
        if (view instanceof ImageView) {
            if (scaleToFit) {
                ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
            }
            ((ImageView) view).setImageResource(resId);
        } else {
            view.setBackgroundResource(resId);
        }
    }

    /** Clips the view's content to its outline (the rounded shape of its background). */
    public static void clipView(View view) {
        view.setClipToOutline(true);
    }

    /** Makes the view take clicks and returns it, for chaining setOnClickListener. */
    public static View prepareClickable(View view) {
        view.setClickable(true);
        return view;
    }

    /** Dims the view while a finger is on it. */
    @SuppressLint("ClickableViewAccessibility")
    public static void applyClickEffect(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.6f);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                }
                return false;
            }
        });
    }

    /** Sets the skin's typeface, when it has one, on every text view under the view. */
    public static void applyTheme(View view) {
        Typeface typeface = ResourceUtils.getTypeface();
        if (typeface == null || view == null) {
            return;
        }
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTheme(group.getChildAt(i));
            }
        }
    }

    /** Themes a page's root view; returns it (null stays null). */
    public static View setupView(Activity activity, View rootView) {
        applyTheme(rootView);
        return rootView;
    }

    /** Makes the view visible on the UI thread; returns it (null stays null). */
    public static View show(Activity activity, final View view) {
        if (view == null) {
            return null;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
            }
        });
        return view;
    }

    public static View getParentView(View view) {
        return (View) view.getParent();
    }

    public static boolean isActionBarVisible(Activity activity) {
        View bar = activity.findViewById(R.id.netease_mpay__actionbar);
        return bar != null && bar.getVisibility() == View.VISIBLE;
    }

    public static int getTopInset(Context context, int defaultValue) {
        return systemDimen(context, "status_bar_height", defaultValue);
    }

    public static int getBottomInset(Context context, int defaultValue) {
        return systemDimen(context, "navigation_bar_height", defaultValue);
    }

    private static int systemDimen(Context context, String name, int defaultValue) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : defaultValue;
    }

    /** True when the list cannot scroll further down. */
    public static boolean isInBottom(RecyclerView recyclerView) {
        return !recyclerView.canScrollVertically(1);
    }

    public static boolean isInside(View view, MotionEvent event) {
        Rect rect = new Rect();
        return view.getGlobalVisibleRect(rect) && rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * True for a touch down outside the focused text field, which should close the keyboard.
     */
    public static boolean shouldHideKeyboard(Activity activity, MotionEvent event) {
        View focus = activity.getCurrentFocus();
        return event.getAction() == MotionEvent.ACTION_DOWN && focus instanceof EditText && !isInside(focus, event);
    }

    /** Closes the keyboard before the page is put away. */
    public static void prepareWindow(Context context) {
        if (context instanceof Activity) {
            View decor = ((Activity) context).getWindow().getDecorView();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(decor.getWindowToken(), 0);
            }
        }
    }

    /** True when the context's window is full screen, so a dialog over it must be too. */
    public static boolean needsWindowAdjust(Context context) {
        return context instanceof Activity && (((Activity) context).getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static void adjustWindow(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Full screen with the system bars hidden until swiped in. */
    public static void applyLandscapeWindow(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
    }

    public static void resetWindow(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /** SDK pages close without the system's window animation. */
    public static void applyExitTransition(Activity activity) {
        activity.overridePendingTransition(0, 0);
    }

    /** Shows the rotating loading image of the SDK in the web view. */
    public static void startLoadingAnimation(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.setBackgroundColor(0);
        webView.loadDataWithBaseURL(null, "<html><body style='margin:0;text-align:center'>"
                + "<div style='display:inline-block;width:32px;height:32px;border:4px solid #ddd;border-top-color:#2d8cf0;"
                + "border-radius:50%;animation:r 1s linear infinite'></div>"
                + "<style>@keyframes r{to{transform:rotate(360deg)}}</style></body></html>", "text/html", "utf-8", null);
    }

    /**
     * Starts the intent; newTask adds FLAG_ACTIVITY_NEW_TASK for a context that is no activity.
     * False when nothing can handle it.
     */
    public static boolean startActivitySafely(Context context, Intent intent, boolean newTask) {
        if (newTask && !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Logger2.logError(e);
            return false;
        }
    }

    /** Opens the URL in the browser or the app that handles it; false for an empty URL or none. */
    public static boolean openUrl(Activity activity, String url) {
        return !TextUtils.isEmpty(url) && startActivitySafely(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), false);
    }

    /** Runs the click listener when the keyboard's action key (done, go, send...) is pressed. */
    public static class EditorActionClickListener implements TextView.OnEditorActionListener {
        private final View.OnClickListener listener;

        public EditorActionClickListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            listener.onClick(v);
            return true;
        }
    }
}
