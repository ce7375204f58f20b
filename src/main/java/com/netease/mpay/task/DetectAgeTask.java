/*
 * Runs age detection through the realname API held by ActivityTracker and maps every outcome to a
 * RealnameDetectAgeCallback result or error code. startVerify fails at once with code 3 when no
 * API is registered; otherwise it calls detectAge, whose callback translates the AgeResult codes.
 * onFailure maps task errors to code 1 or 4, and shouldRetry always returns false.
 */
package com.netease.mpay.task;

import com.netease.mpay.RealnameDetectAgeCallback;
import com.netease.mpay.ActivityTracker;
import com.netease.mpay.realname.AgeResult;
import com.netease.mpay.realname.RealnameCallback;
import com.netease.mpay.realname.VerifyResult;
import com.netease.mpay.task.core.TaskCallback;

public class DetectAgeTask extends BaseRealnameTask {

    public DetectAgeTask(String tag, String title, Integer reqCode, RealnameDetectAgeCallback callback) {
        super(tag, title, reqCode);
        this.callback = callback;
    }

    RealnameDetectAgeCallback callback;

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void startVerify(String msg) {
        // Each use of the callback is null-checked, so a task built without a callback does
        // nothing.
        if (ActivityTracker.getInstance().getRealnameApi() == null) {
            if (null != callback) {
                callback.onError(3, "");
            }
            return;
        }

        ActivityTracker.getInstance().getRealnameApi().detectAge(activity, msg, new RealnameCallback() {
            @Override
            public void onAgeApiFinish(AgeResult result) {
                if (null == callback) {
                    return;
                }
                // A null result and any unrecognised code both become error 3. Cancel, network,
                // server and unsupported-device results map to 4, 2, 5 and 6, each carrying the
                // result's own error message.
                if (null == result) {
                    callback.onError(3, "");
                } else if (AgeResult.RESULT_SUCCESS == result.code) {
                    callback.onResult(result.info);
                } else if (AgeResult.RESULT_CANCEL == result.code) {
                    callback.onError(4, result.errorMsg);
                } else if (AgeResult.RESULT_NETWORK_ERROR == result.code) {
                    callback.onError(2, result.errorMsg);
                } else if (AgeResult.RESULT_SERVER_ERROR == result.code) {
                    callback.onError(5, result.errorMsg);
                } else if (AgeResult.RESULT_DEVICE_NOT_SUPPORT == result.code) {
                    callback.onError(6, result.errorMsg);
                } else {
                    callback.onError(3, result.errorMsg);
                }
            }

            @Override
            public void onVerifyApiFinish(VerifyResult result) {
                if (null != callback) {
                    callback.onError(4, "");
                }
            }
        });
    }

    @Override
    public void onFailure(TaskCallback.TaskError error, String message) {
        if (null != callback) {
            // A retryable error becomes code 1; a null or non-retryable error becomes code 4.
            callback.onError(((null != error) && error.isRetryable()) ?
                    1 :
                    4, message);
        }
    }

    @Override
    public boolean shouldRetry(TaskCallback.TaskError error, String message) {
        return false;
    }
}
