package com.netease.mpay.aas.origin;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Holds back the module's calls while a realname prompt stands: a second prompt is dropped, and
 * while the prompt is a forced one, role enters and the no-time-left dialog wait until the user is
 * verified. A guide prompt is over when the game's activity resumes.
 */
public class EventQueue {
    public enum EventType {
        ROLE_ENTER,
        SHOW_NO_TIME_LEFT
    }

    public enum RealNameType {
        FORCE_REALNAME,
        GUIDE_REALNAME
    }

    public static class RealNameEvent {
        final RealNameType type;
        final String tip;

        public RealNameEvent(RealNameType type, String tip) {
            this.type = type;
            this.tip = tip;
        }
    }

    private static class Held {
        final EventType type;
        final AdRecord record;

        Held(EventType type, AdRecord record) {
            this.type = type;
            this.record = record;
        }
    }

    private RealNameEvent shown;
    private final ArrayList<Held> held = new ArrayList<>();

    public synchronized void push(RealNameEvent event) {
        shown = event;
    }

    public synchronized boolean interceptRealName(boolean force, String tip) {
        if (shown == null) {
            return false;
        }
        if (force && shown.type == RealNameType.GUIDE_REALNAME) {
            shown = new RealNameEvent(RealNameType.FORCE_REALNAME, tip);
        }
        return true;
    }

    public boolean intercept(EventType type) {
        return interceptWithRecord(type, null);
    }

    public synchronized boolean interceptWithRecord(EventType type, AdRecord record) {
        if (shown == null || shown.type != RealNameType.FORCE_REALNAME) {
            return false;
        }
        held.add(new Held(type, record));
        return true;
    }

    public synchronized AdRecord findRecord(String sdkUid) {
        for (Held h : held) {
            if (h.type == EventType.ROLE_ENTER && TextUtils.equals(h.record.name, sdkUid)) {
                return h.record;
            }
        }
        return null;
    }

    /**
     * Marks the user's held roles as verified or not; a verified adult ends the forced prompt and
     * the held calls run.
     */
    public void updateRealname(String sdkUid, boolean verifiedAdult, boolean realnameAdult) {
        synchronized (this) {
            for (Held h : held) {
                if (h.record != null && TextUtils.equals(h.record.name, sdkUid)) {
                    h.record.active = verifiedAdult || realnameAdult;
                }
            }
            if (!verifiedAdult) {
                return;
            }
            shown = null;
        }
        dispatchPending();
    }

    public void dispatchPending() {
        ArrayList<Held> ready;
        synchronized (this) {
            if (shown != null && shown.type == RealNameType.GUIDE_REALNAME) {
                shown = null;
            }
            if (shown != null) {
                return;
            }
            ready = new ArrayList<>(held);
            held.clear();
        }
        for (Held h : ready) {
            if (h.type == EventType.ROLE_ENTER) {
                AntiAddiction.getInstance().roleEnter(h.record);
            } else {
                AntiAddiction.getInstance().showNoTimeLeftDialogImpl();
            }
        }
    }

    public synchronized void clear() {
        shown = null;
        held.clear();
    }
}
