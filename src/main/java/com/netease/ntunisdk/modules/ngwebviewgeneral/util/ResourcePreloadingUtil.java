/*
 * Maps WebView resource requests to local files according to a JSON config. parseConfig rebuilds
 * two shared static collections. resourceMap holds lists built from array or object values, keyed
 * by the top-level key. resourceConfigList holds one entry per plain-value key. getActualFilePath
 * resolves one config against one request by URL prefix, exact URL or bare file name. When the
 * config points at a directory, it defers to findFileInDirectory, which keeps the result inside
 * that directory. matches wraps the lookup as a boolean, and getMimeType picks a content type from
 * the file extension.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.text.TextUtils;
import android.webkit.WebResourceRequest;

import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.ResourceConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourcePreloadingUtil {
    private static final String TAG = "ResourcePreloadingUtil";
    /**
     * Maps each top-level config key to the configs built from its array or object value; a key
     * whose value yields no entries is not stored.
     */
    public static Map<String, List<ResourceConfig>> resourceMap = new ConcurrentHashMap<>();
    /**
     * Holds the configs from top-level keys whose value is neither an array nor an object; each
     * one keeps that key as its request URL.
     */
    public static List<ResourceConfig> resourceConfigList = new CopyOnWriteArrayList<>();

    /**
     * Both collections are cleared before parsing, so each call replaces the previous config.
     * Malformed JSON is only logged and leaves both collections empty. A failure partway through
     * keeps whatever keys were added before it.
     */
    public static void parseConfig(String json) {
        try {
            NgWebviewLog.d(TAG, "parseConfig json: " + json);
            if (!resourceMap.isEmpty()) {
                resourceMap.clear();
            }
            if (!resourceConfigList.isEmpty()) {
                resourceConfigList.clear();
            }
            JSONObject jObject = new JSONObject(json);
            Iterator<String> keys = jObject.keys();
            while (keys.hasNext()) {
                String targetUrl = keys.next();
                List<ResourceConfig> configTempList = new ArrayList<>();
                // Example: {"K": ["a.js", 3]} gives two configs under K. The first has file path
                // "a.js"; the second has no file path, because a non-string element is still added
                // but its path is never set. Neither config has a request URL.
                if (jObject.opt(targetUrl) instanceof JSONArray) {
                    JSONArray array = jObject.getJSONArray(targetUrl);
                    for (int i = 0; i < array.length(); ++i) {
                        ResourceConfig config = new ResourceConfig();
                        if (array.get(i) instanceof String) {
                            config.setFilePath((String) array.get(i));
                        }
                        NgWebviewLog.d(TAG, "parseConfig configTempList add config success: " + config);
                        configTempList.add(config);
                    }
                } else if (jObject.opt(targetUrl) instanceof JSONObject) {
                    // Example: {"K": {"U": "d/x.js"}} gives one config under K with request URL U
                    // and file path "d/x.js"; a missing inner value becomes an empty path.
                    JSONObject jsonObject = jObject.getJSONObject(targetUrl);
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        ResourceConfig config = new ResourceConfig();
                        config.setRequestUrl(key);
                        config.setFilePath(jsonObject.optString(key, ""));
                        NgWebviewLog.d(TAG, "parseConfig configTempList add config success: " + config);
                        configTempList.add(config);
                    }
                } else {
                    // A plain value such as "K": "d/y.css" goes to resourceConfigList instead.
                    // configTempList then stays empty, so nothing is put into resourceMap under K.
                    ResourceConfig config = new ResourceConfig();
                    config.setRequestUrl(targetUrl);
                    config.setFilePath(jObject.optString(targetUrl, ""));
                    NgWebviewLog.d(TAG, "parseConfig resourceConfigList add config success: " + config);
                    resourceConfigList.add(config);
                }

                NgWebviewLog.d(TAG, "parseConfig resourceMap put configTempList success, targetUrl: " + targetUrl);
                if (!configTempList.isEmpty()) {
                    resourceMap.put(targetUrl, configTempList);
                }
            }
        } catch (Exception e) {
            NgWebviewLog.e(TAG, "parseConfig Exception: " + e.getMessage());
        }
    }

    /**
     * True exactly when getActualFilePath finds a path, so a match check performs the same
     * file-system checks as the lookup.
     */
    public static boolean matches(ResourceConfig config, WebResourceRequest request) {
        NgWebviewLog.d(TAG, "matches...");
        NgWebviewLog.d(TAG, "config: " + config.toString());
        NgWebviewLog.d(TAG, "request: " + request.getUrl().toString());

        if (getActualFilePath(config, request) != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the local path to serve, or null when config or request is null or nothing matches.
     * Modes are tried in this order: prefix, exact URL, then bare file name when the config has no
     * request URL.
     */
    public static String getActualFilePath(ResourceConfig config, WebResourceRequest request) {
        if (config == null || request == null) {
            return null;
        }

        String requestUrl = request.getUrl().toString();

        // Case 1: Prefix match mode - only check prefix, don't compare full URL
        if (config.isPrefixMatch() && !TextUtils.isEmpty(config.getRequestUrl())) {
            // Prefix mode ignores isDirectory and always searches a directory. With prefix "P/"
            // and request "P/static/js/app.js", relativePath is "static/js/app.js", looked up
            // under the file path. The raw URL string is cut, so a query string stays in
            // relativePath.
            if (requestUrl.startsWith(config.getRequestUrl())) {
                // Extract the remaining path after the prefix
                String relativePath = requestUrl.substring(config.getRequestUrl().length());
                return findFileInDirectory(config.getFilePath(), relativePath);
            }
            return null;
        }

        // Case 2: Non-prefix match mode
        // Case 2a: RequestUrl available, compare full URL
        if (!TextUtils.isEmpty(config.getRequestUrl())) {
            // An exact URL match with a directory config looks up only the last path segment, such
            // as "app.js", directly in that directory.
            if (requestUrl.equals(config.getRequestUrl())) {
                // If filePath is a directory, find the matching file
                if (config.isDirectory()) {
                    String fileName = getFileNameFromUrl(requestUrl);
                    return findFileInDirectory(config.getFilePath(), fileName);
                } else {
                    // Direct file mapping
                    return config.getFilePath();
                }
            }
            return null;
        }

        // Case 2b: RequestUrl not available, compare file names
        String fileName = getFileNameFromUrl(requestUrl);
        NgWebviewLog.d(TAG, "fileName: " + fileName);
        
        // For a URL ending in "/" the file name is empty, so the directory lookup returns null.
        if (config.isDirectory()) {
            // If filePath is a directory, look for matching file
            return findFileInDirectory(config.getFilePath(), fileName);
        } else {
            // filePath is a file, compare with its name
            NgWebviewLog.d(TAG, "getFileName(config.getFilePath()): " + getFileName(config.getFilePath()));
            // Only names are compared, so a request on any host or path whose last segment is
            // "app.js" maps to a config file named app.js.
            if (fileName.equals(getFileName(config.getFilePath()))) {
                return config.getFilePath();
            }
        }

        return null;
    }

    /**
     * Find a matching file in the directory.
     * Supports both direct file name matching and relative path matching for security.
     *
     * @param directoryPath The directory path (from filePath field)
     * @param relativePath The relative path to match (e.g., "./static/js/app.js" or "app.js")
     * @return The actual file path if found, null otherwise
     */
    public static String findFileInDirectory(String directoryPath, String relativePath) {
        // An empty directory or relative path returns null at once; this includes a URL whose last
        // segment is empty.
        if (TextUtils.isEmpty(directoryPath) || TextUtils.isEmpty(relativePath)) {
            return null;
        }

        try {
            // Use File object for safer path handling
            File directory = new File(directoryPath);
            
            // Validate directory exists
            if (!directory.exists() || !directory.isDirectory()) {
                NgWebviewLog.d(TAG, "Directory does not exist or is not a directory: " + directoryPath);
                return null;
            }

            // Construct file path using File's path joining mechanism
            File targetFile = new File(directory, relativePath);

            // Get canonical paths for security check
            String canonicalDirectoryPath = directory.getCanonicalPath();
            // Canonical paths resolve "." and ".." segments and symbolic links, so "../x" under
            // "/d" becomes "/x" and fails the check below. Appending the separator stops "/d2/a"
            // from passing as inside "/d". The path returned on success is this canonical form.
            String canonicalFilePath = targetFile.getCanonicalPath();

            // Ensure the file is within the specified directory
            if (!canonicalFilePath.startsWith(canonicalDirectoryPath + File.separator) && 
                !canonicalFilePath.equals(canonicalDirectoryPath)) {
                NgWebviewLog.e(TAG, "Path traversal detected, relativePath: " + relativePath);
                return null;
            }

            // Check if file exists
            if (targetFile.exists() && targetFile.isFile()) {
                NgWebviewLog.d(TAG, "Found matching file: " + canonicalFilePath);
                return canonicalFilePath;
            }

            // A relative path that resolves to the directory itself passes the containment check
            // but fails isFile, so it ends here with null.
            NgWebviewLog.d(TAG, "No matching file found for: " + relativePath + " in directory: " + directoryPath);
            return null;
        } catch (Exception e) {
            // Errors such as I/O failures while resolving canonical paths are logged and give
            // null.
            NgWebviewLog.e(TAG, "findFileInDirectory Exception: " + e.getMessage());
        }

        return null;
    }

    /**
     * Returns the part of the URL path after the last slash, without query or fragment. A URL
     * whose path is /static/app.js and whose query is v=2 gives "app.js". An unparsable URL, or
     * one with no path, gives "".
     */
    private static String getFileNameFromUrl(String fullPath) {
        String resourceName = "";
        try {
            java.net.URI uri = new URI(fullPath);
            String path = uri.getPath();
            resourceName = path != null ? path.substring(path.lastIndexOf('/') + 1) : "";
        } catch (Exception e) {
            NgWebviewLog.e(TAG, "getFileNameFromUrl Exception: " + e.getMessage());
        }
        return resourceName;
    }

    private static String getFileName(String filePath) {
        return new File(filePath).getName();
    }

    /**
     * Takes the lower-cased text after the last dot anywhere in the string, so "A.PNG" gives
     * image/png. "a.js?v=1" yields extension "js?v=1" and falls back to application/octet-stream.
     * The same fallback applies to an unknown extension, no dot, or a trailing dot.
     */
    public static String getMimeType(String url) {
        String type = "application/octet-stream";
        if (url == null || url.isEmpty()) {
            return type;
        }

        int dotIndex = url.lastIndexOf('.');
        if (dotIndex >= 0 && dotIndex != url.length() - 1) {
            String ext = url.substring(dotIndex + 1).toLowerCase();
            switch (ext) {
                case "js":
                    type = "text/javascript";
                    break;
                case "css":
                    type = "text/css";
                    break;
                case "html":
                    type = "text/html";
                    break;
                case "png":
                    type = "image/png";
                    break;
                case "gif":
                    type = "image/gif";
                    break;
                case "jpg":
                case "jpeg":
                    type = "image/jpeg";
                    break;
                case "woff":
                    type = "application/font-woff";
                    break;
                case "woff2":
                    type = "font/woff2";
                    break;
            }
            NgWebviewLog.d(TAG, "getMimeType type: "+type);
        }
        return type;
    }
}
