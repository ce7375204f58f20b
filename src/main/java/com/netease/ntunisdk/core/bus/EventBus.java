/*
 * Delivers in-process events from posting threads to observers on the Android main thread. post
 * wraps the event name and data in an EventTask and queues it for a lazily started daemon
 * HandOutExecutor thread. That thread looks up the observers registered under the event name,
 * copies the task once per live observer and hands each copy to MainHandler, which calls onEvent
 * on the main looper. Observers are held per event in copy-on-write lists, either as soft
 * references or as StrongReference wrappers that are never cleared. The "once" event drops each
 * observer after one delivery, and destroy stops the thread and empties every registration.
 */
package com.netease.ntunisdk.core.bus;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.netease.ntunisdk.core.logs.LoggingCore;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/*
 * 内部事件总线, 不支持跨进程(如果需要, 应该使用广播通知其它进程)
 *
 * 使用方法:
 *
 * 1. 向某个事件注册观察者
 *
 * EventBus.getInstance().registerObserver("testEvent", new Observer() {
 *	@Override
 *	public void onEvent(Object data) {
 *		System.out.println("observer-1: " + data);
 *	}
 * });
 *
 * 2. 发布事件
 *
 * EventBus.getInstance().post("testEvent", "awesome!");
 *
 * 3. 释放总线
 *
 * EventBus.getInstance().destroy();
 *
 * 注意事项:
 *
 * 1. 专有事件建议采用唯一标示符(如 UUID)作为标识
 *
 * 2. 事件发布后异步执行回调
 *
 */
public class EventBus {

    /**
     * Event name used whenever a caller passes a null or empty name, and by the overloads that
     * take no name.
     */
    private static final String DEFAULT = "default";
    /**
     * Observers registered under this name are removed from the list as soon as one posted task
     * has reached them.
     */
    private static final String ONCE = "once";

    /**
     * The main-thread handler is static but assigned here, so dispatchEvent can only deliver once
     * getInstance has built the bus.
     */
    private EventBus() {
        mainHandler = new MainHandler(Looper.getMainLooper());
    }

    private static EventBus instance;

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    /**
     * Maps each event name to its observers; a missing list is looked up and created under a lock
     * on this map, so two first registrations for the same new event share one list.
     */
    private final Map<String, List<Reference<Observer>>> observers = new ConcurrentHashMap<>();

    /**
     * Receives soft references whose observers the collector has cleared; post drains it and only
     * logs them, while dead entries are dropped from the lists during registration and dispatch.
     */
    private final ReferenceQueue<Observer> referenceQueue = new ReferenceQueue<>();

    private HandOutExecutor executor;

    public void registerOnceObserver(Observer observer) {
        registerObserver(ONCE, observer);
    }

    public void registerObserver(Observer observer) {
        registerObserver(DEFAULT, observer);
    }

    public void registerObserver(String event, Observer observer) {
        registerObserver(event, observer, true);
    }

    public void post(Object data) {
        post(DEFAULT, data);
    }

    public void post(String event, Object data) {
        // 清理已被回收的软引用
        while (true) {
            // The cast holds because only SoftReference instances are registered with this queue.
            SoftReference<Observer> ref = (SoftReference<Observer>) referenceQueue.poll();
            if (ref == null)
                break;
            LoggingCore.detail("EventBus clearObserverCache: " + ref.get());
        }
        if (TextUtils.isEmpty(event)) {
            event = DEFAULT;
        }
        // The executor is created and its thread started on the first post, so registering alone
        // starts no thread.
        HandOutExecutor executor = getExecutor();
        EventTask task = new EventTask(event, data);
        executor.offer(task);
    }

