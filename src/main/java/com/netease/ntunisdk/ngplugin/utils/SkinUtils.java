/*
 * Static helpers that a skinning and dynamic-text layer calls while views are inflated or
 * restyled. Layout inflaters are hooked by writing a SkinFactory2 into their private factory
 * fields. dynamicText first reads string resource ids from a view's XML attributes into the shared
 * idMap. It then turns each id into an entry name through the plugin's skin resources, swaps in
 * the text cached in TextCache under that name, and clears idMap. replaceId walks a view tree and
 * remaps plugin-package view ids and RelativeLayout rules through the skin manager. The rest
 * covers fonts, text selection handles, per-widget setters, hex and MD5 helpers, a heap-based trim
 * check and a stored force-shutdown flag.
 */
package com.netease.ntunisdk.ngplugin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.Toolbar;

import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.core.PluginLanguage;
import com.netease.ntunisdk.ngplugin.dynamic.TextCache;
import com.netease.ntunisdk.ngplugin.skin.SkinFactory2;

import java.io.File;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkinUtils {
    /**
     * Attribute names whose string resource ids getUseStringId collects. Only these names can
     * later be replaced by dynamicText.
     */
    private static final List<String> paramList = new ArrayList<String>();
    static {
        paramList.add("text");
        paramList.add("hint");
        paramList.add("title");
        paramList.add("textOn");
        paramList.add("textOff");
        paramList.add("subtitle");
        paramList.add("queryHint");
        paramList.add("completionHint");
    }
    /**
     * Shared scratch map from attribute name to resource id. getUseStringId fills it and
     * dynamicText reads it, then clears it, so one view's ids never carry over to the next
     * inflated view. A call to getUseStringId outside dynamicText leaves entries behind until the
     * next clear.
     */
    private static final Map<String, Integer> idMap = new HashMap<String, Integer>();

    /**
     * The four levels are distinct single bits (1, 2, 4, 8). shouldTrimMemory compares them with
     * ==, so passing a combined value such as 3 matches no branch and returns false.
     */
    public static final int TRIM_MEMORY_SKIN = 1; // 自定义皮肤系统的内存释放级别
    public static final int TRIM_MEMORY_ASSIST_BACKGROUND_ACTIVITY = 1 << 1;
    public static final int TRIM_MEMORY_ASSIST_BACKGROUND_VIEW = 1 << 2;
    public static final int TRIM_MEMORY_SHADOW = 1 << 3;
    /**
     * Used only for TRIM_MEMORY_SKIN: a heap limit below this size counts as low memory on its
     * own, whatever is free.
     */
    private static final long MAX_HEAP_FOR_SKIN = 90*1024*1024;    // 根据当前堆最大值，决定内存释放预警阈值
    private static final long FREE_HEAP_FOR_SKIN = 40*1024*1024;    // 剩余内存小于该阈值，释放内存
    private static final long FREE_HEAP_FOR_ASSIST_BACKGROUND_ACTIVITY = 20*1024*1024;    // 剩余内存小于该阈值，释放内存
    private static final long FREE_HEAP_FOR_ASSIST_BACKGROUND_VIEW = 15*1024*1024;    // 剩余内存小于该阈值，释放内存
    private static final long FREE_HEAP_FOR_SHADOW = 10*1024*1024;    // 剩余内存小于该阈值，释放内存

    /**
     * md5摘要
     */
    public static byte[] md5(byte[] source) {
        MessageDigest messageDigest = null;
        try {
            // If the runtime has no MD5 provider the method returns null instead of a 16-byte
            // digest, so callers must handle null.
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        messageDigest.update(source);
        return messageDigest.digest();
    }

    /**
     * 字节数组转十六进制字符串
     */
    public static String hexBytesToString (byte[] b){
        // Null input gives an empty string instead of throwing.
        if (b == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (byte aB : b) {
            // Masking with 0xff stops sign extension, so byte -1 becomes 255 and prints "ff"
            // rather than "ffffffff".
            int value = aB & 0xff;
            // Values below 16 print as a single hex digit, so a "0" is prepended: 0x0a becomes
            // "0a". This keeps the output at exactly two characters per byte.
            if (Integer.toHexString(value).length() == 1) {
                builder.append("0");
            }
            builder.append(Integer.toHexString(value));
        }
        return builder.toString();
    }

    /**
     * 十六进制字符串转字节数组
     */
    public static byte[] hexStringToBytes(String s) {
        // Expects an even-length hex string; each pair of characters becomes one byte. For "0aff"
        // the result is {0x0a, (byte)0xff}. An odd length makes charAt(i + 1) throw on the last
        // pair.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < s.length(); i += 2) {
            b[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return b;
    }

    public static boolean equal (String str1,String str2){
        // Concatenating with "" turns null into "null", so two nulls compare equal, and null also
        // equals the literal string "null".
        return (""+str1).equals(""+str2);
    }

    /**
     * Recursive method used to descend down the view hierarchy and replace the typeface of all TextView widgets
     * @param v view
     * @param tf 替换的字体
     */
    public static void replaceFont(View v, Typeface tf) {
        if(v == null || tf == null) {
            return;
        }
        // A TextView gets the font and is not descended into. Only ViewGroups recurse, so every
        // TextView in the tree is reached, including those nested at any depth.
        if (v instanceof TextView) {
            ((TextView)v).setTypeface(tf);
        } else if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                replaceFont(child, tf);
            }
        }
    }

    /**
     * 获取typeface，语言未指定字体时使用 assets 中的默认字体
     * @param am assetManager
     */
    public static Typeface getTypeface(AssetManager am,String path,PluginLanguage pluginLanguage) {
        // The language's font path takes priority; an empty result falls through to the bundled
        // default font.
        String fontPath = "";
        if (pluginLanguage != null) {
            fontPath = pluginLanguage.getFontPath();
        }
        if (am == null) {
            return null;
        }
        Typeface tf = null;
        try {
            if (!TextUtils.isEmpty(fontPath)) {
                // A path that names an assets folder is loaded through the AssetManager using the
                // part after "assets/". For example "skin/assets/fonts/a.ttf" loads asset
                // "fonts/a.ttf". Any other path is loaded from the file system.
                if (fontPath.contains("assets")) {
                    String[] assetPath = fontPath.split("assets/", 2);
                    tf = Typeface.createFromAsset(am, assetPath[1]);
                } else {
                    tf = Typeface.createFromFile(fontPath);
                }
            }
            // Fallback to the asset fonts/font.ttf when no language font was given. An exception
            // earlier in the try skips this step, and the method then returns whatever tf holds,
            // usually null.
            if(tf == null) {
                tf = Typeface.createFromAsset(am, "fonts" + File.separator + "font.ttf");
            }
        } catch (Exception e) {
        }
        return tf;
    }

    public static Typeface getTypeface(String path, Context context) {
        try {
            // Loads plugin_font.ttf from the location PluginFileUtils.spliceSkinPath builds for
            // this context. Any failure, such as a missing file, returns null.
            String spliceSkinPath = PluginFileUtils.spliceSkinPath(context, "plugin_font.ttf");
            return Typeface.createFromFile(spliceSkinPath);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 为缺少文本选择手柄的 TextView 补上系统手柄图片
     */
    public static void fixTextSelectHandleBug(View view, String key) {
        // Runs only when a plugin key is given and that plugin has skinning applied.
        if (key == null || TextUtils.isEmpty(key)) {
            return;
        }
        if (!PluginManager.getInstance(key).getApplySkin()) {
            return;
        }
        if (view instanceof TextView) {
            try {
                TextView textView = (TextView) view;
                int id = 0;
                try {
                    // Looks up the framework's middle-handle drawable by name. The material name
                    // is tried first and the older name second, and an id of 0 means neither was
                    // found, so nothing is changed.
                    id = textView.getContext().getApplicationContext().getResources()
                            .getIdentifier("text_select_handle_middle_material", "drawable", "android");
                } catch (Exception ignored) {
                    id = 0;
                    PluginLogger.detail("drawable text_select_handle_middle_material is 0");
                }
                if (id == 0) {
                    try {
                        id = textView.getContext().getApplicationContext().getResources()
                                .getIdentifier("text_select_handle_middle", "drawable", "android");
                    } catch (Exception ignored) {
                        PluginLogger.detail("drawable text_select_handle_middle is 0");
                    }
                }
                if (id != 0) {
                    Drawable drawable = textView.getContext().getApplicationContext().getDrawable(id);
                    // From Android Q the handles can be read and set through public methods. Only
                    // slots that are still null are filled, so handles the view already has are
                    // kept.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (textView.getTextSelectHandle() == null) {
                            textView.setTextSelectHandle(drawable);
                        }
                        if (textView.getTextSelectHandleRight() == null) {
                            textView.setTextSelectHandleRight(drawable);
                        }
                        if (textView.getTextSelectHandleLeft() == null) {
                            textView.setTextSelectHandleLeft(drawable);
                        }
                    } else {
                        // Before Q the handle resources live in private int fields, read and
                        // written by reflection. A field value of 0 means no resource, and only
                        // those fields are set to the found id. A missing field throws, which the
                        // outer catch logs.
                        Field middleField = TextView.class.getDeclaredField("mTextSelectHandleRes");
                        middleField.setAccessible(true);
                        int res = middleField.getInt(textView);
                        if (res == 0) {
                            middleField.set(textView, id);
                        }
                        Field leftField = TextView.class.getDeclaredField("mTextSelectHandleLeftRes");
                        leftField.setAccessible(true);
                        int left = leftField.getInt(textView);
                        if (left == 0) {
                            leftField.set(textView, id);
                        }
                        Field rightField = TextView.class.getDeclaredField("mTextSelectHandleRightRes");
                        rightField.setAccessible(true);
                        int right = rightField.getInt(textView);
                        if (right == 0) {
                            rightField.set(textView, id);
                        }
                        fixHarmonyOsBug(textView, drawable);
                    }
                }
            } catch (Exception e) {
                PluginLogger.logStackTrace(e);
            }
        }
    }

    /**
     * Fills any null selection handle with the given drawable, only on the device brands tested
     * here and only when isHarmonyOs confirms the OS brand. Any exception is swallowed.
     */
    private static void fixHarmonyOsBug(TextView textView, Drawable drawable) {
        try {
            if ((Build.BRAND.equals("HUAWEI") || Build.BRAND.equals("HONOR")) && isHarmonyOs() && drawable != null) {
                if (textView.getTextSelectHandle() == null) {
                    textView.setTextSelectHandle(drawable);
                }
                if (textView.getTextSelectHandleRight() == null) {
                    textView.setTextSelectHandleRight(drawable);
                }
                if (textView.getTextSelectHandleLeft() == null) {
                    textView.setTextSelectHandleLeft(drawable);
                }
            }
        } catch (Exception e) {
        }
    }

    private static boolean isHarmonyOs() {
        try {
            // The vendor class is loaded by reflection, so on devices without it the Throwable
            // catch returns false. The method is static, so the object passed to invoke is
            // ignored.
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return osBrand != null && "Harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
            return false;
        }
    }

    public static void dynamicText(View view, AttributeSet attrs, String key) {
        if (key == null || TextUtils.isEmpty(key)) {
            return;
        }
        // Runs only when a plugin key is given and that plugin's dynamic text switch is on.
        if (!PluginManager.getInstance(key).getDynamicTextSwitch()) {
            return;
        }
        getUseStringId(attrs);
        // The checks are separate ifs, not else-if, because Switch, ToggleButton and
        // AutoCompleteTextView are themselves TextViews. A Switch, for example, gets text and hint
        // replaced as well as textOn and textOff.
        if (view instanceof TextView) {
            if (idMap.containsKey("text")) {
                setText(idMap.get("text"), view, key);
            }
            if (idMap.containsKey("hint")) {
                setHint(idMap.get("hint"), view, key);
            }
        }
        if (view instanceof SearchView) {
            if (idMap.containsKey("queryHint")) {
                setQueryHint(idMap.get("queryHint"), view, key);
            }
        }
        if (view instanceof Switch) {
            if (idMap.containsKey("textOn")) {
                setTextOnForSwitch(idMap.get("textOn"), view, key);
            }
            if (idMap.containsKey("textOff")) {
                setTextOffForSwitch(idMap.get("textOff"), view, key);
            }
        }
        if (view instanceof ToggleButton) {
            if (idMap.containsKey("textOn")) {
                setTextOnForToggleButton(idMap.get("textOn"), view, key);
            }
            if (idMap.containsKey("textOff")) {
                setTextOffForToggleButton(idMap.get("textOff"), view, key);
            }
        }
        if (view instanceof AutoCompleteTextView) {
            if (idMap.containsKey("completionHint")) {
                setCompletionHint(idMap.get("completionHint"), view, key);
            }
        }
        if (view instanceof Toolbar) {
            if (idMap.containsKey("title")) {
                setTitle(idMap.get("title"), view, key);
            }
            if (idMap.containsKey("subtitle")) {
                setSubTitle(idMap.get("subtitle"), view, key);
            }
        }
        // Clearing here keeps the shared idMap empty between views.
        idMap.clear();
    }

    private static void setText(int id, View view, String key) {
        // The top byte of a resource id is its package id. This keeps only ids whose package byte
        // is 126 or more: 0x7F010005 >> 24 is 127 and passes, while a framework id such as
        // 0x01040000 gives 1 and is skipped. The same test guards each setter below and the id
        // remapping further down.
        if ((id >> 24) >= 126) {
            // The id is turned into its entry name through the skin manager's resources, and that
            // name is the lookup key in TextCache. A failed lookup returns "" and goes through the
            // same map check. The text changes only when the cache holds the key.
            String keyString = getResName(id, key);
            if (TextCache.getInstance().textHashMap != null && TextCache.getInstance().textHashMap.containsKey(keyString)) {
                String value = TextCache.getInstance().textHashMap.get(keyString);
                ((TextView) view).setText(parseString(value));
                PluginLogger.detail("setText key: " + keyString + " value: " + value);
            }
        }
    }

    private static void setHint(int id, View view, String key) {
        if ((id >> 24) >= 126) {
            String keyString = getResName(id, key);
            if (TextCache.getInstance().textHashMap != null && TextCache.getInstance().textHashMap.containsKey(keyString)) {
                String value = TextCache.getInstance().textHashMap.get(keyString);
                ((TextView) view).setHint(parseString(value));
                PluginLogger.detail("setHint  key: " + keyString + " value: " + value);
            }
        }
    }
    
    private static void setTitle(int id, View view, String key) {
        if ((id >> 24) >= 126) {
            String keyString = getResName(id, key);
            if (TextCache.getInstance().textHashMap != null && TextCache.getInstance().textHashMap.containsKey(keyString)) {
                String value = TextCache.getInstance().textHashMap.get(keyString);
                ((Toolbar) view).setTitle(parseString(value));
                PluginLogger.detail("setTitle key: " + keyString + " value: " + value);
            }
        }
    }

    private static void setSubTitle(int id, View view, String key) {
        if ((id >> 24) >= 126) {
            String keyString = getResName(id, key);
            if (TextCache.getInstance().textHashMap != null && TextCache.getInstance().textHashMap.containsKey(keyString)) {
                String value = TextCache.getInstance().textHashMap.get(keyString);
                ((Toolbar) view).setSubtitle(parseString(value));
                PluginLogger.detail("setSubTitle key: " + keyString + " value: " + value);
            }
        }
    }

    private static void setTextOnForSwitch(int id, View view, String key) {
        if ((id >> 24) >= 126) {
            String keyString = getResName(id, key);
            if (TextCache.getInstance().textHashMap != null && TextCache.getInstance().textHashMap.containsKey(keyString)) {
                String value = TextCache.getInstance().textHashMap.get(keyString);
                ((Switch) view).setTextOn(parseString(value));
                PluginLogger.detail("setTextOnForSwitch key: " + keyString + " value: " + value);
            }
        }
    }

    private static void setTextOffForSwitch(int id, View view, String key) {
        if ((id >> 24) >= 126) {
            String keyString = getResName(id, key);
            if (TextCache.getInstance().textHashMap != null && TextCache.getInstance().textHashMap.containsKey(keyString)) {
                String value = TextCache.getInstance().textHashMap.get(keyString);
                ((Switch) view).setTextOff(parseString(value));
                PluginLogger.detail("setTextOffForSwitch key: " + keyString + " value: " + value);
            }
        }
    }

    private static void setTextOnForToggleButton(int id, View view, String key) {
        if ((id >> 24) >= 126) {
            String keyString = getResName(id, key);
            if (TextCache.getInstance().textHashMap != null && TextCache.getInstance().textHashMap.containsKey(keyString)) {
                String value = TextCache.getInstance().textHashMap.get(keyString);
                ((ToggleButton) view).setTextOn(parseString(value));
                PluginLogger.detail("setTextOnForToggleButton key: " + keyString + " value: " + value);
            }
        }
    }

    private static void setTextOffForToggleButton(int id, View view, String key) {
        if ((id >> 24) >= 126) {
            String keyString = getResName(id, key);
            if (TextCache.getInstance().textHashMap != null && TextCache.getInstance().textHashMap.containsKey(keyString)) {
                String value = TextCache.getInstance().textHashMap.get(keyString);
                ((ToggleButton) view).setTextOff(parseString(value));
                PluginLogger.detail("setTextOffForToggleButton key: " + keyString + " value: " + value);
            }
        }
    }

    private static void setQueryHint(int id, View view, String key) {
        if ((id >> 24) >= 126) {
            String keyString = getResName(id, key);
            if (TextCache.getInstance().textHashMap != null && TextCache.getInstance().textHashMap.containsKey(keyString)) {
                String value = TextCache.getInstance().textHashMap.get(keyString);
                ((SearchView) view).setQueryHint(parseString(value));
                PluginLogger.detail("setQueryHint key: " + keyString + " value: " + value);
            }
        }
    }

    private static void setCompletionHint(int id, View view, String key) {
        if ((id >> 24) >= 126) {
            String keyString = getResName(id, key);
            if (TextCache.getInstance().textHashMap != null && TextCache.getInstance().textHashMap.containsKey(keyString)) {
                String value = TextCache.getInstance().textHashMap.get(keyString);
                ((AutoCompleteTextView) view).setCompletionHint(parseString(value));
                PluginLogger.detail("setCompletionHint key: " + keyString + " value: " + value);
            }
        }
    }

    /**
     * Only values that both start with "<" and end with ">" are parsed as HTML. "<b>Hi</b>"
     * becomes styled text, while "Hi <b>there</b>" is returned unchanged. A null value throws
     * inside the try and comes back as null.
     */
    public static CharSequence parseString(String value) {
        try {
            if (value.startsWith("<") && value.endsWith(">")) {
                return Html.fromHtml(value);
            }
            return value;
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Same detection as parseString, but returns the plain text with markup removed.
     */
    public static String getTextFromHtml(String value) {
        try {
            if (value.startsWith("<") && value.endsWith(">")) {
                return Html.fromHtml(value).toString();
            }
            return value;
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * 方法描述：获取控件字符串资源ID
     **/
    public static void getUseStringId(AttributeSet attrs) {
        // Scans every attribute. Only names listed in paramList whose value begins with "@" are
        // recorded, and the digits after "@" are parsed as a decimal resource id. For example
        // "@2131755008" stores 2131755008. Any other text after "@" makes parseInt throw. A later
        // attribute with the same name overwrites the earlier entry.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String attr_name = attrs.getAttributeName(i);
            if (paramList.contains(attr_name)) {
                String attr_value = attrs.getAttributeValue(i);
                if (attr_value.startsWith("@")) {
                    int id = Integer.parseInt(attr_value.substring(1));
                    idMap.put(attr_name, id);
                }
            }
        }
    }

    /**
     * Writes the private mFactory and mFactory2 fields directly instead of calling setFactory2.
     * This way a factory can be installed even if the inflater already has one, which the public
     * setter refuses. The same SkinFactory2 instance serves both fields. On any reflection failure
     * the trace is printed and the inflater keeps its old factories.
     */
    public static void hookLayoutInflater(Context context, String key) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        try {
            SkinFactory2 skinFactory2 = new SkinFactory2(key);
            Class<?> cls = LayoutInflater.class;
            Field mFactory = cls.getDeclaredField("mFactory");
            Field mFactory2 = cls.getDeclaredField("mFactory2");
            mFactory.setAccessible(true);
            mFactory2.setAccessible(true);
            mFactory.set(mInflater, skinFactory2);
            mFactory2.set(mInflater, skinFactory2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the Context overload, but works on an inflater the caller already holds rather than
     * the one LayoutInflater.from returns.
     */
    public static void hookLayoutInflater(LayoutInflater mInflater, String key) {
        try {
            SkinFactory2 skinFactory2 = new SkinFactory2(key);
            Class<?> cls = LayoutInflater.class;
            Field mFactory = cls.getDeclaredField("mFactory");
            Field mFactory2 = cls.getDeclaredField("mFactory2");
            mFactory.setAccessible(true);
            mFactory2.setAccessible(true);
            mFactory.set(mInflater, skinFactory2);
            mFactory2.set(mInflater, skinFactory2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 替换控件的ID
     *
     * @param v View
     * @param key sdk key
     */
    public static void replaceId(View v, String key) {
        if(v == null){
            return;
        }
        // The id is read before the layout params are updated. The params are rewritten for every
        // view, whether or not its own id is remapped, because its rules may point at sibling ids.
        int id = v.getId();
        updateRelativeLayoutLayoutParams(v,key);
        updateConstraintLayoutLayoutParams(v,key);
        if ((id >> 24) >= 126) {
            try {
                String name = "null";
                try {
                    // The entry name is only used in the log line; if the lookup fails it stays
                    // "null" and remapping continues.
                    name = PluginManager.getInstance(key).getSkinManager().getSkinResources().getResourceEntryName(id);
                } catch (Exception e) {}
                // The skin manager maps the plugin-package id to the id set on the view. Any
                // failure here leaves the old id in place.
                int newId = PluginManager.getInstance(key).getSkinManager().antiGetIdentifier(id);
                PluginLogger.detail("oldId and newId replaceId: " + id +" " + newId + " " + name);
                v.setId(newId);
            } catch (Exception e) {
                PluginLogger.detail("replaceId Exception");
                e.printStackTrace();
            }
        }
        // Recursion covers the whole subtree, so each descendant's id and RelativeLayout rules are
        // remapped in the same pass.
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++){
                View child = vg.getChildAt(i);
                replaceId(child,key);
            }
        }
    }

    public static void updateRelativeLayoutLayoutParams(View view,String key){
        if(view.getLayoutParams() instanceof RelativeLayout.LayoutParams){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            // The rules array is indexed by verb, e.g. RelativeLayout.BELOW, and each entry holds
            // an anchor id. Boolean rules store -1 (TRUE), which shifts to -1, and unused verbs
            // store 0, so the package test skips both and only plugin-package anchor ids are
            // remapped in place.
            int[] rules = layoutParams.getRules();
            for (int i=0;i<rules.length;i++){
                if(( rules[i]>> 24) >= 126){
                    layoutParams.addRule(i,PluginManager.getInstance(key).getSkinManager().antiGetIdentifier(rules[i]));
                }
            }
            // 将 toRightOf / toLeftOf 同步为 endOf / startOf 规则
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // After remapping, a RIGHT_OF or LEFT_OF anchor that still passes the package test
                // is copied to END_OF or START_OF. The relative verbs then point at the same
                // anchor.
                if(( layoutParams.getRule(RelativeLayout.RIGHT_OF)>> 24) >= 126){
                    layoutParams.addRule(RelativeLayout.END_OF,layoutParams.getRule(RelativeLayout.RIGHT_OF));
                }
                if(( layoutParams.getRule(RelativeLayout.LEFT_OF)>> 24) >= 126){
                    layoutParams.addRule(RelativeLayout.START_OF,layoutParams.getRule(RelativeLayout.LEFT_OF));
                }
            }
            // Setting the params again makes the view pick up the changed rules.
            view.setLayoutParams(layoutParams);
        }
    }

    public static void updateConstraintLayoutLayoutParams(View view,String key){

    }


    /**
     * Same package test as replaceId; ids below package 126 are returned unchanged.
     */
    public static int updateConstraintLayoutLayoutParamsId(int id,String key){
        if( ( id>> 24) >= 126){
            return PluginManager.getInstance(key).getSkinManager().antiGetIdentifier(id);
        }
        return id;
    }
    /**
     * 设置背景
     */
    public static void setBackground(View view, Drawable d){
        view.setBackground(d);
    }

    /**
     * 设置ImageView图片
     */
    public static void setImageViewSrc(View view, Drawable d){
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(d);
        }
    }

    public static void setBottomDrawable(View view, Drawable drawable){
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Index 3 of getCompoundDrawables is the bottom slot. Its bounds are copied, so the
            // view must already have a bottom drawable, and the other three slots are cleared. The
            // top, right and left versions below use indexes 1, 2 and 0 the same way.
            drawable.setBounds(tv.getCompoundDrawables()[3].getBounds());
            tv.setCompoundDrawables(null, null, null, drawable);
        }

    }

    public static void setTopDrawable(View view, Drawable drawable){
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            drawable.setBounds(tv.getCompoundDrawables()[1].getBounds());
            tv.setCompoundDrawables(null, drawable, null, null);
        }
    }

    public static void setRightDrawable(View view, Drawable drawable){
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            drawable.setBounds(tv.getCompoundDrawables()[2].getBounds());
            tv.setCompoundDrawables(null, null, drawable, null);
        }
    }

    public static void setLeftDrawable(View view, Drawable drawable){
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            drawable.setBounds(tv.getCompoundDrawables()[0].getBounds());
            tv.setCompoundDrawables(drawable, null, null, null);
        }
    }

    public static void setPopupBackground(View view, Drawable drawable){
        if (view instanceof AutoCompleteTextView) {
            AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) view;
            autoCompleteTextView.setDropDownBackgroundDrawable(drawable);
        }

    }

    public static void setTextColor(View view, ColorStateList colorStateList){
        if (view instanceof TextView) {
            if (colorStateList != null) {
                TextView tv = (TextView) view;
                tv.setTextColor(colorStateList);
            }
        }
    }

    public static void setTextColor(View view, int color){
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setTextColor(color);
        }
    }

    public static void setHintTextColor(View view, int color){
        // Only EditText views get a hint color; other TextViews are left as they are.
        if (view instanceof EditText) {
            TextView tv = (TextView) view;
            tv.setHintTextColor(color);
        }
    }

    public static void setLinkTextColor(View view, int color){
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setLinkTextColor(color);
        }
    }

    public static void setLinkTextColor(View view, ColorStateList colorStateList){
        if (view instanceof TextView) {
            if (colorStateList != null) {
                TextView tv = (TextView) view;
                tv.setLinkTextColor(colorStateList);
            }
        }
    }

    public static void setDivider(View view, Drawable drawable){
        if (view instanceof ListView) {
            ListView listView = (ListView) view;
            // Fixes the divider height at 1 pixel, overriding the height setDivider takes from the
            // drawable.
            listView.setDivider(drawable);
            listView.setDividerHeight(1);
        }
    }

    public static void setTextSize(View view, int offset){
        if(view instanceof TextView){
            TextView tv = (TextView) view;
            // The value is applied in raw pixels, not scaled sp, so the caller must pass a pixel
            // size.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, offset);
        }
    }

    /**
     * If beginIndex is out of range the original string is returned whole instead of throwing.
     */
    public static String getSubstring(String tokenId, int beginIndex) {
        String tmp = tokenId;
        try {
            tmp = tokenId.substring(beginIndex);
        } catch (StringIndexOutOfBoundsException ignored) {
        }
        return tmp;
    }

    public static boolean shouldTrimMemory(int memoryLevel) {
        // From Android O this always returns false, so none of the thresholds apply there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return false;  // 禁用自定义内存策略
        }
        boolean shouldTrim = false;
        try {
            Runtime runtime = Runtime.getRuntime();
            // maxMemory - (totalMemory - freeMemory) is the heap still available before the limit.
            // For example max 256 MB, total 100 MB and free 20 MB mean 80 MB are used, so freeHeap
            // is 176 MB. An unknown level leaves the result false.
            long freeHeap = runtime.maxMemory() + runtime.freeMemory() - runtime.totalMemory();
            long maxHeap = runtime.maxMemory();
            if (TRIM_MEMORY_SKIN == memoryLevel) {
                // The skin level also trims on devices whose heap limit is below 90 MB, even with
                // plenty free. The other levels only compare freeHeap with their thresholds (20,
                // 15 and 10 MB).
                shouldTrim = runtime.maxMemory() < MAX_HEAP_FOR_SKIN || freeHeap < FREE_HEAP_FOR_SKIN;
            } else if (TRIM_MEMORY_ASSIST_BACKGROUND_ACTIVITY == memoryLevel) {
                shouldTrim = freeHeap < FREE_HEAP_FOR_ASSIST_BACKGROUND_ACTIVITY;
            } else if (TRIM_MEMORY_ASSIST_BACKGROUND_VIEW == memoryLevel) {
                shouldTrim = freeHeap < FREE_HEAP_FOR_ASSIST_BACKGROUND_VIEW;
            } else if (TRIM_MEMORY_SHADOW == memoryLevel) {
                shouldTrim = freeHeap < FREE_HEAP_FOR_SHADOW;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return shouldTrim;
    }

    private static String getResName(int id, String key){
        try{
            // Entry names come from the skin manager's resources. Any failure yields "" so the
            // text setters simply find no cached value.
            return PluginManager.getInstance(key).getSkinManager().getResources().getResourceEntryName(id);
        } catch (Exception e){
            return "";
        }
    }

    public static void saveForceShutdownSkin(Context context, boolean isSaved) {
        // The preference key combines a fixed prefix, this version string and a suffix.
        // getForceShutdownSkin builds the same key, so both must change together or the stored
        // flag is no longer found.
        String version = "1.5.6(3)";
        SharedPreferences sp;
        try {
            sp = context.getSharedPreferences("NGPLUGIN", Context.MODE_PRIVATE);
            // commit writes synchronously, so the flag is on disk when this returns. A failure is
            // only logged.
            sp.edit().putBoolean("NGPLUGIN_" + version + "-force_switch_skin", isSaved).commit();
        } catch (Exception e) {
            PluginLogger.logStackTrace(e);
        }
    }

    public static boolean getForceShutdownSkin(Context context) {
        String version = "1.5.6(3)";
        SharedPreferences sp;
        try {
            sp = context.getSharedPreferences("NGPLUGIN", Context.MODE_PRIVATE);
            // Returns false when nothing has been saved yet or when reading fails.
            return sp.getBoolean("NGPLUGIN_" + version + "-force_switch_skin", false);
        } catch (Exception e) {
            PluginLogger.logStackTrace(e);
            return false;
        }
    }
}
