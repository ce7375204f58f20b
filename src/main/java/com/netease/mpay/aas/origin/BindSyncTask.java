/*
 * Runnable that closes the current role's session when a different uid is bound, as the first step
 * of a three-callback chain. It turns currentEvent into a QUIT with reason 4 and uploads it with a
 * BindQuitCallback, whose success sends a QUERY that BindQueryCallback applies. Its fields carry
 * the new uid, the online time sampled by AasManager and the realname flags applied at the end.
 */
package com.netease.mpay.aas.origin;

/**
 * 绑定检查任务
 */
class BindSyncTask implements Runnable {
    final AasManager manager;
    final String uid;
    final long onlineTime;
    final String title;
    final boolean active;
    final int delay;
    final boolean valid;

    public BindSyncTask(AasManager manager, String uid, long onlineTime, String title, boolean active, int delay, boolean valid) {
        this.manager = manager;
        this.uid = uid;
        this.onlineTime = onlineTime;
        this.title = title;
        this.active = active;
        this.delay = delay;
        this.valid = valid;
    }

    @Override
    public void run() {
        synchronized (AasManager.class) {
            // uid一致则无需重新同步
            if (manager.getCurrentEvent().sdkUid.equals(uid)) {
                return;
            }
            if (manager.getCurrentEvent().type == EventType.TIMING) {
                manager.getCurrentEvent().type = EventType.QUIT;
                manager.getCurrentEvent().onlineTime = onlineTime;
            } else {
                manager.setCurrentEvent(new GameEvent(EventType.QUIT, manager.getCurrentEvent()));
                manager.getCurrentEvent().setOnlineTime(0);
            }
            manager.getCurrentEvent().setQuitReason(4);
            manager.getEventQueue().upload(manager.getCurrentEvent().copy(), new BindQuitCallback(this));
        }
    }
}
