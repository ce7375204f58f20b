/*
 * Lets the user apply a GPU filter to a captured bitmap, adjust the beauty level, and rearrange
 * stickers before saving the result. editImage stores the source bitmap, sticker views, background
 * and caller Handler in static fields, then starts the activity; onCreate reads those statics. On
 * done, the sticker frame is snapshotted, rotated by the source screen orientation and written as
 * a JPEG on a worker thread. isEditDone lets the caller learn whether a save succeeded. onDestroy
 * recycles the shared bitmap, sends message 6 to the caller's Handler and clears the statics.
 */
package com.netease.unisdk.ngvideo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.netease.unisdk.ngvideo.NgVideoSettings;
import com.netease.unisdk.ngvideo.data.FilterManager;
import com.netease.unisdk.ngvideo.data.NgPhotoManager;
import com.netease.unisdk.ngvideo.gl.filter.MagicBeautyFilter;
import com.netease.unisdk.ngvideo.gl.filter.base.GPUFilter;
import com.netease.unisdk.ngvideo.helper.CameraHelper;
import com.netease.unisdk.ngvideo.helper.MagicBeautyFilterHelper;
import com.netease.unisdk.ngvideo.helper.ResIdReader;
import com.netease.unisdk.ngvideo.helper.StickerHelper;
import com.netease.unisdk.ngvideo.log.NgLog;
import com.netease.unisdk.ngvideo.view.filter.FilterView;
import com.netease.unisdk.ngvideo.view.widget.StickerImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class ImageEditorActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "ImageEditorActivity";
    /**
     * Source image shared between editImage and the activity instance; every filter is rendered
     * from it, and it is recycled in onDestroy.
     */
    private static Bitmap sCacheBitmap = null;
    private static int sScreenOrientation;
    private static int sSrcScreenOrientation;
    private static int sCameraOrientation;
    /**
     * Set only after a successful save and cleared by isEditDone, so each save is reported once.
     */
    private static boolean sEditDone = false;

    private static List<StickerImageView> sCacheStickList = null;
    private static ImageView sCacheBackground = null;
    private static Handler sCachedHandler = null;
    private FrameLayout mFrEdit;
    private Handler mUiHandler;
    private FilterView mFilterView;
    /**
     * Holds the most recent filter output owned by this instance, kept separate from sCacheBitmap
     * so that recycling it never touches the source.
     */
    private Bitmap mCacheBitmap;

    private GPUFilter mSelectedFilter = null;

    private SeekBar mSbBeautyLevel;

    /**
     * The context must be an Activity, because it is cast to call overridePendingTransition. The
     * bitmap is copied as mutable RGB_565, so the caller keeps its own instance.
     */
    public static void editImage(Context context, Bitmap cacheBitmap, int filterIndex, List<StickerImageView> stickerBottomList,
            ImageView backgroundImageView, Handler handler) {
        sCacheBitmap = cacheBitmap.copy(Bitmap.Config.RGB_565, true);
        sCacheStickList = stickerBottomList;
        sCacheBackground = backgroundImageView;
        sCachedHandler = handler;

        Intent intent = new Intent(context, ImageEditorActivity.class);
        intent.putExtra("filterIndex", filterIndex);
        context.startActivity(intent);
        // Slide in transition effect disabled
        ((Activity) context).overridePendingTransition(0, 0);
    }

    private ImageView mEditIv;

    private ImageButton mDoneBtn;

    private ImageView mCloseBtn;

    private ImageView mFilterBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResIdReader.getLayoutId(this, "uni_image_editor_activity"));
        sScreenOrientation = CameraHelper.getScreenOrientation();
        sSrcScreenOrientation = CameraHelper.getSrcScreenOrientation();
        sCameraOrientation = CameraHelper.getCameraDisplayOrientation();

        initViews();
        placeImage();

        // The handler must exist before placeStickers, which posts on it.
        initHandler();
        placeStickers();
    }

    private void initViews() {
        mFilterView = (FilterView) findViewById(ResIdReader.getId(this, "edit_filter_view"));
        mEditIv = (ImageView) findViewById(ResIdReader.getId(this, "iv_edit_img"));
        mDoneBtn = (ImageButton) findViewById(ResIdReader.getId(this, "edit_done_btn"));
        mDoneBtn.setOnClickListener(this);

        mCloseBtn = (ImageView) findViewById(ResIdReader.getId(this, "close_btn"));
        mCloseBtn.setOnClickListener(this);

        mFilterBtn = (ImageView) findViewById(ResIdReader.getId(this, "filter_btn"));
        mFilterBtn.setOnClickListener(this);
        mFilterBtn.setVisibility(NgVideoSettings.videoFilterOn ? View.VISIBLE : View.GONE);

        mSbBeautyLevel = (SeekBar) findViewById(ResIdReader.getId(this, "sb_beauty_level"));
        // The seek bar runs from 0 to 6 and is inverted against the beauty level, for example
        // level 3 gives progress 4. This setProgress call can fire onProgressChanged, which
        // returns early because no filter is selected yet.
        mSbBeautyLevel.setMax(6);
        mSbBeautyLevel.setOnSeekBarChangeListener(this);
        mSbBeautyLevel.setProgress(7 - MagicBeautyFilterHelper.getLevel());

        mFrEdit = (FrameLayout) findViewById(ResIdReader.getId(this, "fr_edit_img"));

        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.screenBrightness = 1.0f;
        getWindow().setAttributes(attributes);

        mFilterView.init(new FilterView.OnFilterSwitchListener() {
            @Override
            public void onFilterSwitch(GPUFilter filter) {
                mSelectedFilter = filter;
                setFilter(filter, false);
                dealWithMagicBeautyFilter(filter);
            }
        });

        // Toggles the filter panel through onClick, so it opens visible.
        mFilterBtn.performClick();
    }

    private void placeStickers() {
        // Runs 100 ms later on the main thread. It clones the background first and then each
        // sticker into the edit frame, so the stickers end up layered above the background.
        mUiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (sCacheBackground != null) {
                    StickerHelper.placeClone(ImageEditorActivity.this, mFrEdit, sCacheBackground);
                }

                if (sCacheStickList != null) {
                    for (StickerImageView stickerImageView : sCacheStickList) {
                        StickerHelper.placeClone(ImageEditorActivity.this, mFrEdit, null, stickerImageView, true);
                    }
                }

            }
        }, 100);

    }

    private void dealWithMagicBeautyFilter(GPUFilter filter) {
        if (filter instanceof MagicBeautyFilter) {
            mSbBeautyLevel.setVisibility(View.VISIBLE);
        } else {
            mSbBeautyLevel.setVisibility(View.INVISIBLE);
        }
    }

    private void setFilter(GPUFilter filter, boolean isSameFilter) {
        // Renders the filter on the calling thread; only the view swap is posted to the UI thread.
        final Bitmap tmp = FilterManager.getBitmapForFilter(sCacheBitmap, filter);

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The new bitmap is shown before the previous output is recycled, so the view
                // never draws a recycled bitmap.
                mEditIv.setImageBitmap(tmp);
                if (mCacheBitmap != null && !mCacheBitmap.isRecycled()) {
                    mCacheBitmap.recycle();
                }
                mCacheBitmap = tmp;
            }
        });
    }

    private void placeImage() {
        if (sCacheBitmap != null) {
            mEditIv.setImageBitmap(sCacheBitmap);
        }
    }

    private void initHandler() {
        mUiHandler = new Handler(Looper.getMainLooper());
    }

    private void hideStickersControlUnit() {
        for (int i = 0; i != mFrEdit.getChildCount(); ++i) {
            View subView = mFrEdit.getChildAt(i);

            if (subView instanceof StickerImageView) {
                ((StickerImageView) subView).setControlItemsHidden(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mDoneBtn) {

            // Sticker controls are hidden so they do not appear in the saved snapshot.
            hideStickersControlUnit();

            Bitmap rBitmap = null;
            try {
                mFrEdit.setDrawingCacheEnabled(true);

                // Rotate the snapshot according to the source screen orientation
                if (sSrcScreenOrientation < 225 || sSrcScreenOrientation >= 315) {

                    Matrix mtx = new Matrix();
                    if (sSrcScreenOrientation > 45 && sSrcScreenOrientation < 315) {

                        if (sSrcScreenOrientation > 45 && sSrcScreenOrientation <= 135) {
                            mtx.preRotate(180);
                        } else {
                            mtx.preRotate(270);
                        }
                    } else {
                        mtx.preRotate(90);
                    }

                    Bitmap ori = mFrEdit.getDrawingCache();
                    rBitmap = Bitmap.createBitmap(ori, 0, 0, ori.getWidth(), ori.getHeight(), mtx, true);
                } else {
                    rBitmap = Bitmap.createBitmap(mFrEdit.getDrawingCache());
                }

                // The snapshot is created before the drawing cache is turned off. If any step
                // throws, nothing is saved and the editor stays open.
                mFrEdit.setDrawingCacheEnabled(false);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                return;
            }
            final Bitmap snapshot = rBitmap;

            // Compressing and writing to disk run off the UI thread. If writing fails, sEditDone
            // stays unchanged and the activity does not finish.
            new Thread() {

                @Override
                public void run() {
                    try {
                        // save

                        File file = NgPhotoManager.getPicStoragePath(ImageEditorActivity.this);
                        FileOutputStream fOut = new FileOutputStream(file);
                        try {
                            // JPEG at quality 70; the stream is closed in finally even when
                            // compress or flush throws.
                            snapshot.compress(Bitmap.CompressFormat.JPEG, 70, fOut);

                            fOut.flush();
                        } finally {
                            fOut.close();
                        }

                        // cache

                        sEditDone = true;
                        NgPhotoManager.setLatestPhotoFile(file);

                        finish();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }.start();
        } else if (v == mCloseBtn) {
            // Calls the superclass implementation because this class's onBackPressed is a no-op.
            super.onBackPressed();
        } else if (v == mFilterBtn) {
            mFilterView.setVisibility(mFilterView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back key is ignored; the close button leaves the editor
    }

    @Override
    protected void onDestroy() {
        if (sCacheBitmap != null && !sCacheBitmap.isRecycled()) {
            sCacheBitmap.recycle();
            sCacheBitmap = null;
        }

        if (sCachedHandler != null) {
            // The message is queued before sCachedHandler is cleared below, so the caller still
            // receives it about 100 ms after teardown.
            sCachedHandler.sendEmptyMessageDelayed(6, 100);
        }

        // Clearing the statics stops them from holding the caller's views after this editor is
        // gone.
        sCacheStickList = null;
        sCacheBackground = null;
        sCachedHandler = null;

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Turns off the exit transition, which matches the zero-animation launch in editImage.
        overridePendingTransition(0, 0);
    }

    static final class WorkHandler extends Handler {
        WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int event = msg.what;
        }
    }

    /**
     * Read-and-clear: the first call after a save returns true, and later calls return false until
     * the next save.
     */
    public static boolean isEditDone() {

        boolean isDone = sEditDone;
        sEditDone = false;
        return isDone;

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        NgLog.i(TAG, "beauty progress:" + progress + "/ fromUser:" + fromUser);
        if (mSelectedFilter == null) {
            return;
        }

        // Applies only while the beauty filter is selected. The level is the inverse of the
        // progress, so progress 2 gives level 5. The image is then re-rendered with the helper's
        // selected filter.
        if (mSelectedFilter instanceof MagicBeautyFilter) {
            int level = 7 - progress;
            NgLog.i(TAG, "beauty level:" + level);
            MagicBeautyFilterHelper.setLevel(level);
            setFilter(MagicBeautyFilterHelper.getSelectedFilter(), true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
