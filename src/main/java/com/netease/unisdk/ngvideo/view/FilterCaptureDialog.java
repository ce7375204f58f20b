/*
 * A full-screen camera dialog that shows a live GL preview with a selectable filter, a
 * beauty-level slider and cartoon sticker overlays, then turns a capture into an edited photo.
 * Taps go through onClick, and filter switches go through the filter view's listener, which also
 * drives the beauty slider and the cartoon panel. A capture is decoded, downscaled, filtered and
 * mirrored on a worker thread, then handed to the UI thread for ImageEditorActivity together with
 * the stickers placed in mFrEdit. WkHandler and callbackOnUiThread share one set of message codes
 * and are how the worker thread, the listeners and the editor reach the views. On resume, the
 * dialog either closes and reports the saved photo, or re-applies the current filter to the
 * preview.
 */
package com.netease.unisdk.ngvideo.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.netease.unisdk.ngvideo.NgVideoSettings;
import com.netease.unisdk.ngvideo.activity.ImageEditorActivity;
import com.netease.unisdk.ngvideo.data.FilterManager;
import com.netease.unisdk.ngvideo.data.NgPhotoManager;
import com.netease.unisdk.ngvideo.gl.camera.GLCameraView;
import com.netease.unisdk.ngvideo.gl.filter.CartoonFilter;
import com.netease.unisdk.ngvideo.gl.filter.MagicBeautyFilter;
import com.netease.unisdk.ngvideo.gl.filter.base.GPUFilter;
import com.netease.unisdk.ngvideo.helper.CameraHelper;
import com.netease.unisdk.ngvideo.helper.MagicBeautyFilterHelper;
import com.netease.unisdk.ngvideo.helper.ResIdReader;
import com.netease.unisdk.ngvideo.helper.StickerHelper;
import com.netease.unisdk.ngvideo.log.NgLog;
import com.netease.unisdk.ngvideo.task.TaskExecutor;
import com.netease.unisdk.ngvideo.view.cartoon.CartoonFilterView;
import com.netease.unisdk.ngvideo.view.filter.ExtendedFilterView;
import com.netease.unisdk.ngvideo.view.widget.StickerImageView;
import com.netease.unisdk.ngvideo.view.widget.StickerView;

import java.util.LinkedList;
import java.util.List;

