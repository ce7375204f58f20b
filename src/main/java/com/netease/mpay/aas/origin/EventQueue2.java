/*
 * Queues session events and hands them to the EventSender singleton, saving the held events to
 * store after each change. An ordered key list keeps every held event in arrival order, the deque
 * holds keys not yet sent, and a map resolves keys to events. upload and initFromStore both offer
 * events and then drain the deque, and uploadOne removes an event once its send finishes or fails.
 * All mutations lock on EventQueue2.class, so they are shared across every instance.
 */
package com.netease.mpay.aas.origin;

import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.aas.origin.net.UploadResult;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class EventQueue2 {
    private final EventSender uploader;
    private final ArrayDeque pendingKeys;
    private final ArrayList keys;
    private final HashMap eventsByKey;

    public EventQueue2() {
        pendingKeys = new ArrayDeque<>();
        keys = new ArrayList<>();
        eventsByKey = new HashMap<>();
        uploader = EventSender.getInstance();
    }

    /**
     * Drops the event by key from the ordered list and the map, then saves what is left; it
     * returns null for a null event or an empty key.
     */
    private GameEvent removeEvent(GameEvent left) {
        if (left == null) return null;
        synchronized (EventQueue2.class) {
            final String key = left.getKey();
            if (TextUtils.isEmpty(key)) return null;
            keys.remove(key);
            GameEvent poll = (GameEvent) eventsByKey.remove(key);
            Logger2.logArgs("poll from queue >>>", poll);
            AasAppInitializer.saveEvents(getEvents());
            Logger2.log("poll queue >>> left data:" + toString());
            return poll;
        }
    }

    /**
     * Builds the list in key order and skips keys whose map entry is missing; this is the list
     * that gets persisted.
     */
    public ArrayList getEvents() {
        ArrayList events = new ArrayList();
        for (String key : (ArrayList<String>) keys) {
            GameEvent event = (GameEvent) eventsByKey.get(key);
            if (event == null) {
                continue;
            }
            events.add(event);
        }
        return events;
    }

    @Override
    public String toString() {
        return new StringBuffer("ALL:")
                .append(keys.toString())
                .append(",cache")
                .append(pendingKeys.toString())
                .append(",size=")
                .append(eventsByKey.size())
                .toString();
    }

    /**
     * Rebuilds one session's event stream from store before sending it. The stream must end with a
     * QUIT, so any session left open is closed. Stored QUITs get quit reason 1, and reading stops
     * at the first ENTER after index 0. After offerAll, every pending key is sent with results
     * ignored, and only failures reach the callback.
     */
    public void initFromStore(final EventSender.Callback callback) {
        Logger2.log("EventQueue init");
        ArrayList eventssFromStore = AasAppInitializer.loadEvents();
        ArrayList list = new ArrayList();
        int size = eventssFromStore.size();
        GameEvent previous = null;
        int i = 0;
        while (i < size) {
            GameEvent event = (GameEvent) eventssFromStore.get(i);
            if (event.type == EventType.ENTER && i != 0) {
                break;
            }
            if (event.type == EventType.QUIT) {
                event.setQuitReason(1);
            }
            // close the previous session when the next event does not belong to it
            if (previous != null && !previous.isRelevant(event)) {
                EventType type = previous.type;
                if (type == EventType.ENTER) {
                    GameEvent quitEvent = new GameEvent(EventType.QUIT, previous);
                    quitEvent.setOnlineTime(0);
                    list.add(quitEvent);
                } else if (type == EventType.TIMING) {
                    list.remove(previous);
                    previous.type = EventType.QUIT;
                    previous.setQuitReason(1);
                    list.add(previous);
                }
            }
            list.add(event);
            i++;
            previous = event;
        }
        // Closes the final event the same way, so a trailing ENTER or TIMING also ends as a QUIT.
        if (previous != null) {
            if (previous.type == EventType.ENTER) {
                GameEvent lastQuitEvent = new GameEvent(EventType.QUIT, previous);
                lastQuitEvent.setOnlineTime(0);
                list.add(lastQuitEvent);
            } else if (previous.type == EventType.TIMING) {
                list.remove(previous);
                previous.type = EventType.QUIT;
                previous.setQuitReason(1);
                list.add(previous);
            }
        }
        offerAll(list);
        while (true) {
            String key = (String) pendingKeys.poll();
            if (TextUtils.isEmpty(key)) {
                return;
            }
            GameEvent event = (GameEvent) eventsByKey.get(key);
            if (event == null) {
                continue;
            }
            uploadOne(event, true, callback);
        }
    }

    /**
     * Clears memory and the uploader without locking and without saving, unlike clear.
     */
    public void reset() {
        uploader.clear();
        pendingKeys.clear();
        keys.clear();
        eventsByKey.clear();
    }

    public void upload(final GameEvent left, final EventSender.Callback right) {
        Logger2.logArgs("upload queue >>>", left);
        if (left == null) {
            return;
        }
        // ENTER, TIMING and QUIT are persisted through the queue and drained in order. Every other
        // type is sent at once and never stored.
        if (left.type == EventType.TIMING ||
                left.type == EventType.QUIT || left.type == EventType.ENTER) {
            offer(left);
            while (true) {
                String key = (String) pendingKeys.poll();
                if (TextUtils.isEmpty(key)) {
                    return;
                }
                GameEvent event = (GameEvent) eventsByKey.get(key);
                if (event == null) {
                    continue;
                }
                uploadOne(event, false, right);
            }
        } else
            uploader.send(left, new EventSender.Callback() {
                @Override
                public void onFinish(GameEvent event, UploadResult result) {
                    if (right != null) {
                        right.onFinish(event, result);
                    }
                }

                @Override
                public boolean onFailure(GameEvent event, int code, String message, int status) {
                    if (right != null) {
                        return right.onFailure(event, code, message, status);
                    }
                    return false;
                }
            });
    }

    /**
     * Wraps the caller's callback so that both success and failure remove the event from the queue
     * and from store. When ignoreResult is set, success is not forwarded.
     */
    private void uploadOne(final GameEvent event, final boolean ignoreResult, final EventSender.Callback android) {
        if (event == null) return;
        EventSender.Callback autoRemoveCallback = new EventSender.Callback() {
            @Override
            public void onFinish(GameEvent event, UploadResult result) {
                Logger2.logArgs("left event >>> onFinish", result);
                removeEvent(event);
                if (result == null) return;
                if (ignoreResult) return;
                if (android != null) android.onFinish(event, result);
            }

            @Override
            public boolean onFailure(GameEvent event, int code, String message, int status) {
                removeEvent(event);
                if (android != null)
                    return android.onFailure(event, code, message, status);
                return false;
            }
        };
        // A TIMING event with no online time is not sent. It is removed through onFinish with a
        // null result, which returns before the caller is told.
        if (event.type == EventType.TIMING && event.onlineTime <= 0) {
            autoRemoveCallback.onFinish(event, null);
            return;
        }
        uploader.send(event, autoRemoveCallback);
    }

    private void offerAll(ArrayList list) {
        synchronized (EventQueue2.class) {
            if (list == null) {
                return;
            }
            if (list.isEmpty()) {
                return;
            }
            Iterator it = list.iterator();
            while (it.hasNext()) {
                GameEvent event = (GameEvent) it.next();
                String key = event.getKey();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                // A key still waiting in the deque replaces its old entry and moves to the back;
                // the whole batch is saved once, at the end.
                if (keys.contains(key) && keys.contains(key) && pendingKeys.contains(key)) {
                    keys.remove(key);
                    pendingKeys.remove(key);
                    eventsByKey.remove(key);
                }
                keys.add(key);
                pendingKeys.offer(key);
                eventsByKey.put(key, event);
            }
            AasAppInitializer.saveEvents(getEvents());
        }
    }

    public void offer(final GameEvent e) {
        synchronized (EventQueue2.class) {
            if (e == null) return;
            String key = e.getKey();
            if (TextUtils.isEmpty(key)) return;
            // Same replace-and-move rule as offerAll, but this path saves after every single
            // event.
            if (keys.contains(key) && keys.contains(key) &&
                    pendingKeys.contains(key)) {
                keys.remove(key);
                pendingKeys.remove(key);
                eventsByKey.remove(key);
            }
            Logger2.logArgs("offer queue >>>", e);
            keys.add(key);
            pendingKeys.offer(key);
            eventsByKey.put(key, e);
            AasAppInitializer.saveEvents(getEvents());
            Logger2.log("offer queue >>> left data:" + toString());
        }
    }

    /**
     * Returns the state description taken before clearing, then saves the now-empty list.
     */
    public String clear() {
        synchronized (EventQueue2.class) {
            Logger2.log("clear queue >>>");
            String s = toString();
            keys.clear();
            pendingKeys.clear();
            eventsByKey.clear();
            uploader.clear();
            AasAppInitializer.saveEvents(getEvents());
            return s;
        }
    }
}
