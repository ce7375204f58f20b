package com.netease.mpay.task.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.ErrorCodes;
import com.netease.mpay.widget.TaskRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    private Activity activity;
    private TaskRunner runner;
    private Object success;
    private TaskCallback.TaskError error;

    /** Fails with a network error the given number of times, then answers "ok". */
    private static class FlakyTask extends Task {
        int failures;
        int runs;

        FlakyTask(Activity activity, int failures) {
            super(activity, "g1", "netease", null);
            this.failures = failures;
        }

        @Override
        public Object execute(TaskContext context) throws ApiException {
            runs++;
            if (runs <= failures) {
                throw new ApiException(ErrorCodes.NETWORK, "network down");
            }
            return "ok";
        }
    }

    private final TaskCallback<Object> callback = new TaskCallback<Object>() {
        @Override
        public void onSuccess(Object result) {
            success = result;
        }

        @Override
        public void onError(TaskError taskError, String message) {
            error = taskError;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        runner = new TaskRunner(new AbstractExecutorService() {
            public void execute(Runnable command) {
                command.run();
            }

            public void shutdown() {
            }

            public List<Runnable> shutdownNow() {
                return Collections.emptyList();
            }

            public boolean isShutdown() {
                return false;
            }

            public boolean isTerminated() {
                return false;
            }

            public boolean awaitTermination(long timeout, TimeUnit unit) {
                return true;
            }
        });
    }

    private void run(Task task) {
        task.execute(runner, callback);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkFailureIsToastedAndReported() {
        FlakyTask task = new FlakyTask(activity, 1);
        run(task);
        assertEquals(TaskCallback.TaskError.ERR_RETRY, error);
        assertEquals("network down", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoRetryTriesAgainUntilSuccess() {
        FlakyTask task = new FlakyTask(activity, 2);
        task.enableAutoRetry();
        run(task);
        assertEquals("ok", success);
        assertEquals(3, task.runs);
    }

    @Test
    public void backgroundTaskShowsNoError() {
        FlakyTask task = new FlakyTask(activity, 1);
        task.enableBackground().enableRetry();
        run(task);
        assertEquals(TaskCallback.TaskError.ERR_RETRY, error);
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void retryPromptRunsTheTaskAgain() {
        FlakyTask task = new FlakyTask(activity, 1);
        task.enableRetry();
        run(task);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNull(error);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ok", success);
        assertEquals(2, task.runs);
    }
}
