package com.netease.mpay.widget.net;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public abstract class UrlUtils {
    /**
     * Converts the given array into a UTF-8 query string.
     * @param params The array to convert.
     * @return A UTF-8 query string in the format {@code name1=value1&name2=value2&...}.
     */
    public static String toQueryString(ArrayList params) {
        try {
            return toQueryString(params, "UTF-8");
        } catch(UnsupportedEncodingException e) {
            // UTF-8 is supported on every Java platform, so callers should not see this null.
            return null;
        }
    }

    /**
     * Converts the given array into a query string, encoded using the given
     * character encoding.
     * @param params The array to convert.
     * @param charset A character encoding name.
     * @return A query string in the format {@code name1=value1&name2=value2&...}.
     * @throws UnsupportedEncodingException when the given encoding is not supported by the VM.
     */
    public static String toQueryString(ArrayList params, String charset) throws UnsupportedEncodingException {
        // params must be non-null and hold only NameValuePair items. A null value encodes as empty, so
        // [a=1, b=null] gives "a=1&b=". URLEncoder writes spaces as "+".
        StringBuilder queryString = new StringBuilder();
        for(int i = 0; i < params.size(); i++) {
            NameValuePair param = (NameValuePair)params.get(i);
            if(i != 0) {
                queryString.append("&");
            }
            queryString.append(URLEncoder.encode(param.getName(),charset));
            queryString.append("=");
            queryString.append(URLEncoder.encode(param.getValue() != null ? param.getValue() : "",charset));
        }
        return queryString.toString();
    }

    /**
     * When names clash, the sender entry wins, and the kept biz entries are appended after all
     * sender entries. If one list is null, the other list itself is returned. A null biz entry is
     * always appended.
     */
    public static ArrayList mergeParams(ArrayList senderParams, ArrayList bizParams) {
        if(senderParams == null && bizParams == null) {
            return new ArrayList();
        }
        if(senderParams == null) {
            return bizParams;
        }
        if(bizParams == null) {
            return senderParams;
        }
        ArrayList result = new ArrayList(senderParams);
        for(Object _bizParam : bizParams) {
            NameValuePair bizParam = (NameValuePair)_bizParam;
            boolean skip = false;
            for(Object _senderParam : result) {
                NameValuePair senderParam = (NameValuePair)_senderParam;
                if(senderParam == null || bizParam == null) continue;
                if(TextUtils.equals(senderParam.getName(),bizParam.getName())) {
                    skip = true;
                    break;
                }
            }
            if(skip) continue;
            result.add(bizParam);
        }
        return result;
    }

    /**
     * Reads to end of stream into memory. The stream is left open.
     */
    public static byte[] readStream(InputStream is) throws IOException {
        int bufferSize = 16384;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buf = new byte[bufferSize];
        int c;
        while((c = is.read(buf, 0, bufferSize)) != -1) {
            os.write(buf, 0, c);
        }
        os.flush();
        return os.toByteArray();
    }
}
