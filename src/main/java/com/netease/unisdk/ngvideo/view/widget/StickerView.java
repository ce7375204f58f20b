package com.netease.unisdk.ngvideo.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A sticker the person moves with one finger and sizes (and, when allowed, turns) with the handle
 * at its lower right corner. Its size is its base size times its scale; its position is its x/y
 * in the parent, kept inside the parent's size when that is known. Every change is reported to
 * the OnEditListener.
 */
public abstract class StickerView extends FrameLayout {

    private static final int HANDLE_SIZE = 48;
    private static final float MIN_SCALE = 0.2f;

    private int mBaseWidth;
    private int mBaseHeight;
    private float mScale = 1f;
    private int mParentWidth;
    private int mParentHeight;
    private boolean mCanRotate = true;
    private View mHandle;
    private GradientDrawable mBorder;
    private OnEditListener mListener;

    private float mDownRawX;
    private float mDownRawY;
    private float mDownX;
    private float mDownY;
    private float mDownScale;
    private float mDownRotation;
    private double mDownAngle;
    private double mDownDistance;

    public interface OnEditListener {
        void onEdit();
    }

    public StickerView(Context context) {
        super(context);
        init();
    }

    public StickerView(Context context, int width, int height) {
        super(context);
        mBaseWidth = width;
        mBaseHeight = height;
        init();
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /** The view the sticker shows. */
    public abstract View getMainView();

    private void init() {
        setLayoutParams(new FrameLayout.LayoutParams(mBaseWidth, mBaseHeight));
        addView(getMainView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mBorder = new GradientDrawable();
        mBorder.setColor(Color.TRANSPARENT);
        mBorder.setStroke(2, Color.WHITE);
        setForeground(mBorder);

        GradientDrawable handle = new GradientDrawable();
        handle.setShape(GradientDrawable.OVAL);
        handle.setColor(Color.WHITE);
        mHandle = new View(getContext());
        mHandle.setBackground(handle);
        addView(mHandle, new LayoutParams(HANDLE_SIZE, HANDLE_SIZE, Gravity.END | Gravity.BOTTOM));
        mHandle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onHandleTouch(event);
            }
        });
    }

    public void setOnEditListener(OnEditListener listener) {
        mListener = listener;
    }

    public void setParentSize(int width, int height) {
        mParentWidth = width;
        mParentHeight = height;
    }

    public void setCanRotate(boolean canRotate) {
        mCanRotate = canRotate;
    }

    /**
     * Hides or shows the border and the handle (hidden in a snapshot).
     */
    public void setControlItemsHidden(boolean hidden) {
        mHandle.setVisibility(hidden ? GONE : VISIBLE);
        setForeground(hidden ? null : mBorder);
    }

    /**
     * Sizes the sticker to its base size times scale.
     */
    public void setViewScale(float scale) {
        mScale = Math.max(MIN_SCALE, scale);
        applySize(Math.round(mBaseWidth * mScale), Math.round(mBaseHeight * mScale));
    }

    /**
     * Sets the size in pixels; the scale follows.
     */
    public void setViewSize(int width, int height) {
        if (mBaseWidth > 0) {
            mScale = width / (float) mBaseWidth;
        }
        applySize(width, height);
    }

    private void applySize(int width, int height) {
        LayoutParams params = (LayoutParams) getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    public void setViewPosition(float x, float y) {
        setX(x);
        setY(y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mDownX = getX();
                mDownY = getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(mDownX + event.getRawX() - mDownRawX, mDownY + event.getRawY() - mDownRawY);
                notifyEdit();
                return true;
            default:
                return true;
        }
    }

    private void moveTo(float x, float y) {
        int width = getLayoutParams().width;
        int height = getLayoutParams().height;
        if (mParentWidth > 0) {
            x = Math.max(-width / 2f, Math.min(mParentWidth - width / 2f, x));
        }
        if (mParentHeight > 0) {
            y = Math.max(-height / 2f, Math.min(mParentHeight - height / 2f, y));
        }
        setViewPosition(x, y);
    }

    /**
     * Dragging the handle away from the sticker's centre scales it by the distance and turns it by
     * the angle swept.
     */
    private boolean onHandleTouch(MotionEvent event) {
        float centerX = getX() + getLayoutParams().width / 2f;
        float centerY = getY() + getLayoutParams().height / 2f;
        int[] parentOnScreen = new int[2];
        ((View) getParent()).getLocationOnScreen(parentOnScreen);
        double dx = event.getRawX() - parentOnScreen[0] - centerX;
        double dy = event.getRawY() - parentOnScreen[1] - centerY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownScale = mScale;
                mDownRotation = getRotation();
                mDownDistance = Math.max(1, Math.hypot(dx, dy));
                mDownAngle = Math.toDegrees(Math.atan2(dy, dx));
                return true;
            case MotionEvent.ACTION_MOVE:
                setViewScale((float) (mDownScale * Math.hypot(dx, dy) / mDownDistance));
                setViewPosition(centerX - getLayoutParams().width / 2f, centerY - getLayoutParams().height / 2f);
                if (mCanRotate) {
                    setRotation((float) (mDownRotation + Math.toDegrees(Math.atan2(dy, dx)) - mDownAngle));
                }
                notifyEdit();
                return true;
            default:
                return true;
        }
    }

    private void notifyEdit() {
        if (mListener != null) {
            mListener.onEdit();
        }
    }
}
