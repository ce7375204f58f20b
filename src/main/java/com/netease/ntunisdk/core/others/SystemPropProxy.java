package com.netease.ntunisdk.core.others;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemPropProxy {
    private static Method getMethod;

    private SystemPropProxy() {
    }

    static {
        // Looks up the hidden SystemProperties class by reflection and keeps the public
        // two-argument method named get. If the class is missing, getMethod stays null.
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            for (Method m : clazz.getMethods()) {
                if ("get".equals(m.getName()) && m.getParameterTypes().length == 2) {
                    getMethod = m;
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
        }
    }

    /**
     * Returns defaultVal when the reflective call fails with an access or invocation error.
     */
    public static String get(String key, String defaultVal) {
        try {
            String rv = (String) getMethod.invoke(null, key, defaultVal);
            return rv;
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            return defaultVal;
        }
    }
}
