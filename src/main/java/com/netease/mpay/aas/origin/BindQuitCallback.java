/*
 * Second step of the bind chain: once BindSyncTask's QUIT succeeds, it uploads a QUERY built from
 * the stored role's channel, gameVersion and extra, the new uid, the stored roleId and the task's
 * title. The reply goes to BindQueryCallback, and errors go to AasManager.handleError.
 */
package com.netease.mpay.aas.origin;

import com.netease.mpay.Logger2;
import com.netease.mpay.aas.origin.net.BaseResponse;

class BindQuitCallback implements EventSender.SendCallback {
    final BindSyncTask syncTask;

    public BindQuitCallback(BindSyncTask syncTask) {
        this.syncTask = syncTask;
    }

    @Override
    public void onSuccess(GameEvent event, BaseResponse res) {
        Logger2.log("syncGameRoleStatusOnBind#quit >>> onFinish", event, res);
        syncTask.manager.getEventQueue().upload(new GameEvent(EventType.QUERY, syncTask.manager.getRoleInfo().channel, syncTask.uid, syncTask.manager.getRoleInfo().gameVersion, syncTask.manager.getRoleId(), syncTask.title, syncTask.manager.getRoleInfo().extra), new BindQueryCallback(this));
    }

    @Override
    public boolean onError(GameEvent event, int responseCode, String msg, int status) {
        return syncTask.manager.handleError(event, responseCode, msg);
    }
}