public class FilterCaptureDialog extends BaseDialog implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    
    private static final String TAG = "FilterCaptureDialog";
    /**
     * Message codes shared by WkHandler, callbackOnUiThread and the handler passed to the image
     * editor; CALLBACK_MSG_RESUME is handled only in WkHandler.
     */
    private static final int CALLBACK_MSG_OPEN_CAMERA_ERROR = 5;
    private static final int MSG_REQUEST_LAYOUT = 1;
    private static final int MSG_TO_EDIT = 2;
    private static final int MSG_REQUEST_STICKER_LAYOUT = 3;
    private static final int MSG_INIT_CARTOON = 4;
    private static final int CALLBACK_MSG_RESUME = 6;
    private static final int MSG_HIDE_HINT = 7;
    private GLCameraView mCameraView;
    private ImageButton mCaptureBtn;
    private ImageView mCloseBtn;
    private ImageView mFacingBtn;
    private ImageView mFilterBtn;
    private ImageView mStickerBtn;
    private ExtendedFilterView mFilterView;
    private CartoonFilterView mCartoonView;
    private FrameLayout mFrEdit;
    private FrameLayout mFrWholeOut;
    private TextView mStickerHint;
    private ImageView mStickerHintBack;
    /**
     * Stays null until the filter view reports a switch; the capture path and onResume treat null
     * as "no filter".
     */
    private GPUFilter mSelectedFilter = null;
    /**
     * The filter active before the latest switch, read by dealWithCartoonFilter to know when the
     * cartoon panel is being left.
     */
    private GPUFilter mPreFilter = null;
    /**
     * Result of StickerHelper.init; the cartoon panel is shown for a cartoon filter only when this
     * is true.
     */
    private boolean mStickerInited = false;
    private SeekBar mSbBeautyLevel;
    
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the dialog; it is also
     * passed to the image editor so that editor can post messages back here.
     */
    private WkHandler mWkHandler = new WkHandler();
    
    /**
     * Most codes are simply forwarded to callbackOnUiThread; CALLBACK_MSG_RESUME instead re-runs
     * onResume so the dialog can react to the editor finishing.
     */
    private class WkHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQUEST_LAYOUT:
                    callbackOnUiThread(MSG_REQUEST_LAYOUT, null);
                    break;
                case CALLBACK_MSG_RESUME:
                    onResume();
                    break;
                case MSG_REQUEST_STICKER_LAYOUT:
                    callbackOnUiThread(MSG_REQUEST_STICKER_LAYOUT, null);
                    break;
                case MSG_INIT_CARTOON:
                    callbackOnUiThread(MSG_INIT_CARTOON, null);
                    break;
                case MSG_HIDE_HINT:
                    callbackOnUiThread(MSG_HIDE_HINT, null);
                    break;
                default:
                    break;
            }
        }
    }
    
    FilterCaptureDialog(Activity activity, Mediator mediator) {
        super(activity, mediator);
    }
    
    public interface OnCloseCallback {
        void onClose();
    }
    
    FilterCaptureDialog(Activity activity, Mediator mediator, OnCloseCallback callback) {
        super(activity, mediator);
        setOnCloseCallback(callback);
    }
    
    private OnCloseCallback mCloseCallback;
    
    public void setOnCloseCallback(OnCloseCallback callback) {
        mCloseCallback = callback;
    }
    
    @Override
    public void onResume() {
        NgLog.i(TAG, "onResume");
        
        // Runs 200 ms later on the UI thread. If the editor reports completion, the dialog closes
        // and the latest photo path goes to the photo-done callback when one is set. Otherwise the
        // preview is redrawn as is, or the selected filter is set on it again.
        TaskExecutor.scheduleTaskOnUiThread(200, new Runnable() {
            
            @Override
            public void run() {
                //从预览界面推送回来
                if (ImageEditorActivity.isEditDone()) {
                    doClose(null);
                    if (NgPhotoManager.getOnPhotoDoneCallback() != null) {
                        NgPhotoManager.getOnPhotoDoneCallback()
                                .onPhotoDone(
                                        NgPhotoManager.getLatestPhotoFile(mActivity).getPath());
                    }
                } else {
                    if (mSelectedFilter == null) {
                        mCameraView.requestRender();
                    } else {
                        mCameraView.setFilter(mSelectedFilter);
                    }
                }
            }
        });
    }
    
    @Override
    public void onPause() {
        NgLog.i(TAG, "onPause");
    }
        
    @Override
    protected View initContentView() {
        View v = LayoutInflater.from(mActivity).inflate(ResIdReader.getLayoutId(mActivity,
                "uni_camera_filter_capture_dialog"),
                null);
        mFilterView = (ExtendedFilterView) v.findViewById(ResIdReader.getId(mActivity,
                "filter_view"));
        mCartoonView = (CartoonFilterView) v.findViewById(ResIdReader.getId(mActivity, "sticker_view"));
        mFacingBtn = (ImageView) v.findViewById(ResIdReader.getId(mActivity, "facing_btn"));
        mFacingBtn.setOnClickListener(this);
        mStickerHint = (TextView) v.findViewById(ResIdReader.getId(mActivity, "tv_sticker_edit_hint"));
        mStickerHintBack = (ImageView) v.findViewById(ResIdReader.getId(mActivity,
                "iv_sticker_edit_hint"));
        mCaptureBtn = (ImageButton) v.findViewById(ResIdReader.getId(mActivity, "capture_btn"));
        mCaptureBtn.setImageResource(ResIdReader
                .getDrawableId(mActivity, "uni_pic_capture"));
        mCaptureBtn.setOnClickListener(this);
        mCloseBtn = (ImageView) v.findViewById(ResIdReader.getId(mActivity, "close_btn"));
        mCloseBtn.setOnClickListener(this);
        mFilterBtn = (ImageView) v.findViewById(ResIdReader.getId(mActivity, "filter_btn"));
        mFilterBtn.setOnClickListener(this);
        mStickerBtn = (ImageView) v.findViewById(ResIdReader.getId(mActivity, "sticker_btn"));
        mStickerBtn.setOnClickListener(this);
        mSbBeautyLevel = (SeekBar) v.findViewById(ResIdReader.getId(mActivity, "sb_beauty_level"));
        // The slider's range is 0 to 6, and its position is the inverse of the beauty level.
        mSbBeautyLevel.setMax(6);
        mSbBeautyLevel.setOnSeekBarChangeListener(this);
        // 进度与美颜等级反向对应
        mSbBeautyLevel.setProgress(7 - MagicBeautyFilterHelper.getLevel());
        mFrEdit = (FrameLayout) v.findViewById(ResIdReader.getId(mActivity, "fr_edit_img"));
        mFrWholeOut = (FrameLayout) v.findViewById(ResIdReader.getId(mActivity, "fr_whole"));
        initGLCameraView(v);
        // With only one camera there is nothing to switch to, so the facing button is removed from
        // layout.
        if (CameraHelper.getAvailableCamerasCount() == 1){
            mFacingBtn.setVisibility(View.GONE);
        }
        initFilterView();
        
        // Each sticker edit drops any layout messages still queued and queues one of each type, so
        // a burst of edits collapses into a single relayout.
        mStickerListener = new StickerView.OnEditListener() {
            @Override
            public void onEdit() {
                mWkHandler.removeMessages(MSG_REQUEST_LAYOUT);
                mWkHandler.removeMessages(MSG_REQUEST_STICKER_LAYOUT);
                mWkHandler.sendEmptyMessage(MSG_REQUEST_LAYOUT);
                mWkHandler.sendEmptyMessage(MSG_REQUEST_STICKER_LAYOUT);
            }
        };
        
        return v;
    }
    
    private void initGLCameraView(View v) {
        mCameraView = (GLCameraView) v.findViewById(ResIdReader.getId(mActivity, "surface"));
        mCameraView.setCameraCallback(new GLCameraView.GLCameraCallback() {
            
            @Override
            public void recordFinish() {
            }
            
            @Override
            public void previewSuccess() {
                
            }
            
            @Override
            public void previewFail() {
                callbackOnUiThread(CALLBACK_MSG_OPEN_CAMERA_ERROR, null);
            }
        });
        
        // This overload registers the capture listener; the call above registered the preview
        // listener.
        mCameraView.setCameraCallback(new GLCameraView.GLCaptureCallback() {
            
            @Override
            public void captureFinish(final byte[] data) {
                NgLog.i(TAG, "captureFinish");
                NgLog.i(TAG, "main thread=" + Looper.getMainLooper().getThread().getId());
                // Decoding, filtering and mirroring happen on a new thread, and the result comes
                // back through callbackOnUiThread.
                new Thread() {
                    
                    @Override
                    public void run() {
                        NgLog.i(TAG, "current thread=" + Thread.currentThread().getId());
                        NgLog.i(TAG,
                                "dialog size=" + getDialogWidth() + "/" + getDialogHeight());
                        NgLog.i(TAG, "getCameraDisplayOrientation"
                                + CameraHelper.getCameraDisplayOrientation());
                        NgLog.i(TAG, "getScreenOrientation" + CameraHelper.getScreenOrientation());
                        Bitmap output;
                        
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        // First pass reads only the JPEG dimensions, so the sample size can be
                        // chosen before any pixels are allocated.
                        opt.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(data, 0, data.length, opt);
                        
                        Camera.Size size = CameraHelper.getPreviewSize();
                        NgLog.i(TAG, "camera size=" + size.width + "/" + size.height);
                        NgLog.i(TAG, "1.bitmap size=" + opt.outWidth + "/"
                                + opt.outHeight);
                        
                        // The sample size is the longer side divided by 1920, rounded. A 4000x3000
                        // frame gives round(2.08) = 2, about 2000x1500. A 2592x1944 frame gives
                        // round(1.35) = 1, full size. BitmapFactory treats 0 the same as 1.
                        if (opt.outWidth > opt.outHeight) {
                            opt.inSampleSize = Math.round(opt.outWidth / (float) 1920);
                        } else {
                            opt.inSampleSize = Math.round(opt.outHeight / (float) 1920);
                        }
                        opt.inJustDecodeBounds = false;
                        
                        output = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
                        NgLog.i(TAG, "2.bitmap size=" + output.getWidth() + "/"
                                + output.getHeight());
                        // The still image gets the same filter as the preview; the unfiltered
                        // bitmap is recycled only after the filtered copy exists.
                        if (mSelectedFilter != null) {
                            Bitmap temp = FilterManager.getBitmapForFilter(output, mSelectedFilter);
                            output.recycle();
                            output = temp;
                        }
                        
                        //镜像处理
                        if (CameraHelper.sFacingFront && CameraHelper.getAvailableCamerasCount() > 1) {
                            Matrix matrix = new Matrix();
                            
                            int orientation = CameraHelper.getCameraDisplayOrientation();
                            if (180 == orientation) {
                                matrix.postScale(1F, -1F);
                            } else {
                                matrix.postScale(-1F, 1F);
                            }
                            
                            Bitmap temp = Bitmap.createBitmap(output, 0, 0, output.getWidth(),
                                    output.getHeight(), matrix, true);
                            output.recycle();
                            output = temp;
                        }
                        
                        // Ownership of the bitmap passes to the UI-thread handler, which recycles
                        // it after editImage.
                        callbackOnUiThread(MSG_TO_EDIT, output);
                    }
                    
                }.start();
                
            }
        });
    }
    
    @Override
    protected int getDialogWidth() {
        // The dialog always fills the screen in both dimensions.
        return mScreenWidth;
    }
    
    @Override
    protected int getDialogHeight() {
        return mScreenHeight;
    }
    
    private CartoonFilterView.OnCartoonSelectedListener cartoonSelectListener;
    
    private void initFilterView() {
        // Picking a cartoon hides the panel and simulates a filter-button tap. It then clears all
        // overlays before placing the new unit's icons, so only one cartoon set is shown at a
        // time.
        cartoonSelectListener = new CartoonFilterView.OnCartoonSelectedListener() {
            
            @Override
            public void onCartonSelected(int position, StickerHelper.StickerUnit unit) {
                mCartoonView.setVisibility(View.GONE);
                mFilterBtn.performClick();
                showStickerView(null);
                showStickerView(unit);
            }
        };
        
        // The result of FilterManager.init decides whether the filter button is visible; on
        // success the button still depends on NgVideoSettings.videoFilterOn, and the filter view
        // is prepared.
        FilterManager.init(mActivity, new FilterManager.InitListener() {
            
            @Override
            public void inited(boolean result) {
                if (result) {
                    mFilterBtn.setVisibility(NgVideoSettings.videoFilterOn ? View.VISIBLE : View.GONE);
                    showFilterView();
                } else {
                    mFilterBtn.setVisibility(View.GONE);
                }
                
            }
        });
    }
    
    /**
     * Hands the captured bitmap to the editor with the current filter position, the sticker views
     * and the first ImageView child of mFrEdit as background; WkHandler receives the editor's
     * messages.
     */
    private void editImage(Bitmap bitmap) {
        List<StickerImageView> stickers = getStickers();
        ImageView background = getBackground();
        ImageEditorActivity.editImage(mActivity, bitmap, mFilterView.getPosition(), stickers,
                background, mWkHandler);
    }
    
    private void showFilterView() {
        
        // Only the first call does setup: it initializes the filter view, the beauty helper and
        // the sticker helper. Later calls just show the filter strip.
        if (mFilterView.isInited()) {
            mFilterView.setVisibility(View.VISIBLE);
        } else {
            mFilterView.init(new ExtendedFilterView.OnFilterSwitchListener() {
                
                @Override
                public void onFilterSwitch(GPUFilter selectedFilter) {
                    // mPreFilter must be saved before mSelectedFilter is overwritten, because
                    // dealWithCartoonFilter compares the two. dealWithMagicBeautyFilter may
                    // replace the filter just set on the preview.
                    mPreFilter = mSelectedFilter;
                    mSelectedFilter = selectedFilter;
                    mCameraView.setFilter(selectedFilter);
                    dealWithMagicBeautyFilter(selectedFilter);
                    dealWithCartoonFilter(selectedFilter);
                }
            });
            
            MagicBeautyFilterHelper.init(mActivity);
            StickerHelper.init(mActivity, new StickerHelper.InitListener() {
                
                @Override
                public void onInit(boolean result) {
                    mStickerInited = result;
                    // MSG_INIT_CARTOON is posted whether or not stickers loaded; the cartoon view
                    // is initialized once on the UI thread either way.
                    mWkHandler.sendEmptyMessage(MSG_INIT_CARTOON);
                }
            });
            
            // Goes through onClick, so the fast-double-click guard and the visibility toggle both
            // apply.
            mFilterBtn.performClick();
        }
    }
    
    private void showStickerView(StickerHelper.StickerUnit unit) {
        if (unit != null) {
            // Background icons go through placeBackground; the others are positioned by their x/y
            // ratios and scale. Both calls pass 270.
            for (StickerHelper.IconUnit icon : unit.icons) {
                if (icon.background) {
                    StickerHelper.placeBackground(mActivity, mFrEdit, icon.filePath,
                            270);
                } else {
                    StickerHelper.place(mActivity, mFrEdit, icon.filePath, mStickerListener,
                            icon.xRatio, icon.yRatio, icon.scale, 270, true);
                }
            }
            mFrWholeOut.requestLayout();
            mWkHandler.sendEmptyMessage(MSG_REQUEST_STICKER_LAYOUT);
            mStickerHint.setVisibility(View.VISIBLE);
            mStickerHintBack.setVisibility(View.VISIBLE);
            // Any pending hide is removed first, so each new cartoon restarts the 3-second hint
            // timer.
            mWkHandler.removeMessages(MSG_HIDE_HINT);
            mWkHandler.sendEmptyMessageDelayed(MSG_HIDE_HINT, 3000);
        } else {
            // A null unit removes every overlay in mFrEdit and hides the hint; this is how
            // stickers are cleared.
            mFrEdit.removeAllViews();
            mStickerHint.setVisibility(View.GONE);
            mStickerHintBack.setVisibility(View.GONE);
        }
        
    }
    
    private void doCapture() {
        mCameraView.startCapture();
    }
    
    /**
     * Central UI-thread dispatcher: callers on any thread pass a message code, and every view
     * change runs inside this Runnable.
     */
    private void callbackOnUiThread(final int msgType, final Object object) {
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                switch (msgType) {
                    case MSG_REQUEST_LAYOUT:
                        mFrWholeOut.requestLayout();
                        break;
                    // Has no UI action here; the relayout for sticker edits comes from the
                    // MSG_REQUEST_LAYOUT case.
                    case MSG_REQUEST_STICKER_LAYOUT:
                        break;
                    case MSG_HIDE_HINT:
                        mStickerHint.setVisibility(View.GONE);
                        mStickerHintBack.setVisibility(View.GONE);
                        break;
                    case MSG_TO_EDIT:
                        if (object instanceof Bitmap) {
                            Bitmap bitmap = (Bitmap) object;
                            editImage(bitmap);
                            // The editor call comes first; the bitmap is then recycled unless it
                            // was already recycled.
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        }
                    case MSG_INIT_CARTOON:
                        // The isInited check makes repeated MSG_INIT_CARTOON messages harmless;
                        // the panel starts hidden until a cartoon filter is chosen.
                        if (!mCartoonView.isInited()) {
                            mCartoonView.init(cartoonSelectListener);
                            mCartoonView.setVisibility(View.GONE);
                        }     
                        break;
                    case CALLBACK_MSG_OPEN_CAMERA_ERROR:
                        NgLog.e(TAG, "camera error !");
                        // The camera is released before the dialog is closed with the error text
                        // passed to the mediator.
                        CameraHelper.release(mActivity);
                        doClose("permission denialed");
                    default:
                        break;
                }
            }
        });
    }
    
    private void dealWithMagicBeautyFilter(GPUFilter filter) {
        // For the beauty filter, the preview uses the helper's level-specific filter instead of
        // the one from the filter strip, and the slider is shown.
        if (filter instanceof MagicBeautyFilter) {
            mSbBeautyLevel.setVisibility(View.VISIBLE);
            mCameraView.setFilter(MagicBeautyFilterHelper.getSelectedFilter());
        } else {
            // INVISIBLE rather than GONE keeps the slider's space in the layout, so other controls
            // do not shift.
            mSbBeautyLevel.setVisibility(View.INVISIBLE);
        }
    }
    
    private void dealWithCartoonFilter(GPUFilter selectedFilter) {
        boolean isCartoon = selectedFilter instanceof CartoonFilter;
        if (isCartoon) {
            // A cartoon filter opens the cartoon panel only if sticker data loaded successfully.
            if (mStickerInited) {
                mCartoonView.setVisibility(View.VISIBLE);
            }
        } else {
            // The panel is hidden only when the previous filter was a cartoon, which is the case
            // where it may be showing.
            if (mPreFilter != null && mPreFilter instanceof CartoonFilter) {
                mCartoonView.setVisibility(View.GONE);
            }
        }
        // Any non-cartoon filter also clears all sticker overlays and hides the hint.
        if (!isCartoon) {
            showStickerView(null);
        }
    }
    
    private void changeCameraFacing() {
        mCameraView.changeCamera();
    }
    
    @Override
    public void destroy() {
        super.destroy();
    }
    
    @Override
    public void onClick(final View view) {
        // Taps that the double-click guard rejects are only logged and ignored.
        if (isFastDoubleClick()) {
            NgLog.i(TAG, "FastDoubleClick!");
            return;
        }
        if (view == mFacingBtn) {
            changeCameraFacing();
        } else if (view == mCaptureBtn) {
            doCapture();
        } else if (view == mCloseBtn) {
            doClose(null);
        } else if (view == mFilterBtn) {
            // The filter button toggles the filter strip: it hides it when visible, otherwise
            // shows it (initializing on first use).
            if (mFilterView.getVisibility() == View.VISIBLE) {
                mFilterView.setVisibility(View.GONE);
            } else {
                showFilterView();
            }
        }
        
    }
    
    private StickerView.OnEditListener mStickerListener;
    
    private List<StickerImageView> getStickers() {
        NgLog.i(TAG, "mFrEdit: " + mFrEdit.getWidth() + "/" + mFrEdit.getHeight());
        NgLog.i(TAG, "childCnt: " + mFrEdit.getChildCount());
        List<StickerImageView> result = new LinkedList<StickerImageView>();
        // Collects only StickerImageView children, in child order, so the editor receives them in
        // their drawing order.
        for (int i = 0; i != mFrEdit.getChildCount(); i++) {
            View child = mFrEdit.getChildAt(i);
            if (child instanceof StickerImageView) {
                StickerImageView sv = (StickerImageView) child;
                NgLog.i(TAG, "rotation: " + sv.getRotation());
                NgLog.i(TAG, "getX: " + sv.getX());
                NgLog.i(TAG, "getY: " + sv.getY());
                NgLog.i(TAG, "width: " + sv.getLayoutParams().width);
                NgLog.i(TAG, "height: " + sv.getLayoutParams().height);
                NgLog.i(TAG, "bitmap: " + sv.getImageBitmap());
                result.add(sv);
            }
        }
        return result;
    }
    
    private ImageView getBackground() {
        // Returns the first ImageView child of mFrEdit, or null when it has no children or none is
        // an ImageView.
        for (int i = 0; i != mFrEdit.getChildCount(); i++) {
            View child = mFrEdit.getChildAt(i);
            if (child instanceof ImageView) {
                return (ImageView) child;
            }
        }
        return null;
    }
    
    private void doClose(String erroMsg) {
        // A null or empty message is passed to the mediator as "" so it gets a non-null string.
        if (TextUtils.isEmpty(erroMsg)) {
            mMediator.closeRecordDialog("");
        } else {
            mMediator.closeRecordDialog(erroMsg);
        }
        // The optional close callback runs after the mediator has been told to close.
        if (mCloseCallback != null) {
            mCloseCallback.onClose();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        NgLog.i(TAG, "beauty progress:" + progress + "/ fromUser:" + fromUser);
        // The slider changes nothing unless the beauty filter is selected. Then level = 7 -
        // progress, so progress 0 gives level 7 and progress 6 gives level 1, and the preview gets
        // the filter for that level.
        if (mSelectedFilter != null && mSelectedFilter instanceof MagicBeautyFilter) {//滤镜选中且为美颜滤镜
            int level = 7 - progress;
            NgLog.i(TAG, "beauty level:" + level);
            MagicBeautyFilterHelper.setLevel(level);
            mCameraView.setFilter(MagicBeautyFilterHelper.getSelectedFilter());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        
        
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        
        
    }
}
