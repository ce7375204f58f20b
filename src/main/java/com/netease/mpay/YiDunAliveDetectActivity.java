/*
 * Portrait activity that runs a face liveness check with AliveDetector over a camera preview,
 * guiding the user through a list of head and face actions. Detection parameters come from
 * SdkFeatureChecker config 20002; without them the activity finishes at once as cancelled.
 * Detector callbacks drive the UI: onActionCommands sets up step indicators, ACTION_PASSED tips
 * advance the step count, errors and timeouts open a retry/return dialog, and onPassed finishes
 * with a token or cancels. onStart resets and restarts detection, onStop stops it, and onDestroy
 * releases the detector only when finishing. Callers read the outcome with
 * ActivityResult.fromIntent, where result_code 0 plus a token marks success.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.netease.mpay.widget.AlertDialogBuilder;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.nis.alivedetected.ActionType;
import com.netease.nis.alivedetected.AliveDetector;
import com.netease.nis.alivedetected.DetectedListener;
import com.netease.nis.alivedetected.NISCameraPreview;

import java.util.Arrays;

public class YiDunAliveDetectActivity extends FragmentActivity {

    private TextView countdownView;
    private TextView stepTipView;

    private TextView[] stepViews;
    private TextView errorTipView;
    private NISCameraPreview cameraPreview;

    private CountDownTimer countDownTimer;
    private AlertDialogBuilder dialog;
    private AliveDetector detector;
    private ActionType[] actionTypes;

    /**
     * Number of actions completed so far, also the index of the current action in actionTypes;
     * resetState sets it back to 0.
     */
    private int passedStepCount = 0;
    private ImageView stepGifView;

    private String detectParams = "";
    /**
     * Action reached by the most recent advance; a step advances only on an ACTION_PASSED tip
     * while this is not ACTION_PASSED.
     */
    private ActionType currentAction = ActionType.ACTION_STRAIGHT_AHEAD;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the normal back handling, this also sets the cancel result with code -1.
        cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        String config = SdkFeatureChecker.getConfigString(this, 20002);
        // On this early exit the detector stays null, which the null checks in restart,
        // stopDetection and onDestroy allow for.
        if (TextUtils.isEmpty(config)) {
            cancel();
            return;
        } else {
            detectParams = config;
        }
        setContentView(R.layout.netease_mpay__login_yidun_alive_detect);
        initViews();
        dialog = new AlertDialogBuilder(this);
        detector = AliveDetector.getInstance();
        detector.setDebugMode(false);
        // The detector is initialised with the preview and params before the listener is attached
        // and detection starts.
        detector.init(this, cameraPreview, detectParams);
        detector.setDetectedListener(new DetectedListener() {
            @Override
            public void onStateTipChanged(ActionType actionType, String tip) {
                Logger2.debug("AliveDetect: onStateTipChanged: " + actionType + " " + tip + " " + passedStepCount);
                // Tips that arrive before onActionCommands are ignored because the action list is
                // still null.
                if (actionTypes == null) {
                    return;
                }
                //需要转入下一步
                if (actionType == ActionType.ACTION_PASSED && actionType != currentAction) {
                    passedStepCount++;
                    if (passedStepCount < actionTypes.length) {
                        updateStepViews();
                        currentAction = actionTypes[passedStepCount];
                    }
                }
                // Error tips go to the error view; the five action types update the step tip and
                // hide the error; other types, ACTION_PASSED among them, change no text.
                switch (actionType) {
                    case ACTION_ERROR:
                        showTip(tip, true);
                        break;
                    case ACTION_STRAIGHT_AHEAD:
                    case ACTION_OPEN_MOUTH:
                    case ACTION_TURN_HEAD_TO_LEFT:
                    case ACTION_TURN_HEAD_TO_RIGHT:
                    case ACTION_BLINK_EYES:
                        showActionTip(tip);
                        break;
                }
            }

            @Override
            public void onActionCommands(ActionType[] types) {
                Logger2.debug("AliveDetect: onActionCommands: " + Arrays.toString(types));
                // Gets one step indicator per action after the first, because setActionTypes
                // passes length - 1.
                setActionTypes(types);
            }

            @Override
            public void onCheck() {
                Logger2.debug("AliveDetect: onCheck");
            }

            @Override
            public void onError(int code, String msg, String subMsg) {
                Logger2.debug("AliveDetect: onError: " + code + " " + msg + " " + subMsg);
                // Stops detection and offers retry or return; return finishes with this detector
                // code.
                showErrorDialog(code, msg);
            }

            @Override
            public void onOverTime() {
                Logger2.debug("AliveDetect: onOverTime");
                final String msg = getString(R.string.netease_mpay__yidun_alive_detect_timeout);
                // Timeout is reported with code -1, which finishWithCode passes through unchanged.
                showErrorDialog(-1, msg);
            }

            @Override
            public void onPassed(boolean success, String token) {
                Logger2.debug("AliveDetect: onPassed: " + success + " " + token);
                // Success needs both the flag and a non-empty token; otherwise the result is a
                // cancel with code -1.
                if (success && !TextUtils.isEmpty(token)) {
                    finishWithToken(token);
                } else {
                    cancel();
                }
            }

            @Override
            public void onReady(boolean status) {
                Logger2.debug("AliveDetect: onReady: " + status);
                if (!status) {
                    cancel();
                } else {
                    // The 30-second countdown matches the detector timeout set below. onTick
                    // truncates, so a tick at 29,600 ms shows "29s". A new timer is made on each
                    // ready; restart cancels the previous one.
                    showCountdown(30);
                    countDownTimer = new CountDownTimer(30 * 1000, 1000) {
                        @Override
                        public void onTick(long l) {
                            showCountdown((int) (l / 1000));
                        }

                        @Override
                        public void onFinish() {
                            showCountdown(0);
                        }
                    };
                    countDownTimer.start();
                }
            }
        });
        detector.setSensitivity(1);
        // Timeout is in milliseconds: 30,000 ms matches the 30-second on-screen countdown.
        detector.setTimeOut(30 * 1000L);
        detector.startDetect();
    }

    @Override
    public void onDestroy() {
        // A destroy that is not finishing keeps the detector; by then onStop has already stopped
        // detection.
        if (isFinishing()) {
            Logger2.debug("AliveDetect: onDestroy finishing");
            if (detector != null) {
                detector.stopDetect();
                detector.destroy();
                detector = null;
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Also runs on the first start, right after onCreate's startDetect, so progress is reset
        // and detection is started again.
        restart();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopDetection();
    }

    private void showCountdown(int second) {
        if (countdownView == null) {
            return;
        }
        // For example 30 is shown as "30s".
        countdownView.setText(second + "s");
        countdownView.setVisibility(View.VISIBLE);
    }

    private void cancel() {
        // -1 is the cancel code read back by ActivityResult.
        finishWithCode(-1);
    }

    private void restart() {
        // Only cancels the old timer; the next onReady callback creates and starts a new one.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (detector != null) {
            resetState();
            detector.startDetect();
        }
    }

    private void stopDetection() {
        if (detector != null) {
            detector.stopDetect();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void updateStepViews() {
        if (stepViews == null) {
            return;
        }
        for (int currentStepIndex = 0; currentStepIndex < stepViews.length; ++currentStepIndex) {
            // Indicators with an index below the passed count are enabled: with a count of 2,
            // steps 0 and 1 are enabled and the rest disabled.
            stepViews[currentStepIndex].setEnabled(currentStepIndex < passedStepCount);
            stepViews[currentStepIndex].setVisibility(View.VISIBLE);
        }
        if (stepGifView == null) {
            return;
        }
        // Indexed by the updated count; the caller runs this only while the count is below
        // actionTypes.length. STRAIGHT_AHEAD and other types leave gifRes at -1, so the current
        // image is kept.
        ActionType action = actionTypes[passedStepCount];
        int gifRes = -1;
        switch (action) {
            case ACTION_STRAIGHT_AHEAD:
                break;
            case ACTION_OPEN_MOUTH:
                gifRes = R.drawable.netease_mpay__ic_open_mouth;
                break;
            case ACTION_TURN_HEAD_TO_LEFT:
                gifRes = R.drawable.netease_mpay__ic_turn_left;
                break;
            case ACTION_TURN_HEAD_TO_RIGHT:
                gifRes = R.drawable.netease_mpay__ic_turn_right;
                break;
            case ACTION_BLINK_EYES:
                gifRes = R.drawable.netease_mpay__ic_open_eyes;
                break;
            default:
                break;
        }
        if (gifRes >= 0) {
            Glide.with(this).asGif().load(gifRes).into(stepGifView);
        }
    }

    private void initViews() {
        initActionBar();
        cameraPreview = (NISCameraPreview) findViewById(R.id.netease_mpay__surface_view);
        if (cameraPreview.getHolder() != null) {
            // Translucent format so the preview surface can blend with the layout drawn over it.
            cameraPreview.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        errorTipView = (TextView) findViewById(R.id.netease_mpay__tv_error_tip);
        countdownView = (TextView) findViewById(R.id.netease_mpay__tv_countdown);
        stepTipView = (TextView) findViewById(R.id.netease_mpay__tv_step_tip);
        stepGifView = (ImageView) findViewById(R.id.netease_mpay__iv_step_gif_action);
    }

    private void resetState() {
        // Clearing the list makes tips be ignored until onActionCommands supplies a list again.
        actionTypes = null;
        passedStepCount = 0;
        currentAction = ActionType.ACTION_STRAIGHT_AHEAD;
        // An empty action tip also hides the error view, and the empty error text then makes it
        // visible again with no text.
        showActionTip("");
        showTip("", true);
        if (stepGifView != null) {
            Glide.with(this)
                    .load(R.drawable.netease_mpay__img_src_icon_alive_front)
                    .into(stepGifView);
        }
    }

    private void initActionBar() {
        TextView title = (TextView) findViewById(R.id.netease_mpay__action_title);
        title.setText(R.string.netease_mpay__yidun_alive_detect_title);
        View actionBack = findViewById(R.id.netease_mpay__action_back);
        actionBack.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                cancel();
            }
        });
    }

    private void showActionTip(String tip) {
        showTip(tip, false);
    }

    private void setActionTypes(ActionType[] types) {
        // A null or empty list is ignored and any earlier list stays in place.
        if (types == null || types.length <= 0) {
            return;
        }
        actionTypes = types;
        // Three actions give two step indicators.
        initActionStepViews(types.length - 1);
    }

    private void finishWithCode(int code) {
        final Intent intent = new Intent();
        // A code of 0 becomes -1, so a cancelled result never carries the success code 0.
        intent.putExtra("result_code", code == 0 ? -1 : code);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    private void initActionStepViews(int stepSize) {
        Logger2.debug("AliveDetect: initActionStepSize: " + stepSize);
        // Old indicators are disabled and hidden before the array is replaced.
        if (stepViews != null) {
            for (TextView stepView : stepViews) {
                stepView.setEnabled(false);
                stepView.setVisibility(View.GONE);
            }
        }
        // Sizes 1 to 4 fill indexes 0 through stepSize - 1 through the fall-through below; size 0
        // gives an empty array.
        stepViews = new TextView[stepSize];
        // Deliberate fall-through: each size also sets up all lower steps
        switch (stepSize) {
            case 4:
                initStepView(3, R.id.netease_mpay__tv_step_4, "4");
            case 3:
                initStepView(2, R.id.netease_mpay__tv_step_3, "3");
            case 2:
                initStepView(1, R.id.netease_mpay__tv_step_2, "2");
            case 1:
                initStepView(0, R.id.netease_mpay__tv_step_1, "1");
            default:
                break;
        }
    }

    private void initStepView(int currentStepIndex, int resourceId, String stepNumText) {
        Logger2.debug("AliveDetect: " + currentStepIndex + " " + resourceId + " " + stepNumText);
        // View ids step_1 to step_4 map to indexes 0 to 3, each labelled with its step number.
        stepViews[currentStepIndex] = (TextView) findViewById(resourceId);
        stepViews[currentStepIndex].setText(stepNumText);
        stepViews[currentStepIndex].setVisibility(View.VISIBLE);
    }

    private void showTip(String msg, boolean isError) {
        // An error leaves the step tip unchanged; a non-error tip clears and hides the error view.
        if (isError) {
            errorTipView.setText(msg);
            errorTipView.setVisibility(View.VISIBLE);
        } else {
            stepTipView.setText(msg);
            errorTipView.setText("");
            errorTipView.setVisibility(View.GONE);
        }
    }

    private void finishWithToken(String token) {
        final Intent intent = new Intent();
        // Success is the only path with result code 0, a token and RESULT_OK.
        intent.putExtra("result_code", 0);
        intent.putExtra("result_token", token);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void showErrorDialog(final int code, String msg) {
        stopDetection();
        // Retry resets progress and calls startDetect again; return finishes with the given code.
        dialog.show(msg, getString(R.string.netease_mpay__retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                restart();
            }
        }, getString(R.string.netease_mpay__return), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishWithCode(code);
            }
        }, false);
    }

    public static final class ActivityResult {
        /**
         * These defaults are kept when the intent is null, so a missing result reads as code -1
         * with no token.
         */
        int resultCode = -1;
        String resultToken = null;

        public static ActivityResult fromIntent(Intent data) {
            final ActivityResult result = new ActivityResult();
            if (data == null) {
                return result;
            }
            // A missing extra also yields -1, and a missing token yields null.
            result.resultCode = data.getIntExtra("result_code", -1);
            result.resultToken = data.getStringExtra("result_token");
            return result;
        }
    }
}
