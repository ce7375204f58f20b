package com.netease.unisdk.ngvideo.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress clock for work of unknown length: the arc sweeps once a minute and the seconds
 * so far stand in the middle.
 */
public class CircleProgressBar extends View {

    private static final int SECONDS_PER_TURN = 60;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private volatile int mProgress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(4 * density);
        mTrackPaint.setColor(Color.DKGRAY);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(4 * density);
        mArcPaint.setColor(Color.rgb(0xff, 0xc4, 0x46));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(16 * density);
    }

    /**
     * Safe from any thread.
     */
    public void setProgressNotInUiThread(int seconds) {
        mProgress = seconds;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mTrackPaint.getStrokeWidth();
        mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(mOval, mTrackPaint);
        int progress = mProgress;
        float sweep = progress > 0 && progress % SECONDS_PER_TURN == 0
                ? 360f : 360f * (progress % SECONDS_PER_TURN) / SECONDS_PER_TURN;
        canvas.drawArc(mOval, -90, sweep, false, mArcPaint);
        canvas.drawText(progress + "s", getWidth() / 2f,
                getHeight() / 2f - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
    }
}
