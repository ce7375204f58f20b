/*
 * Holds compiled chat regexes in three groups: blocking patterns that blank a whole message,
 * masking patterns that star out matches, and named rule sets used only through filter_with_key.
 * setContext builds the shared instance, and its constructor reads the rule files at once, so
 * getInstance returns null before that call. Each rule file is read from the Cocos2d-x data
 * directory when it exists there, else from the app assets.
 */
package com.netease.xyq;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.cocos2dx.lib.Cocos2dxHelper;

public class FilterChat {

	private static FilterChat instance = null;

	private static Context sContext = null;

	public static void setContext(Context context) {
		sContext = context;
		// Each call rebuilds the instance, which drops any rules added at run time and rereads the
		// files.
		instance = new FilterChat();
	}

	ArrayList<Pattern> filterPat = new ArrayList<Pattern>();

	ArrayList<Pattern> replacePat = new ArrayList<Pattern>();

	Map<String, ArrayList<Pattern>> mapPat = new HashMap<String, ArrayList<Pattern>>();

	private FilterChat() {
		batchAddRE(getREFileContent("forbid_re.txt"), filterPat);
		batchAddRE(getREFileContent("ban_re.txt"), filterPat);
		batchAddRE(getREFileContent("miles_low_lv_re.txt"), filterPat);
		batchAddRE(getREFileContent("miles_re.txt"), filterPat);
		batchAddRE(getREFileContent("replace_re.txt"), replacePat);
	}

	private static String getREFilePath(String filename) {
		String path = Cocos2dxHelper.getCocos2dxDataDirectory() + "/"
				+ filename;

		File file = new File(path);
		// A copy in the data directory wins over the bundled asset; returning the bare name is
		// what tells getREFileContent to open the asset instead.
		if (file.exists())
			path = path;
		else
			path = filename;

		return path;
	}

	private static String getREFileContent(String filename) {
		byte[] reFileContent = null;

		try {
			String path = getREFilePath(filename);

			if (!path.equals(filename)) {
				FileInputStream is = new FileInputStream(path);

				// The whole file is taken with one read sized by available(); any failure is
				// printed and leaves the content null, which yields an empty string and so no
				// rules.
				reFileContent = new byte[is.available()];
				is.read(reFileContent);
				is.close();
			} else {
				InputStream is = sContext.getAssets().open(path);

				reFileContent = new byte[is.available()];
				is.read(reFileContent);
				is.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (reFileContent == null)
			return "";
		return EncodingUtils.getString(reFileContent, "UTF-8");
	}

	private void batchAddRE(String res, ArrayList<Pattern> pats) {
		String[] rules = res.split("\n");
		for (String v : rules) {
			// The length test runs before trimming, so a line must exceed five characters counting
			// any trailing carriage return; e.g. "abc\r" is skipped. An invalid regex throws from
			// Pattern.compile and aborts construction.
			if (v.length() > 5)
				pats.add(Pattern.compile(v.trim()));
		}
	}

	public String filter(String str) {
		for (Pattern v : filterPat) {
			if (v.matcher(str).find()) {
				// One blocking match discards the whole message rather than masking it.
				return "";
			}
		}
		for (Pattern v : replacePat) {
			Matcher m = v.matcher(str);
			if (m.find()) {
				Log.d("cocos2d-x", m.group());
				// Every match becomes a single star, e.g. a pattern matching "cheats" turns "no
				// cheats here" into "no * here"; later patterns then see the already masked text.
				String rep = m.replaceAll("*");
				str = rep;
			}
		}
		return str;
	}

	public void clear() {
		filterPat.clear();
		replacePat.clear();
		// Named rule sets are removed as well, so add_rule_re ignores their keys until create_rule
		// runs again.
		mapPat.clear();
	}

	public void add_forbid(String regex) {
		if (regex.length() > 5)
			filterPat.add(Pattern.compile(regex.trim()));
	}

	public void add_replace(String regex) {
		if (regex.length() > 5)
			replacePat.add(Pattern.compile(regex.trim()));
	}

	public void create_rule(String key) {
		if (!mapPat.containsKey(key)) {
			ArrayList<Pattern> r = new ArrayList<Pattern>();
			mapPat.put(key, r);
		}
	}

	public void add_rule_re(String key, String regex) {
		if (!mapPat.containsKey(key))
			return;
		if (regex.length() > 5)
			mapPat.get(key).add(Pattern.compile(regex.trim()));
	}

	public String filter_with_key(String key, String str) {
		String rep = str;
		// An unknown key returns the text unchanged; named sets only mask and never blank a
		// message.
		if (!mapPat.containsKey(key))
			return str;
		for (Pattern v : mapPat.get(key)) {
			Matcher m = v.matcher(rep);
			if (m.find()) {
				rep = m.replaceAll("*");
			}
		}
		return rep;
	}

	public static FilterChat getInstance() {
		return instance;
	}
}