    /**
     * When weaken is true a SoftReference is stored, which the collector may clear once nothing
     * else holds the observer; when false a StrongReference keeps it reachable until it is
     * unregistered.
     */
    public void registerObserver(String event, Observer observer, boolean weaken) {
        if (observer == null) {
            return;
        }
        LoggingCore.detail("EventBus registerObserver: " + event + " " + observer);
        if (TextUtils.isEmpty(event)) {
            event = DEFAULT;
        }
        List<Reference<Observer>> list;
        synchronized (observers) {
            list = observers.get(event);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                observers.put(event, list);
            }
        }
        boolean existing = false;
        // Iterating a CopyOnWriteArrayList walks a snapshot, so removing cleared entries inside
        // the loop is allowed; because the check is by identity, registering the same observer
        // twice for "login" leaves one entry, while an equal but distinct object is added again.
        for (Reference<Observer> ref : list) {
            if (ref.get() == null) {
                list.remove(ref);
                continue;
            }
            if (ref.get() == observer) {
                existing = true;
                continue;
            }
        }
        if (!existing) {
            list.add(
                    weaken ? new SoftReference<>(observer, referenceQueue) : new StrongReference<>(observer));
        }
        printObservers();
    }

    public void unregisterObserver(Observer observer) {
        unregisterObserver(DEFAULT, observer);
    }

    /**
     * Removes the whole list for the event, dropping every observer registered under it at once.
     */
    public void unregisterObserver(String event) {
        LoggingCore.detail("EventBus unregisterObserver: " + event);
        if (TextUtils.isEmpty(event)) {
            event = DEFAULT;
        }
        observers.remove(event);
    }

    public void unregisterObserver(String event, Observer observer) {
        if (observer == null) {
            return;
        }
        LoggingCore.detail("EventBus unregisterObserver: " + event + " " + observer);
        if (TextUtils.isEmpty(event)) {
            event = DEFAULT;
        }
        List<Reference<Observer>> list = observers.get(event);
        if (list == null) {
            return;
        }
        // Also prunes entries whose referent was cleared, so the list can shrink even when the
        // given observer is absent.
        for (Reference<Observer> ref : list) {
            if (ref.get() == null || ref.get() == observer) {
                list.remove(ref);
            }
        }
        printObservers();
    }

    /**
     * Interrupting the thread makes a blocked take throw, which ends the run loop; executor is set
     * to null so the next post builds and starts a fresh thread.
     */
    public void destroy() {
        if (executor != null) {
            LoggingCore.detail("EventBus HandOutExecutor destroy");
            executor.stopped = true;
            executor.running = false;
            executor.interrupt();
            if (executor.queue != null) {
                executor.queue.clear();
                executor.queue = null;
            }
            executor = null;
        }
        if (observers != null) {
            observers.clear();
        }
    }

    private static void printObservers() {
        LoggingCore.detail("EventBus printObservers");
        LoggingCore.detail("EventBus printObservers ignore");
    }

    /**
     * Double-checked creation under the bus lock, so concurrent first posts share one executor.
     */
    private HandOutExecutor getExecutor() {
        if (executor == null) {
            synchronized (EventBus.this) {
                if (executor == null) {
                    executor = new HandOutExecutor();
                }
            }
        }
        return executor;
    }

    /**
     * Single consumer thread; as a daemon it does not keep the process alive.
     */
    public final class HandOutExecutor extends Thread {

        volatile boolean stopped = false;
        volatile boolean running = false;

        BlockingQueue<EventTask> queue;

        public HandOutExecutor() {
            LoggingCore.detail("EventBus HandOutExecutor new");
            setDaemon(true);
            queue = new LinkedBlockingQueue<>();
        }

        public final void run() {
            while (!stopped) {
                try {
                    // Blocks until a task is queued, so the thread waits without polling.
                    EventTask task = queue.take();
                    LoggingCore.detail("EventBus HandOutExecutor handOut: " + task);
                    printObservers();
                    List<Reference<Observer>> list = observers.get(task.event);
                    if (list != null) {
                        // For the once event every entry is removed during the pass, live or
                        // cleared, so a second post of "once" finds an empty list and reaches
                        // nobody.
                        if (ONCE.equals(task.event)) {
                            for (Reference<Observer> ref : list) {
                                if (ref.get() != null) {
                                    // Each observer gets its own copy because the observer field
                                    // is set per delivery, and the copies are read later on the
                                    // main thread.
                                    EventTask event = new EventTask(task);
                                    event.observer = ref.get();
                                    dispatchEvent(event);
                                }
                                list.remove(ref);
                            }
                        } else {
                            for (Reference<Observer> ref : list) {
                                if (ref.get() == null) {
                                    list.remove(ref);
                                    continue;
                                }
                                EventTask event = new EventTask(task);
                                event.observer = ref.get();
                                dispatchEvent(event);
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt, as sent by destroy, ends the loop; the next call clears the
                    // thread's interrupt flag.
                    stopped = true;
                    Thread.interrupted();
                    LoggingCore.logStacktrace(e);
                }
            }
        }

        public void offer(EventTask task) {
            // Thread.start may be called only once per thread, so the running flag is checked
            // again under the lock to keep two concurrent first offers from both starting it.
            if (!running) {
                synchronized (HandOutExecutor.this) {
                    if (!running) {
                        running = true;
                        start();
                    }
                }
            }
            LoggingCore.detail("EventBus HandOutExecutor offer: " + task);
            try {
                queue.add(task);
            } catch (Exception e) {
                LoggingCore.logStacktrace(e);
            }
        }

    }

    private static MainHandler mainHandler = null;

    /**
     * Only queues a message, so the observer runs later on the main looper; failures such as a
     * handler not yet assigned are logged rather than thrown.
     */
    public static void dispatchEvent(EventTask task) {
        try {
            mainHandler.obtainMessage(MainHandler.WHAT_EVENT_TASK, task).sendToTarget();
        } catch (Exception e) {
            LoggingCore.logStacktrace(e);
        }
    }

    public static final class MainHandler extends Handler {

        public static final int WHAT_EVENT_TASK = 1;

        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            // Messages with other what codes are ignored, and tasks whose observer is null are
            // skipped.
            switch (msg.what) {
                case WHAT_EVENT_TASK:
                    EventTask task = (EventTask) msg.obj;
                    if (task.observer != null) {
                        LoggingCore.detail("EventBus EventTask onEvent: " + task.observer + " <- " + task.data);
                        task.observer.onEvent(task.data);
                    }
                    break;
            }
        }

    }

    /** 强引用包装, 使观察者不被回收 */
    public static class StrongReference<T> extends SoftReference<T> {

        private T referent;

        public StrongReference(T referent) {
            // Passing null leaves the inherited referent empty with no queue, so the collector has
            // nothing to clear or enqueue; the observer is kept alive by the field instead.
            super(null);
            this.referent = referent;
        }

        /**
         * Overriding get returns the strongly held field, so code that treats every entry as a
         * SoftReference still sees the observer.
         */
        public T get() {
            return referent;
        }
    }

}
