/*
 * Turns one download entry, given as a JSON object or a six-field string array, into a DownFile:
 * it resolves the URL against the model's root URI, resolves the target path against the root
 * path, and derives a temp path from a hash of those values. The model it belongs to is kept in
 * base and supplies the rename, RAM and type flags. Methods run around a download's life in turn:
 * check() validates the entry, onDlStart() prepares the temp file, and onDlFinish() renames it
 * into place. dlFinished() and the hash helpers tell whether the target already matches. split()
 * cuts one byte range into several ranged entries.
 */
package com.dev.downloader.model;

import android.net.Uri;
import android.text.TextUtils;

import com.dev.downloader.constant.DownloadType;
import com.dev.downloader.io.DigestIo;
import com.dev.downloader.io.ParamFileIo;
import com.dev.downloader.utils.DownloadTypeUtil;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.Untitles;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownFile implements Cloneable {
    private static final String TAG = DownFile.class.getSimpleName();

    public String targeturl;
    public String filepath;
    private long size;
    public long first;
    public long last;
    public String hash;

    //ram
    public long woffset;
    /**
     * Set of the mirror indexes given to setMirrorIndex; null until its first call.
     */
    public MirrorBit mirrorBit;

    //filepath as passed in, before being resolved against the root path
    public String filepathOrigin;

    //temp file used when downloading
    public String tmpfilepath;

    //cached tmp length
    public long cachedTmpLength;

    private DigestIo digest;
    public String cachedLocalOgHash;
    public String cachedLocalDlHash;
    private int simpleHashCode = 0;

    public String lastHost;
    public String subType; //update list/patch

    /**
     * -1 means no mirror has been chosen; setMirrorIndex records only non-negative indexes in
     * mirrorBit.
     */
    private short mirrorIndex = -1;
    /**
     * Holds simpleHash().hashCode() once computed; 0 means not yet computed, and the value is not
     * refreshed if the fields change later.
     */
    public int cachedHashCode;

    public List<DownFile> originals = null;
    private int ogDownloaded = 0;// 0 not checked, 1 finished, 2 missing or not matching

    public BaseModel base;

    public DownFile(BaseModel base) {
        mirrorBit = null;
        this.base = base;
    }

    /**
     * Reads targeturl, filepath, size, first, last, woffset and hash from the object; the numeric
     * keys default to "-1", and hash falls back to the "md5" key.
     */
    public static DownFile newInstance(BaseModel model, JSONObject fileobj) {
        DownFile downFile = new DownFile(model);
        String targeturl = fileobj.optString("targeturl");

        // A URL is used as given when there is no root URI, when it already contains the root, or
        // when it starts with "http"; otherwise it is treated as relative and appended to the root
        // URI, e.g. "a/b.zip" under the root becomes root + "/a/b.zip".
        if (null == model.rooturi
                || targeturl.contains(model.rooturi.toString())
                || targeturl.startsWith("http")
        ) {
            downFile.targeturl = fileobj.optString("targeturl");
        } else {
            downFile.targeturl = Uri.withAppendedPath(model.rooturi, targeturl).toString();
        }
        downFile.targeturl = Untitles.getEncodedUrl(downFile.targeturl);

        downFile.filepath = fileobj.optString("filepath");
        downFile.size = Untitles.get(fileobj.optString("size", "-1"));
        downFile.first = Untitles.get(fileobj.optString("first", "-1"));
        downFile.last = Untitles.get(fileobj.optString("last", "-1"));
        downFile.woffset = Untitles.get(fileobj.optString("woffset", "-1"));
        downFile.hash = fileobj.optString("hash", fileobj.optString("md5"));

        downFile.filepathOrigin = downFile.filepath;
        File targetfile;

        // A path that does not already contain rootpath is treated as relative to it.
        if (!downFile.filepathOrigin.contains(model.rootpath)) {
            targetfile = new File(model.rootpath, downFile.filepathOrigin);
        } else {
            targetfile = new File(downFile.filepathOrigin);
        }

        downFile.filepath = targetfile.getPath();
        // The temp name hashes filepath, targeturl, size, first and last, so it must be built
        // after filepath is resolved and the range fields are set. It sits in the same folder as
        // the target file.
        downFile.tmpfilepath = new File(targetfile.getParentFile(), downFile.tmpFileName()).getPath();
        downFile.subType = DownloadTypeUtil.parseType(downFile.targeturl);

        // The first entry whose URL type is not Other sets the model's type, if the model has none
        // yet.
        if (TextUtils.isEmpty(model.type) && !DownloadType.Other.value.equalsIgnoreCase(downFile.subType)) {
            model.type = downFile.subType;
        }

        return downFile;
    }

    /**
     * Array layout: [0] URL, [1] first, [2] last, [3] size, [4] hash, [5] path. Long.parseLong
     * throws NumberFormatException for a non-numeric range field.
     */
    public static DownFile newInstance(BaseModel model, String[] fileattr) {
        DownFile downFile = new DownFile(model);

        if (null == model.rooturi
                || fileattr[0].contains(model.rooturi.toString())
                || fileattr[0].startsWith("http")
        ) {
            downFile.targeturl = fileattr[0];
        } else {
            downFile.targeturl = Uri.withAppendedPath(model.rooturi, fileattr[0]).toString();
        }
        downFile.targeturl = Untitles.getEncodedUrl(downFile.targeturl);

        downFile.first = Long.parseLong(fileattr[1]);
        downFile.last = Long.parseLong(fileattr[2]);
        downFile.size = Long.parseLong(fileattr[3]);
        // All three negative, e.g. -1/-1/-1, means an unknown whole file: size becomes 0 and
        // first/last stay -1.
        if (downFile.first < 0 && downFile.last < 0 && downFile.size < 0) {
            downFile.size = 0;
        }
        // All zero, e.g. 0/0/0, means no range: first and last become -1 so size() and
        // isFirstLastType() do not treat it as a range.
        if (downFile.first == 0 && downFile.last == 0 && downFile.size == 0) {
            downFile.last = -1;
            downFile.first = -1;
        }

        downFile.hash = fileattr[4];
        downFile.filepathOrigin = fileattr[5];
        File targetfile;

        if (!downFile.filepathOrigin.contains(model.rootpath)) {
            targetfile = new File(model.rootpath, downFile.filepathOrigin);
        } else {
            targetfile = new File(downFile.filepathOrigin);
        }

        downFile.filepath = targetfile.getPath();
        downFile.tmpfilepath = new File(targetfile.getParentFile(), downFile.tmpFileName()).getPath();
        downFile.subType = DownloadTypeUtil.parseType(downFile.targeturl);

        if (TextUtils.isEmpty(model.type) && !DownloadType.Other.value.equalsIgnoreCase(downFile.subType)) {
            model.type = downFile.subType;
        }

        return downFile;
    }

    /**
     * Splits this entry's range into sliceSize ranged entries. The middle slices and the last
     * slice are each sliceByteSize / sliceSize bytes, and the first slice takes the rest. For size
     * 1000, first -1, sliceSize 3 and sliceByteSize 300, the step is 100 and the slices are
     * [0,800], [800,900] and [900,1000]. With sliceSize 1 the single slice spans the whole range.
     */
    public DownFile[] split(int sliceSize, long sliceByteSize) {
        DownFile[] downFiles = new DownFile[sliceSize];
        long originSize = size();
        long sliceSizeBySliceByteSize = sliceByteSize / sliceSize;
        long rangeMinValue = Math.max(0, this.first);
        long rangeNextMinValue = originSize - (sliceSize - 1) * sliceSizeBySliceByteSize + rangeMinValue;
        // The first slice is given this file's temp path as its own path; the other slices get
        // "-slice-<from>-<to>.orbit.tmp" names next to the target. Each slice is built with size
        // "-1" and hash "NotMD5", so it is sized by its range and skips the hash check.
        downFiles[0] =
                DownFile.newInstance(
                        base,
                        new String[]{
                                this.targeturl,
                                rangeMinValue + "",
                                rangeNextMinValue + "",
                                "-1",
                                "NotMD5",
                                this.tmpfilepath
                        }
                );
        rangeMinValue = rangeNextMinValue;

        for (int i = 1; i < sliceSize - 1; i++) {
            rangeNextMinValue = rangeMinValue + sliceSizeBySliceByteSize;
            downFiles[i] =
                    DownFile.newInstance(
                            base,
                            new String[]{
                                    this.targeturl,
                                    rangeMinValue + "",
                                    rangeNextMinValue + "",
                                    "-1",
                                    "NotMD5",
                                    this.filepath + "-slice-" + rangeMinValue + "-" + rangeNextMinValue + ".orbit.tmp"
                            }
                    );
            rangeMinValue = rangeNextMinValue;
        }
        // the last slice ends at the end of the whole range
        rangeNextMinValue = Math.max(0, this.first) + originSize;
        if (sliceSize > 1) downFiles[sliceSize - 1] =
                DownFile.newInstance(
                        base,
                        new String[]{
                                this.targeturl,
                                rangeMinValue + "",
                                rangeNextMinValue + "",
                                "-1",
                                "NotMD5",
                                this.filepath + "-slice-" + rangeMinValue + "-" + rangeNextMinValue + ".orbit.tmp"
                        }
                );

        // Slices keep the parent's mirror choice, set directly so their mirrorBit is not touched.
        for (int i = 0; i < sliceSize; i++) {
            downFiles[i].mirrorIndex = this.mirrorIndex;
        }

        return downFiles;
    }

    /**
     * Collects the entries in the "downfile" array, skipping items that are not objects. It then
     * appends the entries from a list file: model.dltFilelist if set, else the "downlist" file
     * read from offset for count entries. Each list file is read only if it exists and is
     * non-empty.
     */
    public static List<DownFile> newInstances(BaseModel model, JSONObject obj) {
        List<DownFile> downFileList = new LinkedList<>();
        JSONArray downFiles = obj.optJSONArray("downfile");
        if (null != downFiles && downFiles.length() > 0) {
            for (int index = 0; index != downFiles.length(); index++) {
                JSONObject downFile = downFiles.optJSONObject(index);
                if (null == downFile) continue;
                downFileList.add(DownFile.newInstance(model, downFile));
            }
        }

        if (!TextUtils.isEmpty(model.dltFilelist)) {
            File filelist = new File(model.dltFilelist);
            if (filelist.exists() && filelist.isFile() && 0 < filelist.length()) {
                new ParamFileIo().read(model, filelist, downFileList);
            }
        } else if (obj.has("downlist")) {
            JSONObject downList = obj.optJSONObject("downlist");
            if (null != downList) {
                String filelist = downList.optString("filelist");
                File pickFile = new File(filelist);
                int count = downList.optInt("count");
                int offset = downList.optInt("offset");
                if (pickFile.exists() && pickFile.isFile() && 0 < pickFile.length()) {
                    new ParamFileIo().read(model, pickFile, downFileList, offset, count);
                }
            }
        }

        return downFileList;
    }

    /**
     * Returns null when there is no "downlist" block or all checks pass. Otherwise it returns the
     * message of the last failing check, since each later one overwrites msg. Count must be
     * positive and count - offset must not exceed listSize: count 10, offset 2 and listSize 5 give
     * 8 > 5, which fails.
     */
    public static String checkDlList(BaseModel model, JSONObject obj, int listSize) {
        JSONObject downList = obj.optJSONObject("downlist");
        if (null != downList) {
            int dlCount = downList.optInt("count");
            int dlOffset = downList.optInt("offset");
            String msg = null;
            if (0 >= dlCount || (dlCount - dlOffset) > listSize) {
                msg = "invalid [count] in downlist";
                LogUtil.e(TAG, msg);
            }
            if (0 > dlOffset) {
                msg = "invalid [offset] in downlist";
                LogUtil.e(TAG, msg);
            }
            if (!model.dltValid) {
                msg = "invalid [count] or [offset] in downlist";
                LogUtil.e(TAG, msg);
            }
            return msg;
        }
        return null;
    }

    /**
     * Returns "" when valid. The checks all run and each failure overwrites log, so only the
     * message of the last failing rule is returned, with this entry appended.
     */
    public String check() {
        String log = "";
        if (first > last) {
            log = "invalid param [first], [first] must be smaller than [last]";
        }
        if (0 < last && 0 > first) {
            log = "invalid param [first], [first] and [last] should not be less than 0 either";
        }
        // Side effect: when a positive last is set, a positive size is dropped (set to -1) so that
        // the range decides the length.
        if (0 < last && 0 < size) {
            LogUtil.i(TAG, "invalid param [last], [first-last] mode should not work with [size]");
            size = -1;
        }
        if (TextUtils.isEmpty(targeturl) || !Untitles.isHttpsUrl(targeturl)) {
            log = "invalid param [targeturl]: " + targeturl + " must be a valid url";
        }
        if (!isOtherType() && targeturl.startsWith("http:")) {
            log = "invalid param [targeturl]: list/patch mode do not support http, https is required";
        }
        if (!targeturl.startsWith("http")) {
            log = "invalid param [targeturl]: url https is required";
        }
        if (TextUtils.isEmpty(filepath) && !base.rammode) {
            log = "invalid param [filepath]: filepath";
        }
        if (isListType() && isFirstLastType()) {
            log = "invalid param [first/last], list mode not support [first/last] mode";
        }
        if (isFirstLastType() && TextUtils.equals(subType, DownloadType.Update.value)) {
            log = "[" + targeturl + "] may be list type url, but first/last set";
        }
        // The 200-character limit applies to the file name only, not to the whole path.
        if (new File(tmpfilepath).getName().length() > 200 || new File(filepath).getName().length() > 200) {
            log = "please shorten the file name, its length's been too long: " + filepath;
        }
        if (!TextUtils.isEmpty(log)) {
            log += ": " + this;
            LogUtil.e(TAG, log);
        }
        return log;
    }

    /**
     * Creates the temp file's parent folders. List entries delete any old temp file so that they
     * always start fresh rather than resume.
     */
    public void onDlStart() {
        if (!base.rammode) {
            File tmpfile = new File(tmpfilepath);
            Untitles.mkdir(tmpfile.getParentFile());
            if (isListType()) {
                tmpfile.delete();
            }
        } else {
            LogUtil.i(TAG, "no mkdir in rammode");
        }
    }

    /**
     * An existing target file is only logged. The temp file is then renamed onto it, and the entry
     * is marked finished even in RAM mode.
     */
    public void onDlFinish() {
        if (!base.rammode) {
            File video = new File(filepath);
            File tmpfile = new File(tmpfilepath);
            if (video.exists() && video.isFile() && 0 < video.length()) {
                LogUtil.i(TAG, "[" + video + "] already exist");
            }
            if (tmpfile.exists() && tmpfile.isFile()) {
                tmpfile.renameTo(video);
            }
        } else {
            LogUtil.i(TAG, "no rename in rammode");
        }
        ogDownloaded = 1;
    }

    public void onDlError() {
    }

    /**
     * The range length wins when last > first, e.g. first 100 and last 600 give 500; otherwise the
     * stored size, which may be -1 or 0, is returned.
     */
    public long size() {
        if (last > first) {
            return last - first;
        }
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public short getMirrorIndex() {
        return mirrorIndex;
    }

    /**
     * Only a changed index is stored. mirrorBit is created on the first change even for a negative
     * index, but only indexes of 0 and above are set in it.
     */
    public void setMirrorIndex(short mirrorIndex) {
        if (mirrorIndex != this.mirrorIndex) {
            this.mirrorIndex = mirrorIndex;
            if (null == mirrorBit) {
                mirrorBit = new MirrorBit();
            }
            if (0 <= this.mirrorIndex) {
                mirrorBit.set(this.mirrorIndex);
            }
        }
    }

    public boolean isFirstLastType() {
        // True only when no size is given and a real range is set.
        return 0 >= size && last > first;
    }

    /**
     * Keeps the temp length in cachedTmpLength before deleting, and only if it is positive, so a
     * later zero-length or missing file does not wipe the last known value.
     */
    public void tryDeleteTmp() {
        File tmpfile = new File(tmpfilepath);
        long tmpsize = tmpfile.length();
        if (0 < tmpsize) {
            cachedTmpLength = tmpsize;
        }
        boolean deleted = tmpfile.delete();
        LogUtil.i(TAG, "del tmp file:" + tmpfilepath + ":" + deleted);
    }

    public boolean dlParted() {
        return 0 < tmpFileLength();
    }

    public long tmpFileLength() {
        File tmpfile = new File(tmpfilepath);
        return tmpfile.exists() && tmpfile.isFile() ? tmpfile.length() : 0;
    }

    public long fmFileLength() {
        File video = new File(filepath);
        return video.exists() && video.isFile() ? video.length() : 0;
    }

    /**
     * List entries, renew mode and RAM mode always download again, so dlFinished() reports false
     * for them.
     */
    public boolean isRenew() {
        if (isListType()) {
            return true;
        }
        return base.isrenew || base.rammode;
    }

    /**
     * The first call checks the target file, then caches the result in ogDownloaded until
     * resetDlState(). The file must exist and match the expected size (any size passes when size()
     * <= 0). When a real hash is set, the file must also match it.
     */
    public boolean dlFinished() {
        if (isRenew()) {
            return false;
        }

        if (0 == ogDownloaded) {
            File file = new File(filepath);
            if (file.exists()) {
                long expectedSize = size();

                boolean sizeValidity = false;
                if (0 >= expectedSize || expectedSize == file.length()) {
                    sizeValidity = true;
                }

                boolean hashValidity = false;
                if (sizeValidity) {
                    // The short-circuit keeps localOgHash(), which digests the whole file, from
                    // running when there is no expected hash.
                    if (TextUtils.isEmpty(hash) || "NotMD5".equalsIgnoreCase(hash) || isHashEquals(localOgHash())) {
                        hashValidity = true;
                    }
                }

                ogDownloaded = (sizeValidity && hashValidity) ? 1 : 2;
            } else {
                ogDownloaded = 2;
            }
        }
        return 1 == ogDownloaded;
    }

    public void resetDlState() {
        ogDownloaded = 0;
    }

    /**
     * An empty expected hash or "NotMD5" matches anything. Otherwise the local hash must be
     * non-empty and equal, ignoring case.
     */
    public boolean isHashEquals(String localHash) {
        return TextUtils.isEmpty(hash) || "NotMD5".equalsIgnoreCase(hash) || (!TextUtils.isEmpty(localHash) && TextUtils.equals(hash.toLowerCase(), localHash.toLowerCase()));
    }

    private boolean isSizeEqual(String iopath) {
        long expectedSize = size();
        long actualSize = new File(iopath).length();
        return 0 >= expectedSize || expectedSize == actualSize;
    }

    public boolean isDlSizeEqual() {
        return isSizeEqual(tmpfilepath);
    }

    /**
     * DigestIo is created once per entry and reused. Each call hashes again and stores the result
     * in cachedLocalDlHash.
     */
    public String localDlHash() {
        if (null == digest) {
            digest = new DigestIo(this);
        }
        cachedLocalDlHash = digest.digestDl();
        return cachedLocalDlHash;
    }

    public String localOgHash() {
        if (null == digest) {
            digest = new DigestIo(this);
        }
        cachedLocalOgHash = digest.digestOg();
        return cachedLocalOgHash;
    }

    private String tmpFileName() {
        return simpleHash() + ".orbit.tmp";
    }

    /**
     * Three parts joined by "_": the hash of path plus URL, the hash of size_first_last, and the
     * sum of the path and URL lengths. Different ranges of one URL therefore get different temp
     * names.
     */
    public String simpleHash() {
        return (filepath + "_" + targeturl).hashCode()
                + "_" + (size + "_" + first + "_" + last).hashCode()
                + "_" + (filepath.length() + targeturl.length());
    }

    public int simpleHashCode() {
        if (0 == cachedHashCode) {
            cachedHashCode = simpleHash().hashCode();
        }
        return cachedHashCode;
    }

    public boolean isOtherType() {
        return DownloadType.Other.value.equalsIgnoreCase(subType) || base.isOtherType();
    }

    /**
     * A list or patch type on the model wins. Otherwise the entry's own URL type counts only when
     * the model is not set to Other or to the opposite type.
     */
    public boolean isListType() {
        return base.isListType() || (!base.isOtherType() && !base.isPatchType() && (TextUtils.equals(subType, DownloadType.Update.value) || TextUtils.equals(subType, DownloadType.List.value)));
    }

    public boolean isPatchType() {
        return base.isPatchType() || (!base.isOtherType() && !base.isListType() && (TextUtils.equals(subType, DownloadType.Gdl.value) || TextUtils.equals(subType, DownloadType.Gph.value) || TextUtils.equals(subType, DownloadType.Gsf.value) || TextUtils.equals(subType, DownloadType.Patch.value)));
    }

    @Override
    public String toString() {
        return "[" +
                "targeturl='" + targeturl +
                "', filepath='" + filepath +
                "', size=" + size +
                ", first=" + first +
                ", last=" + last +
                ", hash='" + hash +
                "', mirrorIndex=" + mirrorIndex
                + "]";
    }
}
