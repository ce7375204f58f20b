package com.netease.mpay.storage;

import android.content.Context;

import com.netease.mpay.storage.store.AccountFlagStore;
import com.netease.mpay.storage.store.AccountStore;
import com.netease.mpay.storage.store.BitmapStore;
import com.netease.mpay.storage.store.DeviceStore;
import com.netease.mpay.storage.store.GameStorage;
import com.netease.mpay.storage.store.LoginStateStore;
import com.netease.mpay.storage.store.NetErrorStore;
import com.netease.mpay.storage.store.PasswordStore;
import com.netease.mpay.storage.store.QrCodeStore;
import com.netease.mpay.storage.store.RoleStore;
import com.netease.mpay.storage.store.SessionStore;

/** The stores of one game: its settings, its accounts and this device's registration. */
public class AccountStorage {
    private final Context context;
    private final String gameId;

    public AccountStorage(Context context, String gameId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.gameId = gameId;
    }

    public String getGameId() {
        return gameId;
    }

    public GameStorage getGameStorage() {
        return new GameStorage(context, gameId);
    }

    public LoginStateStore accounts() {
        return new LoginStateStore(context, gameId);
    }

    public DeviceStore getDeviceStore() {
        return new DeviceStore(context, gameId);
    }

    public NetErrorStore netErrors() {
        return new NetErrorStore(context, gameId);
    }

    public SessionStore sessions() {
        return new SessionStore(context, gameId);
    }

    /** The guest's id (one guest for every game in the app) and this game's backup picture of it. */
    public AccountStore getGuestStore() {
        return new AccountStore(context, gameId);
    }

    public PasswordStore getPasswordTable() {
        return new PasswordStore(context, gameId);
    }

    public BitmapStore getBitmapStore() {
        return new BitmapStore(context, gameId);
    }

    public AccountFlagStore getAccountFlagStore() {
        return new AccountFlagStore(context, gameId);
    }

    public QrCodeStore getQrCodeStore() {
        return new QrCodeStore(context, gameId);
    }

    public RoleStore getRoleStore() {
        return new RoleStore(context, gameId);
    }
}
