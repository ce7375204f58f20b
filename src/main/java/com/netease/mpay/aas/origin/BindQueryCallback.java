/*
 * Last step of the bind chain: on a QUERY reply it copies the new uid and the realname flags from
 * the BindSyncTask into the manager's role record and forwards the reply to onQuerySuccess. It
 * stops if a role has entered meanwhile or the current event already belongs to the new uid;
 * errors go to handleError.
 */
package com.netease.mpay.aas.origin;

import com.netease.mpay.Logger2;
import com.netease.mpay.aas.origin.net.BaseResponse;

class BindQueryCallback implements EventSender.SendCallback {
    final BindQuitCallback quitCallback;

    public BindQueryCallback(BindQuitCallback binder) {
        quitCallback = binder;
    }

    @Override
    public void onSuccess(GameEvent event, BaseResponse res) {
        Logger2.log("syncGameRoleStatusOnBind#query >>> onFinish", event, res);
        AasManager manager = quitCallback.syncTask.manager;
        if (manager.isEntered()) {
            return;
        }
        // double check
        if (manager.getCurrentEvent().sdkUid.equals(quitCallback.syncTask.uid)) {
            return;
        }
        BindSyncTask task = quitCallback.syncTask;
        AdRecord target = manager.getRoleInfo();
        target.name = task.uid;
        target.active = task.active;
        target.delay = task.delay;
        target.valid = task.valid;
        manager.getListener().onQuerySuccess(event, res);
    }

    @Override
    public boolean onError(GameEvent event, int responseCode, String msg, int status) {
        return quitCallback.syncTask.manager.handleError(event, responseCode, msg);
    }
}
