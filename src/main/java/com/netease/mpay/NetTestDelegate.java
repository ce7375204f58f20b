/*
 * Drives a network self-test screen with a circular progress arc, a percent label and a row of
 * check items. onSaveInstanceState builds the views and creates a NetTestTask, and
 * onEnterBackground starts it. The task's background work runs local-time, DNS and HTTP checks,
 * publishing progress up to 0.6. onPostExecute then chains Handler-posted ProgressRunnables for
 * traceroute (to 0.8) and ping (to 1.0). Progress values that land on stage boundaries swap the
 * visible check item, and reaching 1 wires the export and check buttons and reports the result.
 * Back and the cancel button both cancel the task, stop the traceroute runner and report a failed
 * login through the intent callback when one is set.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.NetTestIntent;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.task.SaveImageTask;
import com.netease.mpay.task.core.SerialAsyncTask;
import com.netease.mpay.widget.AlertDialogBuilder;
import com.netease.mpay.widget.DeviceIdGenerator;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.BitmapUtils;
import com.netease.mpay.widget.ClipboardUtils;
import com.netease.mpay.widget.NetDiagnostics;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.TracerouteRunner;
import com.netease.mpay.widget.UiDispatcher;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.net.ServerTimeManager;

public class NetTestDelegate extends ActivityDelegate {

    /**
     * Loaded in onSaveInstanceState and played by switchCheckItem when one check item leaves and
     * the next enters.
     */
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private AlertDialogBuilder messageDialog;
    /**
     * Resolved in onSaveInstanceState; CircleProgressView picks between the two through ready when
     * painting the progress arc.
     */
    private int colorGreen;
    private int colorRed;
    /**
     * Created in onSaveInstanceState, so that hook must run before onEnterBackground,
     * interceptBack or the cancel button touch it.
     */
    private NetTestTask task;
    /**
     * Stays null until showFinishAnimation runs after the background stages, which is why
     * cancelTest checks it before stopping.
     */
    private TracerouteRunner testDialog;

    /**
     * Chooses the arc colour: colorGreen while true, colorRed otherwise.
     */
    private boolean ready = true;

    private CircleProgressView progressView;

    public NetTestDelegate(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @Override
    public void onEnterBackground() {
        super.onEnterBackground();
        // The task starts only from PENDING, so repeated background events do not try to execute
        // the same task instance a second time.
        if (task.getStatus() == AsyncTask.Status.PENDING) {
            task.executeSerially();
        }
    }

    /**
     * cancel(true) makes isCancelled true, which stops runSteps, doInBackground and any pending
     * ProgressRunnable at their next check.
     */
    private void cancelTest() {
        task.cancel(true);
        if (testDialog != null) {
            testDialog.stop();
        }
    }

    @Override
    public NetTestIntent parseIntent(Intent intent) {
        return new NetTestIntent(intent);
    }

    @Override
    public boolean interceptBack() {
        cancelTest();
        if (((NetTestIntent) intentData).callback != null) {
            SdkContext.getInstance().callbackLoginFailed(((NetTestIntent) intentData).callback);
        }
        return super.interceptBack();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        colorGreen = ViewUtils.getColor(activity.getResources(), R.color.netease_mpay__color_green);
        colorRed = ViewUtils.getColor(activity.getResources(), R.color.netease_mpay__color_red);

        activity.setContentView(R.layout.netease_mpay__net_test);

        FrameLayout progressLayout = activity.findViewById(R.id.netease_mpay__login_nettest_progress_layout);
        // The progress view fills its container; its onDraw centres the arc in whatever size this
        // yields.
        ViewGroup.LayoutParams progressParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressView = new CircleProgressView(activity);
        progressLayout.addView(progressView, progressParams);

        task = new NetTestTask();

        // Same teardown as interceptBack, but closes the activity directly instead of returning to
        // the base back handling.
        activity.findViewById(R.id.netease_mpay__login_cancel_login).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                cancelTest();
                if (((NetTestIntent) intentData).callback != null) {
                    SdkContext.getInstance().callbackLoginFailed(((NetTestIntent) intentData).callback);
                }
                activity.finish();
            }
        }.toListener());

        messageDialog = new AlertDialogBuilder(activity);
        // init runs once here; both result dialogs and every toast in this class go through this
        // builder.
        messageDialog.init();

        slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.netease_mpay__login_slip_in_from_right);
        slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.netease_mpay__login_slip_out_to_left);

    }

    /**
     * Shows the full report text under the test title; wired to the check button only once
     * progress reaches 1.
     */
    private void showResultDialog(final NetTestReport result) {
        messageDialog.showMessage(ResourceUtils.getString(activity, R.string.netease_mpay__login_nettest_title), new String[]{result.getContent()});
    }

    private void showActionOptions(final NetTestReport result) {
        // Item 0 saves the report as an image and item 1 copies it; the switch below relies on
        // this array order.
        messageDialog.showItems(new String[]{ResourceUtils.getString(activity, R.string.netease_mpay__save_photo_album), ResourceUtils.getString(activity, R.string.netease_mpay__copy_clipboard)}, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // A null report is treated like an empty one, so both options fall back to the
                // error toast.
                String shareText = (null != result) ? result.getContent() : "";

                switch (which) {
                    case 0: { // save photo album

                        if (TextUtils.isEmpty(shareText)) {
                            messageDialog.showToast(ResourceUtils.getString(activity, R.string.netease_mpay__net_test_error));
                        } else {
                            // The report text is rendered into a bitmap and handed to
                            // SaveImageTask along with the game id, user type and config from the
                            // intent; the callbacks only show toasts.
                            new SaveImageTask(activity, ((NetTestIntent) intentData).getGameId(), ((NetTestIntent) intentData).getUserType(), ((NetTestIntent) intentData).getConfig(), new SaveImageTask.Callback() {
                                @Override
                                public void onSuccess() {
                                    messageDialog.showToast(ResourceUtils.getString(activity, R.string.netease_mpay__save_photo_album_done));
                                }

                                @Override
                                public void onFailure() {
                                    messageDialog.showToast(ResourceUtils.getString(activity, R.string.netease_mpay__save_photo_album_fail));
                                }
                            }).setImage(BitmapUtils.createTextBitmap(shareText)).start();
                        }
                        break;
                    }
                    case 1: { // copy to clipboard

                        if (TextUtils.isEmpty(shareText)) {
                            messageDialog.showToast(ResourceUtils.getString(activity, R.string.netease_mpay__net_test_error));
                        } else {
                            ClipboardUtils.copyToClipboard(activity, shareText);
                            messageDialog.showToast(ResourceUtils.getString(activity, R.string.netease_mpay__copy_clipboard_done));
                        }

                        break;
                    }
                }
            }
        });
    }

    /**
     * Draws a partial ring: a fixed-colour track of 265 degrees and, over it, a coloured arc whose
     * sweep follows progress.
     */
    public class CircleProgressView extends View {

        private int centerX;
        private int centerY;
        private Paint paint;
        private float progress = 0.f;
        private int radius;
        private RectF arcBounds;
        private int strokeWidth;

        public CircleProgressView(Context context) {
            super(context);
            strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__net_test_progress_stroke_size);
            // The drawn diameter is the outer size minus one stroke width; arcBounds uses radius
            // as its full side length.
            radius = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__net_test_progress_out_size) - strokeWidth;
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        public void setProgress(float progress) {
            this.progress = progress;
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Bounds are computed lazily on the first draw with a non-zero centre, so a draw
            // before layout (width or height 0) simply retries on the next frame.
            if (0 == centerX || 0 == centerY) {
                centerX = getWidth() >> 1;
                centerY = getHeight() >> 1;
                // For a 200x200 view with radius 100, centre is (100,100) and the arc box is
                // (50,50)-(150,150).
                arcBounds = new RectF(centerX - (radius / 2), centerY - (radius / 2),
                        centerX + (radius / 2), centerY + (radius / 2));
            }

            paint.setColor(0xffdddddd);
            // Both arcs start at 95 degrees, clockwise from the positive x axis, and sweep at most
            // 265 degrees, leaving a gap of 95 degrees.
            canvas.drawArc(arcBounds, 95.f, 265.f, false, paint);
            paint.setColor(ready ? colorGreen : colorRed);
            // Progress is clamped to [0,1]; for example, 0.5 sweeps 132.5 degrees, and 1.3 sweeps
            // the full 265.
            canvas.drawArc(arcBounds, 95.f, 265.f * Math.max(0.f, Math.min(progress, 1.f)), false, paint);

            // Requesting a redraw from inside onDraw keeps the view repainting continuously, so
            // setProgress needs no invalidate of its own.
            this.invalidate();
        }
    }

    /**
     * Runs the three timed background checks, maps published progress onto the UI, then continues
     * with Handler-driven traceroute and ping stages on the thread that runs onPostExecute.
     */
    public class NetTestTask extends SerialAsyncTask<Void, Float, Boolean> {

        private NetTestReport result;
        private TextView percentText;
        private TextView exportButton;
        private TextView checkButton;

        private NetTestTask() {
        }

        @Override
        public Boolean doInBackground(Void... paramVarArgs) {
            if (isCancelled()) {
                return null;
            }

            // Slice 0 to 0.2 for the local/server time comparison; the step flag is the report's
            // localTimeChecked, which is read repeatedly while the loop runs.
            runSteps(0.2f, 0.2f, 10, new StepAction() {
                @Override
                public boolean shouldRun() {
                    return result.localTimeChecked;
                }
                @Override
                public void execute() {
                    result.setTimeResult(NetDiagnostics.getLocalTime(), ServerTimeManager.getInstance().getServerTime());
                }
            });
            if (isCancelled()) {
                return null;
            }

            runSteps(0.4f, 0.2f, 10, new StepAction() {
                @Override
                public boolean shouldRun() {
                    return result.dnsChecked;
                }
                @Override
                public void execute() {
                    result.addResult(NetDiagnostics.resolveDns());
                }
            });
            if (isCancelled()) {
                return null;
            }

            // Slice widths feed the exact float equality tests in onProgressUpdate, so altering
            // one can make the published end value miss its boundary and skip the item switch.
            runSteps(0.6f, 0.20000002f, 10, new StepAction() {
                @Override
                public boolean shouldRun() {
                    return result.httpChecked;
                }
                @Override
                public void execute() {
                    result.addResult(NetDiagnostics.checkHttp());
                }
            });

            return null;
        }

        // Runs the action in the background while moving the progress from (offset - scale) up to offset in 20 steps
        private void runSteps(final float progressOffset, final float progressScale, final int totalSeconds, final StepAction stepAction) {
            // A null action publishes nothing, so that slice's progress and its item switch never
            // happen.
            if (null == stepAction) {
                return;
            }

            final int step = 20;
            // With totalSeconds 10 this is 10 * 1000 / 20 = 500 per step when the check is still
            // pending.
            final int stepDurationMicros = totalSeconds * 1000 / step;

            // The check itself is handed to UiDispatcher; this loop only paces progress and does
            // not wait for it to finish.
            UiDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    stepAction.execute();
                }
            });

            for (int i = 1; i <= step; ++i) {
                if (this.isCancelled()) {
                    return;
                }

                // For offset 0.4 and scale 0.2: step 1 publishes 0.01 + 0.2 = 0.21 and step 20
                // publishes 0.2 + 0.2 = 0.4.
                publishProgress(i * progressScale / step + (progressOffset - progressScale));

                // Once the action's flag reports true, the remaining steps sleep 100 instead of
                // the full step duration, so the slice finishes quickly.
                UiDispatcher.sleep(stepAction.shouldRun() ? 100 : stepDurationMicros);
            }
        }

        @Override
        public void onPreExecute() {
            // Shows 1% before any background work so the arc is not empty at start.
            percentText = (TextView) activity.findViewById(R.id.netease_mpay__login_nettest_progress_percent);
            percentText.setText("1%");
            progressView.setProgress(0.01f);

            // The report must exist before doInBackground runs, since every StepAction reads its
            // flags and writes results into it.
            result = new NetTestReport(activity);
            exportButton = (TextView)activity.findViewById(R.id.netease_mpay__export_report);
            checkButton = (TextView)activity.findViewById(R.id.netease_mpay__check_report);
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Hands over to the traceroute stage, which continues progress from 0.6.
            showFinishAnimation();

        }

        @Override
        public void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);

            if (values == null || values.length == 0) {
                return;
            }

            float progress = values[0];
            percentText.setText((int) (progress * 100) + "%");
            progressView.setProgress(progress);
            // Boundaries are matched by exact float equality; each slice's final step is meant to
            // land exactly on 0.2, 0.4, 0.6, 0.8 or 1.
            if (0.2f == progress) {
                switchCheckItem(R.id.netease_mpay__login_nettest_check_localtime, R.id.netease_mpay__login_nettest_check_dns);
            } else if (0.4f == progress) {
                switchCheckItem(R.id.netease_mpay__login_nettest_check_dns, R.id.netease_mpay__login_nettest_check_http);
            } else if (0.6f == progress) {
                switchCheckItem(R.id.netease_mpay__login_nettest_check_http, R.id.netease_mpay__login_nettest_check_traceroute);
            } else if (0.8f == progress) {
                switchCheckItem(R.id.netease_mpay__login_nettest_check_traceroute, R.id.netease_mpay__login_nettest_check_ping);
            } else if (1.f == progress) {
                // Reaching 1 marks completion: the last item switch, finished status text, button
                // wiring, progress bar drawable and the analytics upload all happen only here.
                switchCheckItem(R.id.netease_mpay__login_nettest_check_ping, R.id.netease_mpay__login_nettest_check_finish);

                TextView statusText = (TextView) activity.findViewById(R.id.netease_mpay__nettest_checking_status);
                statusText.setText(R.string.netease_mpay__login_nettest_status_finish);

                // Inside this listener, result is the task's report field, since onProgressUpdate
                // has no parameter of that name.
                exportButton.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        showActionOptions(result);
                    }
                }.toListener());
                checkButton.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        showResultDialog(result);
                    }
                });

                ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.netease_mpay__login_nettest_progressbar);
                int progressBarSize = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__net_test_progress_inner_size);
                Drawable drawable = ViewUtils.getDrawable(activity.getResources(), R.drawable.netease_mpay__img_src_ic_nettest_progress_circular);
                // The drawable is sized to the inner progress dimension before becoming the bar's
                // indeterminate drawable.
                drawable.setBounds(0, 0, progressBarSize, progressBarSize);
                progressBar.setIndeterminateDrawable(drawable);

                if (result != null) {
                    // Sends the game id, a generated device id and the report text, then uploads
                    // logs.
                    AnalyticsTracker.getInstance().reportNetworkTest(
                            activity, ((NetTestIntent) intentData).getGameId(), new DeviceIdGenerator().generateDeviceId(activity), result.getContent(),
                            "5.13.0");
                    AnalyticsTracker.getInstance().uploadLog2(activity);
                }
            }
        }

        /**
         * Hides the finished item with the slide-out animation and shows the next with slide-in;
         * missing views are skipped.
         */
        private void switchCheckItem(int finishItem, int doingItem) {
            View finish = activity.findViewById(finishItem);
            if (finish != null) {
                finish.setVisibility(View.GONE);
                finish.startAnimation(slideOutAnimation);
            }
            View doning = activity.findViewById(doingItem);
            if (doning != null) {
                doning.setVisibility(View.VISIBLE);
                doning.startAnimation(slideInAnimation);
            }
        }

        private void showFinishAnimation() {
            testDialog = new TracerouteRunner();
            // Traceroute output is appended to the report as it arrives, while the progress
            // runnable below advances independently.
            testDialog.start(new TracerouteRunner.Listener() {
                @Override
                public void onResult(String content) {
                    result.appendTraceroute(content);
                }
            });
            // Traceroute slice: starts at step 1 and ends at 0.8, with 750 between steps until
            // tracerouteChecked turns true; when finished, the ping stage starts.
            new Handler().post(new ProgressRunnable(1, 0.8f, 0.19999999f, 750, new StepCallback() {
                @Override
                public boolean isFast() {
                    return result.tracerouteChecked;
                }

                @Override
                public void onFinish() {
                    startFinalAnimation();
                }
            }));
        }

        private void startFinalAnimation() {
            UiDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Ping runs through UiDispatcher; pingChecked then speeds up the final slice
                    // from 0.8 to 1.
                    result.setPingResult(NetDiagnostics.ping(activity));
                }
            });

            new Handler().post(new ProgressRunnable(1, 1f, 0.19999999f, 500, new StepCallback() {
                @Override
                public boolean isFast() {
                    return result.pingChecked;
                }

                @Override
                public void onFinish() {

                }
            }));
        }

        /**
         * Advances one of 20 progress steps, then schedules the next step as a new instance, so
         * the stage runs as a chain of Handler posts rather than a loop.
         */
        public class ProgressRunnable implements Runnable {

            private StepCallback callback;
            private int step;
            private float startValue;
            private float stepSize;
            private int delay;

            public ProgressRunnable(int step, float startValue, float stepSize, int delay, StepCallback callback) {
                this.step = step;
                this.startValue = startValue;
                this.stepSize = stepSize;
                this.delay = delay;
                this.callback = callback;
            }

            @Override
            public void run() {
                // This checks the enclosing task, so cancelTest also halts the traceroute and ping
                // chains.
                if (isCancelled()) {
                    return;
                }

                // Step 21 is the first to exceed 20, so onFinish fires one post after the slice's
                // final value is published.
                if (step > 20) {
                    callback.onFinish();
                    return;
                }

                // For start 0.8 and size 0.19999999, step 1 gives about 0.61 and step 20 gives
                // about 0.8.
                publishProgress(step * stepSize / 20.0f + (startValue - stepSize));

                // The delay is re-read each step, so the chain switches to 100 as soon as isFast
                // becomes true.
                new Handler().postDelayed(new ProgressRunnable(step + 1, startValue, stepSize, delay, callback),
                        callback.isFast() ? 100 : delay);
            }
        }
    }

    public interface StepAction {
        /**
         * Returns the step's done flag; true makes runSteps shorten the remaining sleeps.
         */
        boolean shouldRun();
        void execute();
    }

    public interface StepCallback {
        /**
         * Same speed-up role as StepAction.shouldRun, for ProgressRunnable; onFinish runs after
         * step 20.
         */
        boolean isFast();
        void onFinish();
    }
}
