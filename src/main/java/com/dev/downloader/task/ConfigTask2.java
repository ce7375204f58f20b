/*
 * Loads a project's download config into a ConfigModel2, preferring a fresh server copy, then a
 * cached copy, then a built-in default. The constructor resolves the URL, and start() runs a
 * blocking GET and passes the response to onResponse(). When the server's ETag matches the cached
 * one, the cached JSON is used without reading the body. Otherwise the body is parsed and cached
 * under the keys projectid_config (Base64 content), projectid_config_md5 and md5_etag. A request
 * failure, an HTTP error or a parse failure leads to failFallback().
 */
package com.dev.downloader.task;

import android.text.TextUtils;
import android.util.Base64;

import com.dev.downloader.DownloadClient;
import com.dev.downloader.constant.ConfigConst;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.ConfigModel2;
import com.dev.downloader.utils.HashUtil;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.SpUtil;
import com.dev.downloader.utils.Untitles;
import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.Request;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.IOException;

import org.json.JSONObject;

/**
 * A Configs Task For Downloader(V2)
 *
 */
public class ConfigTask2 {

    private static final String TAG = "ConfigTask2";

    private final ConfigModel2  config;
    private final String        url;
    private final String        projectid;
    private final short         oversea;
    private final String        configurl;

    /**
     * Create A Configs Task
     *
     * @param config ConfigModel2
     * @param model BaseModel
     */
    public ConfigTask2(ConfigModel2 config, BaseModel model) {
        this(config, model.projectid, model.oversea, model.configurl, model.env);
    }

    /**
     * Create A Configs Task
     *
     * @param config ConfigModel2
     * @param projectid : Project Unique Identification
     * @param oversea : Overseas App Zone
     * @param configurl : Custom Config Url
     * @param env : Environment
     */
    public ConfigTask2(ConfigModel2 config, String projectid, short oversea, String configurl, String env) {
        this.config = config;
        this.projectid  = projectid;
        this.oversea    = oversea;
        this.configurl  = configurl;
        this.url        = getUrl(env);
    }

    /**
     * Uses the custom URL when set, otherwise a template filled with projectid for the oversea
     * zone. A non-empty env is inserted after "update." in the host, so "update.D" becomes
     * "update.test.D" for env "test".
     */
    private String getUrl(String env) {
        String configurl = this.configurl;

        if (TextUtils.isEmpty(configurl)) {
            configurl = String.format(Untitles.getUrl(oversea,
                    "https://impression.update.example/orbit/v3/%s.cfg"), projectid);
        }

        if (!TextUtils.isEmpty(env)) {
            String dlDomain = Untitles.getDlDomain(oversea);
            configurl = configurl.replace("update." + dlDomain,
                    "update." + env + "." + dlDomain);
        }

        return configurl;
    }

    /**
     * Start Config Task
     */
    public void start() {
        LogUtil.i(TAG, "download config File");
        // The call runs on the caller's thread; the tag lets the client identify this request by
        // its task.
        final Call        call  = DownloadClient.getClient(null)
                .newCall(new Request.Builder().url(url).get().tag(ConfigTask2.class, this).build());
        try {
            Response response = call.execute();
            LogUtil.i(TAG, "onResponse: "+response);
            onResponse(response);
            response.close();
        } catch (IOException e) {
            // Covers network failures and any IOException thrown while handling the response.
            LogUtil.e(TAG,""+e);
            failFallback(e.getMessage());
        }
    }

    /**
     * Call When Config Task End
     *
     * @param response Request Config File Response
     * @throws IOException
     */
    public void onResponse(Response response) throws IOException {
        boolean isUseRemote = true;
        boolean success = false;
        String error = "";
        if (response.isSuccessful()) {
            String tag  = response.header("etag");
            // The ETag is Base64-encoded to match the stored form; a missing header becomes "",
            // which never matches a non-empty stored value.
            tag = tag == null ? "" : Base64.encodeToString(tag.getBytes(), Base64.NO_WRAP);
            String content1 = SpUtil.getString(projectid + "_config", null);
            String md5 = null, etag = null;
            // The stored ETag is read only when the cached content still hashes to the stored MD5,
            // so a cache that no longer matches its MD5 is never reused.
            if (!TextUtils.isEmpty(content1)) {
                content1 = new String(Base64.decode(content1, Base64.NO_WRAP));
                String Md5 = HashUtil.calculateMd5(content1);
                md5 = SpUtil.getString(projectid + "_config_md5", null);
                if (TextUtils.equals(Md5, md5)) {
                    etag = SpUtil.getString(md5 + "_etag", null);
                }
            }

            // A matching ETag means the cached content is current, and the response body is left
            // unread.
            if (!TextUtils.isEmpty(etag) && TextUtils.equals(tag, etag)) {
                try {
                    JSONObject json = new JSONObject(content1);
                    config.copy(json);
                    config.md5 = md5;
                    config.etag = tag;
                    config.append();
                    // If parsing the cache throws, isUseRemote stays true and the response body is
                    // parsed next.
                    isUseRemote = false;
                    success = true;
                    config.useDefault = false;
                    LogUtil.i(TAG, "Local Config File. With the same etag. Info: " + json);
                } catch (Exception e) {
                    error = "Parse local config content exception";
                    LogUtil.w(TAG, error + " : " + e);
                }
            }

            if (isUseRemote) {
                try {
                    String content = response.body().string();
                    JSONObject json = new JSONObject(content);
                    LogUtil.i(TAG, "Remote Config File. Info: " + json);

                    config.copy(json);
                    // The MD5 covers the raw body text, and it is saved together with the content
                    // and the ETag in a single append call.
                    config.md5 = HashUtil.calculateMd5(content);
                    config.etag = tag;
                    config.append();

                    String content2 = Base64.encodeToString(content.getBytes(), Base64.NO_WRAP);
                    SpUtil.append(
                            projectid + "_config", content2,
                            projectid + "_config_md5", config.md5,
                            config.md5 + "_etag", tag);
                    response.body().close();

                    config.useDefault = false;

                    success = true;
                } catch (Exception e) {
                    error = "Parse remote config content exception";
                    LogUtil.w(TAG, error + " : " + e);
                }
            }
        } else {
            error = "Request remote config error: " + response.code() + "/" + response.message();
        }

        // Reached on a non-2xx status or when both the cached and the remote parse failed.
        if (!success) {
            failFallback(error);
        }
        // oversea is set whether or not a fallback ran.
        config.oversea = oversea;
    }

    /**
     * Uses the cached content whatever its ETag, or else the built-in default, with useDefault
     * marking which one. Exceptions are printed and swallowed, leaving config as it was.
     */
    private void failFallback(String error) {
        try {
            String content = SpUtil.getString(projectid + "_config", null);
            if (!TextUtils.isEmpty(content)) {
                content = new String(Base64.decode(content, Base64.NO_WRAP));
                LogUtil.w(TAG, "Local Config File. Error: " + error + ", Info: " + content);
                config.useDefault = false;
                config.copy(new JSONObject(content));
            } else {
                content = ConfigConst.getConfig(projectid, oversea);
                LogUtil.w(TAG, "Default Config File. " + error + ", Info: " + content);
                config.useDefault = true;
                config.copy(new JSONObject(content));
            }
            config.append();
            config.oversea = oversea;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
