package com.netease.mpay.task.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.mpay.R;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.widget.TaskRunner;

import java.util.concurrent.Executors;

/**
 * One piece of work for the account server. execute(TaskContext) runs off the UI thread; what it
 * returns, or the ApiException it throws, reaches the callback on the UI thread through onResult.
 * A failure is toasted unless the task runs in the background or without error toast; with retry
 * the player is asked to try a network failure again, with auto retry it is tried again at once.
 */
public abstract class Task {
    private static final int AUTO_RETRIES = 2;
    private static TaskRunner runner;

    protected final Activity activity;
    protected final String appId;
    protected final String channel;
    protected final TaskCallback callback;

    private boolean sessionRequired;
    private boolean sessionSkipped;
    private boolean progress;
    private boolean cancelable;
    private boolean background;
    private boolean retry;
    private boolean autoRetry;
    private boolean errorToast = true;
    private TaskContext preparedContext;

    public Task(Activity activity, String appId, String channel, TaskCallback callback) {
        this.activity = activity;
        this.appId = appId;
        this.channel = channel;
        this.callback = callback;
    }

    /**
     * What a task reads besides its own fields.
     */
    public static class TaskContext {
        public final Activity activity;
        public final String appId;

        TaskContext(Activity activity, String appId) {
            this.activity = activity;
            this.appId = appId;
        }
    }

    public abstract Object execute(TaskContext context) throws ApiException;

    /** execute reads the session: the task fails before it when there is none. */
    public Task requireSession() {
        sessionRequired = true;
        sessionSkipped = false;
        return this;
    }

    /** execute never reads the session: none is loaded. */
    public Task skipSession() {
        sessionSkipped = true;
        sessionRequired = false;
        return this;
    }

    /** A progress dialog shows while the task runs. */
    public Task enableProgress() {
        progress = true;
        return this;
    }

    public Task withoutProgress() {
        progress = false;
        return this;
    }

    /** The progress dialog can be cancelled: the task's result is then dropped. */
    public Task withCancel() {
        cancelable = true;
        return this;
    }

    /** No error reaches the screen (no toast, no retry prompt) and the task outlives its activity. */
    public Task enableBackground() {
        background = true;
        return this;
    }

    /** A network failure asks the player whether to try again. */
    public Task enableRetry() {
        retry = true;
        return this;
    }

    /** A network failure is tried again at once, up to AUTO_RETRIES times. */
    public Task enableAutoRetry() {
        autoRetry = true;
        return this;
    }

    public Task withoutErrorToast() {
        errorToast = false;
        return this;
    }

    /** Builds the task's context now; execute() then runs with it. */
    public Task prepare() {
        preparedContext = createContext();
        return this;
    }

    private TaskContext createContext() {
        return new TaskContext(activity, appId);
    }

    /**
     * Starts the task on the shared runner, from the UI thread.
     */
    public void execute() {
        synchronized (Task.class) {
            if (runner == null) {
                runner = new TaskRunner(Executors.newCachedThreadPool());
            }
        }
        execute(runner, callback);
    }

    public void execute(final TaskRunner taskRunner, final TaskCallback taskCallback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        Runnable work = new Runnable() {
            @Override
            public void run() {
                TaskResult result = Task.this.run();
                for (int i = 0; autoRetry && i < AUTO_RETRIES && isRetryable(result); i++) {
                    result = Task.this.run();
                }
                final TaskResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(finalResult, taskRunner, taskCallback);
                    }
                });
            }
        };
        if (background) {
            taskRunner.submit(work);
        } else {
            taskRunner.submitForActivity(activity, work);
        }
    }

    private static boolean isRetryable(TaskResult result) {
        return !result.success && result.error != null && result.error.isRetryable();
    }

    private void deliver(final TaskResult result, final TaskRunner taskRunner, final TaskCallback taskCallback) {
        if (!result.success && !background && activity != null && !activity.isFinishing()) {
            if (retry && isRetryable(result)) {
                new AlertDialog.Builder(activity)
                        .setMessage(result.message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.netease_mpay__retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                execute(taskRunner, taskCallback);
                            }
                        })
                        .setNegativeButton(R.string.netease_mpay__cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onResult(result, taskCallback);
                            }
                        })
                        .show();
                return;
            }
            if (errorToast && !TextUtils.isEmpty(result.message)) {
                Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();
            }
        }
        onResult(result, taskCallback);
    }

    /**
     * Runs the task on the calling thread.
     */
    public TaskResult run() {
        TaskContext context = preparedContext != null ? preparedContext : createContext();
        try {
            return TaskResult.success(execute(context));
        } catch (ApiException e) {
            return TaskResult.failure(e);
        }
    }

    public void onResult(TaskResult result, TaskCallback taskCallback) {
        if (taskCallback == null) {
            return;
        }
        if (result.success) {
            taskCallback.onSuccess(result.data);
        } else {
            taskCallback.onError(result.error, result.message);
        }
    }
}
