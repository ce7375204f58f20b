/*
 * Shows a full-screen splash dialog kept in a static instance, together with the text views used
 * for patch progress. showSplash scales a drawable to the real screen size, records that size and
 * its arguments, and calls init, which builds the dialog through Builder.create and shows it.
 * showPatcherHint and showPatcherRepair update those views and remember the strings, so
 * onConfigurationChanged can rebuild the dialog for a new screen size and restore the text.
 * removeSplash dismisses the dialog and drops the view references.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SplashDialog extends Dialog {

    private static SplashDialog instance = null;

	public SplashDialog(Context context) {
		super(context);
	}

	public SplashDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Left empty so the back key cannot dismiss the splash.
	 */
	@Override
	public void onBackPressed() {
		//ignore
	}

	/**
	 * Rebuilds only when a splash is showing and the real screen size differs from the recorded
	 * image size. For example, rotating a 1080x2400 screen to 2400x1080 no longer matches, so the
	 * dialog is recreated with the same resource and mode.
	 */
	public static void onConfigurationChanged(Activity activity) {
	    if (instance == null)
            return;

		Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
		Point point = new Point();
		defaultDisplay.getRealSize(point);
		int deviceScreenWidth = point.x;
		int deviceScreenHeight = point.y;

		if (deviceScreenWidth == mImageWidth && deviceScreenHeight == mImageHeight)
			return;

		removeSplash();
		showSplash(activity, mSplashRes, mIsLogo);

		// The strings survive removeSplash, so the last hint, progress and repair text are written
		// into the new views.
		if (mProgress != null && mHint != null)
			showPatcherHint(mHint, mProgress);

		if (mRepairTip != null) {
		    showPatcherRepair(mRepairTip);
        }
	}

	/**
	 * State recorded by showSplash and the patcher methods so that onConfigurationChanged can
	 * rebuild the same splash.
	 */
	private static int mImageHeight;
	private static int mImageWidth;
	private static int mSplashRes;
	private static String mHint;
	private static String mProgress;
	private static String mRepairTip;
	private static boolean mIsLogo;
	public static void showSplash(Activity activity, int splash_res, boolean is_logo)
	{
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), splash_res);
        try {
            Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getRealSize(point);
            // If scaling throws, the exception is ignored and the unscaled decoded bitmap is kept,
            // so the recorded size may then differ from the screen size.
            bitmap = Bitmap.createScaledBitmap(bitmap, point.x, point.y, true);
        } catch(Exception e) {
		}

        mImageHeight = bitmap.getHeight();
        mImageWidth = bitmap.getWidth();
        mSplashRes = splash_res;
        mIsLogo = is_logo;
		init(activity, bitmap, is_logo);
	}

	/**
	 * create is always called here with lang_en false, so the translucent full-screen theme is
	 * used; the window keeps the screen on while the splash is shown.
	 */
	public static void init(Activity activity, Bitmap bitmap, boolean is_logo) {
		Builder builder = new Builder(activity);
		builder.setImage(bitmap);
		instance = builder.create(false, is_logo);
		instance.setCanceledOnTouchOutside(false);

		// 打开SplashDialog时，保持屏幕常亮
		instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		instance.show();
	}

	/**
	 * Only the dialog and the view references are cleared; the remembered strings, sizes and
	 * resource are kept.
	 */
	public static void removeSplash() {
		if (instance != null) {
            instance.dismiss();
            instance = null;

            //释放下静态变量
            mPatchprogress = null;
            mPatchtip = null;
            mPatchrepair = null;
        }
	}

	private static TextView mPatchprogress = null;
	private static TextView mPatchtip = null;
	private static TextView mPatchrepair = null;
	/**
	 * Takes effect only while the patch views exist; otherwise the text is neither shown nor
	 * remembered.
	 */
	public static void showPatcherHint(String hint,String progress) {
		if (mPatchprogress != null && mPatchtip != null) {
			mPatchprogress.setText(progress);
			mPatchtip.setText(hint);

			mHint = hint;
			mProgress = progress;
		}
	}

	public static void showPatcherRepair(String tips) {
		if (mPatchrepair != null) {
			mPatchrepair.setText(tips);
            mRepairTip = tips;
		}

	}

	/**
	 * Builds the dialog window: the theme is picked from lang_en, system bars are hidden in sticky
	 * immersive mode, and on Android P and later the content extends into the display cutout.
	 */
	public static class Builder {

		private Context context;
		private Bitmap image;

		public Builder(Context context) {
			this.context = context;
		}

		public Bitmap getImage() {
			return image;
		}

		public void setImage(Bitmap image) {
			this.image = image;
		}

		public SplashDialog create(boolean lang_en, boolean is_logo) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			SplashDialog dialog = null;
			if (lang_en) {
				dialog = new SplashDialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			} else {
				dialog = new SplashDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			}
			Window window = dialog.getWindow();
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
					View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar 沉浸模式
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

			// 让内容延伸到刘海区域
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				WindowManager.LayoutParams FullScreenLp = window.getAttributes();
				FullScreenLp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
				window.setAttributes(FullScreenLp);
			}

			// The logo layout only shows the image; the patch text views are assigned only in the
			// other branch.
			if (is_logo) {
                View layout = inflater.inflate(R.layout.splashlogo, null);
                dialog.addContentView(layout, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
                ImageView imgloading = (ImageView) layout.findViewById(R.id.img_splash);
                imgloading.setImageBitmap(this.getImage());
            } else {
                View layout = inflater.inflate(R.layout.splashdialog, null);
                dialog.addContentView(layout, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
                ImageView imgloading = (ImageView) layout.findViewById(R.id.img_splash);
                imgloading.setImageBitmap(this.getImage());

                final int image_h = image.getHeight();

                TextView patchtip = layout.findViewById(R.id.patchtip);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Places the tip at 65% and the progress line at 70% of the image height, for
                // example at 702 and 756 pixels for a 1080-pixel-tall image.
                params.setMargins(0, (int) (image_h * 0.65), 0, 0);
                params.alignWithParent = true;
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);

                patchtip.setLayoutParams(params);
                mPatchtip = patchtip;

                TextView progress = layout.findViewById(R.id.patchprogress);
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params2.setMargins(0, (int) (image_h * 0.7), 0, 0);
                params2.alignWithParent = true;
                params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                progress.setLayoutParams(params2);
                mPatchprogress = progress;

                mPatchrepair = (TextView) layout.findViewById(R.id.patchrepair);
            }

			return dialog;
		}
	}
}
