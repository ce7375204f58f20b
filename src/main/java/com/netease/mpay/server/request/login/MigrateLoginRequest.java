package com.netease.mpay.server.request.login;

import com.netease.mpay.task.MigrateLoginTask;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * Moves an account over from another channel and logs it in: by the ticket that channel gave, or
 * by its channel and migrate ticket. force moves it even when the server would ask first.
 */
public class MigrateLoginRequest extends LoginRequest {
    String deviceId;
    String ticket;
    MigrateLoginTask.MigrateData migrateData;
    String packageName;
    String deviceInfo;
    boolean force;

    public MigrateLoginRequest(String deviceId, String ticket, MigrateLoginTask.MigrateData migrateData, String packageName, String deviceInfo, boolean force) {
        super(1, "/api/users/login/migrate");
        this.deviceId = deviceId;
        this.ticket = ticket;
        this.migrateData = migrateData;
        this.packageName = packageName;
        this.deviceInfo = deviceInfo;
        this.force = force;
    }

    @Override
    public void addParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("device_id", deviceId));
        if (ticket != null) {
            params.add(new NameValuePair("ticket", ticket));
        }
        if (MigrateLoginTask.MigrateData.isValid(migrateData)) {
            params.add(new NameValuePair("migrate_channel", migrateData.channel));
            params.add(new NameValuePair("migrate_ticket", migrateData.migrateTicket));
        }
        params.add(new NameValuePair("bundle_id", packageName));
        if (deviceInfo != null) {
            params.add(new NameValuePair("device_info", deviceInfo));
        }
        params.add(new NameValuePair("force", force ? "1" : "0"));
    }
}
