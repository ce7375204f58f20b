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
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.DeviceDataModule;
import com.netease.mpay.storage.store.AccountStore;
import com.netease.mpay.storage.store.DeviceStore;
import com.netease.mpay.widget.TaskRunner;
import com.netease.mpay.widget.TextProgressDialog;

import java.util.UUID;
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
    private boolean cancelled;
    private TextProgressDialog progressDialog;
    private TaskContext preparedContext;

    public Task(Activity activity, String appId, String channel, TaskCallback callback) {
        this.activity = activity;
        this.appId = appId;
        this.channel = channel;
        this.callback = callback;
    }

    /**
     * This device's registration with the account server (its id and key), under which the
     * requests of a login are made.
     */
    public static class Session {
        public final String id;
        public final String key;
        private final AccountStorage storage;

        Session(AccountStorage storage, String id, String key) {
            this.storage = storage;
            this.id = id;
            this.key = key;
        }

        /** The store shared by the device's logins (the guest's state and picture). */
        public AccountStore getStore() {
            return storage.getGuestStore();
        }
    }

    /**
     * What a task reads besides its own fields: the game's storage, the device data and the
     * session (null when the task skips it). The account a task works for is set on it: when the
     * server answers that its login expired, that account is marked invalid.
     */
    public static class TaskContext {
        public final Activity activity;
        public final String appId;
        public final AccountStorage storage;
        private final boolean sessionSkipped;
        private Session session;
        private AccountRecord account;

        public TaskContext(Activity activity, String appId, boolean sessionSkipped) {
            this.activity = activity;
            this.appId = appId;
            this.storage = new AccountStorage(activity, appId);
            this.sessionSkipped = sessionSkipped;
        }

        public void setAccount(AccountRecord account) {
            this.account = account;
        }

        public DeviceDataModule getDeviceData() {
            return storage.getDeviceStore().load();
        }

        /**
         * The device's registration; the first call on a device without one makes and saves a new
         * id and key.
         */
        public synchronized Session getSession() {
            if (sessionSkipped) {
                return null;
            }
            if (session == null) {
                DeviceStore devices = storage.getDeviceStore();
                DeviceDataModule data = devices.load();
                if (TextUtils.isEmpty(data.deviceId) || TextUtils.isEmpty(data.deviceKey)) {
                    data.deviceId = UUID.randomUUID().toString().replace("-", "");
                    data.deviceKey = UUID.randomUUID().toString().replace("-", "");
                    devices.saveDeviceData(data);
                }
                session = new Session(storage, data.deviceId, data.deviceKey);
            }
            return session;
        }
    }

    public abstract Object execute(TaskContext context) throws ApiException;

    /** execute reads the session: it is set up before execute runs. */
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

    /** A network failure is reported at once: neither prompt nor automatic retry. */
    public Task disableRetry() {
        retry = false;
        autoRetry = false;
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
        TaskContext context = new TaskContext(activity, appId, sessionSkipped);
        if (sessionRequired) {
            context.getSession();
        }
        return context;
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
        cancelled = false;
        showProgress();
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
                        hideProgress();
                        if (!cancelled) {
                            deliver(finalResult, taskRunner, taskCallback);
                        }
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

    private void showProgress() {
        if (!progress || activity == null || activity.isFinishing()) {
            return;
        }
        progressDialog = TextProgressDialog.show(activity, cancelable);
        if (cancelable) {
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelled = true;
                }
            });
        }
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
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
            TaskResult result = TaskResult.failure(e);
            if (result.error == TaskCallback.TaskError.ERR_LOGOUT && context.account != null) {
                context.storage.accounts().invalidate(context.account.uid, channel);
            }
            return result;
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
