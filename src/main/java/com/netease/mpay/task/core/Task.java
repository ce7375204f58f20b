package com.netease.mpay.task.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.mpay.server.ApiException;
import com.netease.mpay.widget.TaskRunner;

import java.util.concurrent.Executors;

/**
 * One piece of work for the account server. execute(TaskContext) runs off the UI thread; what it
 * returns, or the ApiException it throws, reaches the callback on the UI thread through onResult.
 */
public abstract class Task {
    private static TaskRunner runner;

    protected final Activity activity;
    protected final String appId;
    protected final String channel;
    protected final TaskCallback callback;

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

    public void execute(TaskRunner taskRunner, final TaskCallback taskCallback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        taskRunner.submitForActivity(activity, new Runnable() {
            @Override
            public void run() {
                final TaskResult result = Task.this.run();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(result, taskCallback);
                    }
                });
            }
        });
    }

    /**
     * Runs the task on the calling thread.
     */
    public TaskResult run() {
        try {
            return TaskResult.success(execute(new TaskContext(activity, appId)));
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
