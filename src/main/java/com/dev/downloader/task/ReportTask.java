/*
 * Sends download reports for the start, in-progress and end states as JSON POSTs and keeps failed
 * sends in shared storage for a later retry. The three post methods all route through start, which
 * checks the project's report config and the job type, then hands the payload to Messenger when it
 * is ready or to an asynchronous HTTP call. Failed HTTP sends are tagged with their url,
 * Base64-encoded and appended as numbered records. resendAll later replays those records
 * synchronously, newest first, through resend and syncResend.
 */
package com.dev.downloader.task;

import android.text.TextUtils;
import android.util.Base64;

import com.dev.downloader.DownloadClient;
import com.dev.downloader.model.ConfigModel2;
import com.dev.downloader.model.ReportInfo;
import com.dev.downloader.plugin.Messenger;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.SpUtil;
import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.Callback;
import com.netease.ntunisdk.okhttp3.MediaType;
import com.netease.ntunisdk.okhttp3.Request;
import com.netease.ntunisdk.okhttp3.RequestBody;
import com.netease.ntunisdk.okhttp3.Response;
import com.netease.ntunisdk.okio.BufferedSink;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Posts download reports to the report url and keeps failed ones for a later resend.
 */

public class ReportTask {

    private static final String TAG = ReportTask.class.getSimpleName();

    public ReportInfo info;


    public ReportTask(ReportInfo info) {
        this.info = info;
    }

    public void postOnStart() {
        start(ReportInfo.State.Start);
    }

    public void postOnEnd() {
        start(ReportInfo.State.End);
    }

    public void postOnIng() {
        start(ReportInfo.State.Ing);
    }

    /**
     * Reporting stays on unless a group task exists and its project config has a report section
     * with enable set to false. A Start report is sent only when there is no group task, or when
     * the group's base is neither other-type nor list-type. Ing and End reports skip that check.
     */
    private void start(ReportInfo.State state) {
        boolean reportEnable = true, isfirstObt2Start;
        if (null != info.groupTask) {
            isfirstObt2Start = !info.groupTask.base.isOtherType() && !info.groupTask.base.isListType();
            ConfigModel2 config = ConfigModel2.getInstance(info.project);
            if (null != config && null != config.report) {
                reportEnable = config.report.enable;
            }
        } else {
            isfirstObt2Start = true;
        }
        if (!reportEnable) {
            LogUtil.i(TAG, "reportEnable from config is false, report will not send");
            return;
        }
        if (ReportInfo.State.Start == state && !isfirstObt2Start) {
            LogUtil.i(TAG, "only patch type job will report when start");
            return;
        }
        final String jsonToSend = info.getJson2Post(state);
        final String url = info.getUrl();
        // An empty url or payload drops the report without a failure record, so it is never
        // resent.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(jsonToSend)) {
            LogUtil.e(TAG, "invalid report info");
            return;
        }
        LogUtil.i(TAG, "report url - " + url);
        LogUtil.i(TAG, "report info - " + jsonToSend);
        if (ReportInfo.State.Start != state) {
            info.eraseSelf();
        }
        Messenger messenger = Messenger.getInstance();
        // When Messenger is ready the report goes through it and start returns at once; that path
        // keeps no failure record.
        if (messenger.ready()) {
            messenger.action(url, jsonToSend);
            LogUtil.i(TAG, "Log upload=messenger");
            return;
        }
        final Request request = newReportRequest(url, jsonToSend);
        Call call = DownloadClient.getClient(null).newCall(request);
        // start returns before this call completes. A transport failure and a non-2xx response
        // both append a failure record.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e(TAG, "send report fail, " + e);
                appendFailRecord(url, jsonToSend);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    LogUtil.i(TAG, "send report suc");
                } else {
                    LogUtil.e(TAG, "send report fail, " + response);
                    appendFailRecord(url, jsonToSend);
                }
                response.close();
            }
        });
    }

    /**
     * Parses the payload and adds the target url, the send time in whole seconds and a resend
     * flag, then Base64-encodes the result without line breaks. Any exception, such as invalid
     * JSON, is logged and the record is lost.
     */
    private void appendFailRecord(String url, String jsonToSend) {
        try {
            JSONObject object = new JSONObject(jsonToSend);
            object.putOpt("__target_url", url);
            object.putOpt("original_report_time", System.currentTimeMillis() / 1000);
            object.putOpt("resend", "true");
            String encoded = Base64.encodeToString(object.toString().getBytes(), Base64.NO_WRAP);
            // Reading the counter and writing report_fail_<n> with the counter raised to n+1 share
            // one lock, so concurrent calls here cannot claim the same slot. Example: with counter
            // 2, the record is stored as report_fail_2 and the counter becomes 3.
            synchronized (ReportTask.class) {
                String reportFailCnt = SpUtil.getString("report_fail_cnt", "0");
                int failCnt = Integer.parseInt(reportFailCnt);
                SpUtil.append("report_fail_" + failCnt,
                        encoded,
                        "report_fail_cnt",
                        "" + (failCnt + 1));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "appendFailRecord: " + e);
        }
    }

    public static void resendAll() {
        try {
            String reportFailCnt = SpUtil.getString("report_fail_cnt", "0");
            int failCnt = Integer.parseInt(reportFailCnt);
            if (failCnt <= 0) return;
            // Each success clears slot i and lowers the counter to i, so the records act as a
            // stack. Example: with counter 3 the loop tries slots 2, 1, 0; if slot 1 fails it
            // stops with counter 2, keeping slots 0 and 1. A missing slot also stops the loop.
            for (int i = failCnt - 1; i >= 0; i--) {
                String failReportBase64 = SpUtil.getString("report_fail_" + i, null);
                if (TextUtils.isEmpty(failReportBase64)) break;
                if (resend(new String(Base64.decode(failReportBase64, Base64.NO_WRAP)))) {
                    SpUtil.append("report_fail_" + i, null, "report_fail_cnt", "" + i);
                    continue;
                }
                break;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "resendAll: " + e);
        }
    }

    /**
     * Strips the __target_url tag so it is not posted, and sends the rest to that url. Any
     * exception, from parsing or from the network, yields false, which stops resendAll.
     */
    public static boolean resend(String jsonToSend) {
        try {
            JSONObject object = new JSONObject(jsonToSend);
            String url = (String) object.remove("__target_url");
            return syncResend(url, object.toString());
        } catch (Exception e) {
            LogUtil.e(TAG, "resend: " + e);
        }
        return false;
    }

    /**
     * Blocks on the call. Only a 2xx response counts as success, and the finally block closes the
     * response on every path.
     */
    private static boolean syncResend(String url, String jsonToSend) throws IOException {
        LogUtil.i(TAG, "resend report url - " + url);
        LogUtil.i(TAG, "resend report info - " + jsonToSend);
        Request request = newReportRequest(url, jsonToSend);
        Response response = DownloadClient.getClient(null).newCall(request).execute();
        try {
            if (response.isSuccessful()) {
                LogUtil.i(TAG, "resend report suc");
                return true;
            } else {
                LogUtil.e(TAG, "resend report fail, " + response);
                return false;
            }
        } finally {
            response.close();
        }
    }

    private static Request newReportRequest(String url, String json) {
        return new Request.Builder()
                .url(url)
                .post(newRequestBody(json))
                .build();
    }

    private static RequestBody newRequestBody(final String jsonToSend) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/json");
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                sink.writeUtf8(jsonToSend);
            }
        };
    }

}
