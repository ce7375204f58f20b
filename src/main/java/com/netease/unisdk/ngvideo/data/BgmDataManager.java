/*
 * Fetches a background-music catalogue from a server, caches it in SharedPreferences and holds it
 * in static collections grouped by category; it also downloads single tracks as zip archives into
 * per-id directories and unpacks them. loadBgmData runs on a worker thread and asks the server for
 * entries newer than the stored version. When the reply is missing, flagged or empty, it falls
 * back to the cached JSON. Either path ends in parseTemplates, which rebuilds all three static
 * collections. Every listener callback is posted to the UI thread. The getters return null until a
 * parse has run, and destroy empties and nulls the collections again.
 */
package com.netease.unisdk.ngvideo.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.netease.unisdk.ngvideo.NgVideoSettings;
import com.netease.unisdk.ngvideo.data.info.BgmInfo;
import com.netease.unisdk.ngvideo.helper.FileUtils;
import com.netease.unisdk.ngvideo.helper.StorageHelper;
import com.netease.unisdk.ngvideo.helper.ZipUtils;
import com.netease.unisdk.ngvideo.log.NgLog;
import com.netease.unisdk.ngvideo.task.TaskExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BgmDataManager {

    private static final String TAG = "BgmDataManager";

    private static final String PREFERENCES_NAME = "uni_video_bgm";

    private static final String PREFERENCES_KEY_BGM_VERSION = "bgm_version";
    private static final String PREFERENCES_KEY_BGM_TEMPLATES = "bgm_templates";

    /**
     * Entries whose is_advised is exactly 1, in array order. Only these are checked against local
     * disk while parsing.
     */
    private static List<BgmInfo> sAdvisedData;
    /**
     * Distinct "labels" values in first-seen order. It is the key set of sAllData and the index
     * space of getCategory.
     */
    private static List<String> sCategory;
    /**
     * Every parsed entry grouped by its label. Advised entries are the same BgmInfo objects held
     * in sAdvisedData, so state changes show through both.
     */
    private static HashMap<String, List<BgmInfo>> sAllData;

    /**
     * Set at the start of each load, or on demand by findBgmById. checkHasDownloaded does nothing
     * while it is empty.
     */
    private static String sBgmDir;

    public static List<BgmInfo> getAdvisedData() {
        return sAdvisedData;
    }

    public static boolean hasAdvisedData() {
        return sAdvisedData != null && sAdvisedData.size() > 0;
    }

    public static List<String> getCategoryList() {
        return sCategory;
    }

    /**
     * Position i follows the first-seen order of labels in the last parsed array.
     */
    public static String getCategory(int i) {
        return sCategory.get(i);
    }

    /**
     * Returns null for a label the last parse did not see.
     */
    public static List<BgmInfo> getBgmDataBytCategory(String category) {
        return sAllData.get(category);
    }

    public interface BgmLoadListener {
        void loadResponse(boolean success);
    }

    /**
     * The listener receives true when either the server reply or the cached copy parsed, and false
     * only when both failed.
     */
    public static void loadBgmData(final Context context, final BgmLoadListener loadListener) {
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                sBgmDir = StorageHelper.getBgmSaveDir(context);
                final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                // A first run reads 0, so the first request asks for version 1. A stored 5 sends
                // "?version=6".
                int version = preferences.getInt(PREFERENCES_KEY_BGM_VERSION, 0);
                JSONObject object = requestData(context, version + 1);
                // On success, parseResponse has already rebuilt the static collections from the
                // server array, so only persistence is left here.
                if (parseResponse(object)) {
                    NgLog.i(TAG, "parseResponse success");
                    int newVersion = object.optInt("version");
                    // The raw array is stored as text so that a later run without a usable reply
                    // can rebuild from it through parseTemplates(String).
                    String templates = object.optJSONArray("templates").toString();
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt(PREFERENCES_KEY_BGM_VERSION, newVersion);
                    editor.putString(PREFERENCES_KEY_BGM_TEMPLATES, templates);
                    // commit writes synchronously, which is acceptable because this runs off the
                    // UI thread.
                    editor.commit();

                    TaskExecutor.runTaskOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadListener.loadResponse(true);
                        }
                    });
                } else {
                    NgLog.i(TAG, "parse local data");
                    // With no cached text, parseTemplates(String) ends in false and the listener
                    // gets false.
                    String localTemplates = preferences.getString(PREFERENCES_KEY_BGM_TEMPLATES, null);
                    if (parseTemplates(localTemplates)) {
                        TaskExecutor.runTaskOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadListener.loadResponse(true);
                            }
                        });
                    } else {
                        TaskExecutor.runTaskOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadListener.loadResponse(false);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Blocks the worker thread. Volley delivers into the RequestFuture, which serves as both the
     * success and the error listener, and future.get waits for either with no timeout. A fresh
     * queue is built per call and stopped in finally. Any failure, network or a non-JSON body, is
     * logged and yields null.
     */
    private static JSONObject requestData(Context context, int version) {
        String url = NgVideoSettings.bgmRequestUrl + "?version=" + version;
        NgLog.i(TAG, "url = " + url);
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(url, future, future);
        RequestQueue queue = Volley.newRequestQueue(context);
        queue.add(request);
        try {
            String response = future.get();
            return new JSONObject(response);
        } catch (Exception e) {
            NgLog.e(TAG, e.getMessage());
        } finally {
            queue.stop();
        }
        return null;
    }

    private static boolean parseResponse(JSONObject object) {
        if (object == null) return false;
        // A status of 1 sends the caller to the cached copy. A missing status reads as 0 and
        // continues.
        int status = object.optInt("status");
        if (status == 1) return false;
        JSONArray templates = object.optJSONArray("templates");
        if (templates == null) return false;
        // Returning before parseTemplates means an empty reply leaves the current collections
        // untouched.
        if (templates.length() == 0) return false;
        return parseTemplates(templates);
    }

    /**
     * An empty cached array also counts as failure and returns before the static collections are
     * reset.
     */
    private static boolean parseTemplates(String localTemplates) {
        try {
            JSONArray templates = new JSONArray(localTemplates);
            if (templates.length() == 0) return false;
            return parseTemplates(templates);
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    /**
     * The three collections are replaced before the loop. If an entry throws partway, they stay
     * partly filled while the method returns false.
     */
    private static boolean parseTemplates(JSONArray templates) {
        try {
            sCategory = new ArrayList<>();
            sAdvisedData = new ArrayList<>();
            sAllData = new HashMap<>();
            for (int i = 0; i < templates.length(); i++) {
                JSONObject object = templates.getJSONObject(i);
                int id = object.optInt("id");
                String desc = object.optString("abstract");
                String name = object.optString("name");
                String iconUri = object.optString("icon_url");
                // The label string is used as-is as the category key. Entries with no labels share
                // one key.
                String category = object.optString("labels");
                String downloadUri = object.optString("resource_url");
                boolean isAdvised = object.optInt("is_advised") == 1;

                // Keeps first-seen order. Labels A, B, A give sCategory [A, B], with two entries
                // under A.
                if (!sCategory.contains(category)) {
                    sCategory.add(category);
                    sAllData.put(category, new ArrayList<BgmInfo>());
                }

                BgmInfo bgmInfo = new BgmInfo(id, name, desc, iconUri, downloadUri);
                // Only advised entries get the on-disk check. Other entries keep whatever state
                // BgmInfo starts with.
                if (isAdvised) {
                    checkHasDownloaded(bgmInfo);
                    sAdvisedData.add(bgmInfo);
                }
                sAllData.get(category).add(bgmInfo);
            }
            return true;
        } catch (Exception e) {
            NgLog.e(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * Marks bgmInfo as downloaded (state 2) when sBgmDir holds a subdirectory named exactly by its
     * id: id 17 matches ".../17", while a loose "17.zip" file does not count. Otherwise the info
     * is left unchanged.
     */
    public static void checkHasDownloaded(BgmInfo bgmInfo) {
        if (TextUtils.isEmpty(sBgmDir)) return;
        File[] child = new File(sBgmDir).listFiles();
        if (child != null && child.length != 0) {
            for (File file : child) {
                if (file.isDirectory()) {
                    if (file.getName().equals(String.valueOf(bgmInfo.id))) {
                        bgmInfo.state = 2;
                        bgmInfo.localDir = file.getAbsolutePath();
                        break;
                    }
                }
            }
        }
    }

    public interface BgmDownloadListener {
        void onStart();
        void onProgress(int progress);
        void onComplete();
        void onDeleteEarliestBgm(String path);
        void onError();
    }

    /**
     * On a worker thread, creates <root>/<id>, streams the archive into <id>.zip inside it,
     * unpacks it there and deletes the archive. It may then evict the oldest directory before
     * reporting completion. A non-200 reply or any exception removes the whole id directory, so
     * checkHasDownloaded never sees a partial download.
     */
    public static void download(final Context context, final BgmInfo bgmInfo, final BgmDownloadListener listener) {
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                NgLog.i(TAG, "start download : " + bgmInfo.downloadUri);
                String rootDir = StorageHelper.getBgmSaveDir(context);
                if (TextUtils.isEmpty(rootDir))  {
                    TaskExecutor.runTaskOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError();
                        }
                    });
                    return;
                }
                NgLog.i(TAG, "rootDir = " + rootDir);
                String bgmDirPath = rootDir + File.separator + bgmInfo.id;
                NgLog.i(TAG, "bgmDir = " + bgmDirPath);
                File bgmDir = new File(bgmDirPath);
                // The mkdirs result is not checked. A failure surfaces when FileOutputStream
                // throws, which goes through the error path.
                bgmDir.mkdirs();

                File bgmZip = new File(bgmDir, bgmInfo.id + ".zip");

                HttpURLConnection urlConnection = null;
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    URL url = new URL(bgmInfo.downloadUri);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // Only the connect timeout is set. Reads use the connection's default timeout.
                    urlConnection.setConnectTimeout(3000);
                    urlConnection.connect();
                    // Any status other than 200 cleans up and reports onError without ever calling
                    // onStart.
                    if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        NgLog.e(TAG, urlConnection.getResponseCode() + " " + urlConnection.getResponseMessage());
                        if (bgmDir.exists()) {
                            FileUtils.deleteDir(bgmDir);
                        }
                        TaskExecutor.runTaskOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError();
                            }
                        });
                        return;
                    }
                    TaskExecutor.runTaskOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStart();
                        }
                    });

                    // Reads -1 when the server sends no length, in which case no progress events
                    // are posted.
                    final int fileLength = urlConnection.getContentLength();
                    NgLog.i(TAG, "fileLength = " + fileLength);

                    inputStream = urlConnection.getInputStream();
                    outputStream = new FileOutputStream(bgmZip);
                    byte data[] = new byte[1024 * 4];
                    long total = 0;
                    int len;
                    while ((len = inputStream.read(data)) != -1) {
                        outputStream.write(data, 0, len);
                        total += len;
                        if (fileLength > 0) {
                            // Long arithmetic keeps total * 100 from overflowing. 4096 of 16384
                            // bytes gives 25. One UI post is made per 4 KiB chunk read.
                            final int progress = (int) (total * 100 / fileLength);
                            TaskExecutor.runTaskOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(progress);
                                }
                            });
                        }
                    }
                    ZipUtils.unzip(bgmZip.getAbsolutePath(), bgmDirPath);
                    bgmZip.delete();
                    // Runs after unpacking, so the new directory counts toward the limit.
                    deletEexceedBgmIfNeed(rootDir, listener);
                    // These fields are set on the worker thread before onComplete is posted.
                    bgmInfo.localDir = bgmDir.getAbsolutePath();
                    bgmInfo.state = 2;
                    TaskExecutor.runTaskOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete();
                        }
                    });
                } catch (Exception e) {
                    NgLog.e(TAG, e.getMessage());
                    if (bgmDir.exists()) {
                        FileUtils.deleteDir(bgmDir);
                    }
                    TaskExecutor.runTaskOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError();
                        }
                    });
                } finally {
                    // Each close is guarded separately, so a failure closing the input still lets
                    // the output close. The connection is released last.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException ignored) {
                    }
                    try {
                        if (outputStream != null) outputStream.close();
                    } catch (IOException ignored) {
                    }
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Acts only when the root holds more entries than maxLocalSavedBgmCount. It counts directories
     * only and deletes the single one with the oldest lastModified, so a download evicts at most
     * one. With a limit of 3 and four directories, the oldest is removed and its path is reported.
     */
    private static void deletEexceedBgmIfNeed(String bgmRootDir, final BgmDownloadListener listener) {
        final File[] files = new File(bgmRootDir).listFiles();
        if (files != null && files.length > NgVideoSettings.maxLocalSavedBgmCount) {
            NgLog.i(TAG, "deletEexceedBgmIfNeed files.length = " + files.length);
            File earliestFile = null;
            int directoryCount = 0;
            for (File file : files) {
                if (file.isDirectory()) {
                    directoryCount++;
                    if (earliestFile == null || file.lastModified() < earliestFile.lastModified()) {
                        earliestFile = file;
                    }
                }
            }
            NgLog.i(TAG, "directoryCount = " + directoryCount);
            // A second check is needed because the first count also includes plain files in the
            // root.
            if (directoryCount > NgVideoSettings.maxLocalSavedBgmCount) {
                FileUtils.deleteDir(earliestFile);
                final String path = earliestFile.getAbsolutePath();
                TaskExecutor.runTaskOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDeleteEarliestBgm(path);
                    }
                });
            }
        }
    }

    /**
     * Returns the text between the first and second underscore of the last path segment:
     * ".../rec_42_mix.mp4" gives "42". With fewer than two underscores, or a null path, substring
     * or indexOf throws and null is returned.
     */
    public static String getBgmIdByPath(String bgmPath) {
        try {
            String fileName = bgmPath.substring(bgmPath.lastIndexOf(File.separator) + 1);
            int start = fileName.indexOf("_") + 1;
            int end = fileName.indexOf("_", start);
            String id = fileName.substring(start, end);
            return id;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Looks in the save directory for a directory or zip named by the id. A zip is unpacked into a
     * sibling directory without the ".zip" suffix and the archive is deleted, so the next call
     * finds the directory. This runs on the caller's thread, unzip included.
     */
    public static String findBgmById(Context context, String bgmId) {
        // 在BGM保存目录下查找BgmId
        if (TextUtils.isEmpty(sBgmDir)) {
            sBgmDir = StorageHelper.getBgmSaveDir(context);
        }
        File file = searchFromDir(new File(sBgmDir), bgmId);
        if (file != null) {
            String path = file.getAbsolutePath();
            if (path.endsWith(".zip")) {
                // Removes the four characters ".zip": ".../42.zip" becomes ".../42".
                String unzipPath = path.substring(0, path.length() - 4);
                new File(unzipPath).mkdirs();
                ZipUtils.unzip(path, unzipPath);
                FileUtils.deleteFile(path);
                return unzipPath;
            }
            return path;
        }
        return null;
    }

    /**
     * Scans the top level only, and the first match in listFiles order wins. That order is not
     * defined, so when both "42" and "42.zip" exist, either may be returned.
     */
    private static File searchFromDir(File dir, String bgmId) {
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        for (File file : files) {
            if (file.getName().equals(bgmId) || file.getName().equals(bgmId + ".zip")) { // 本地目录 or .zip
                return file;
            }
        }
        return null;
    }

    /**
     * Lists already handed out by the getters are the same objects, so callers holding them see
     * them emptied.
     */
    public static void destroy() {
        if (sAdvisedData != null) {
            sAdvisedData.clear();
            sAdvisedData = null;
        }
        if (sCategory != null) {
            sCategory.clear();
            sCategory = null;
        }
        if (sAllData != null) {
            for (Map.Entry<String,List<BgmInfo>> entry : sAllData.entrySet()) {
                entry.getValue().clear();
            }
            sAllData.clear();
            sAllData = null;
        }
    }
}
