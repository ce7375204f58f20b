package com.netease.mpay.widget.net;

import com.netease.mpay.ServerAddress;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** The account server's clock, read from the Date header of an answer from its API address. */
public class ServerTimeManager {
    private static final ServerTimeManager instance = new ServerTimeManager();
    private static final int TIMEOUT_MS = 5000;

    public static ServerTimeManager getInstance() {
        return instance;
    }

    /** The server's time in ms, asked now (blocks); 0 when the server cannot be reached or sends no date. */
    public long getServerTime() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(ServerAddress.getApiPrefix()).openConnection();
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.getResponseCode();
            return conn.getDate();
        } catch (IOException e) {
            return 0;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
