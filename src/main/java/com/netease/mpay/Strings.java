package com.netease.mpay;

public class Strings {
    /**
     * The part of str after the first open and before the next close. A null or absent open starts at
     * the beginning; a null or absent close runs to the end.
     */
    public static String substringBetween(String str, String open, String close) {
        if (str == null) {
            return null;
        }
        int start = open == null ? -1 : str.indexOf(open);
        start = start < 0 ? 0 : start + open.length();
        int end = close == null ? -1 : str.indexOf(close, start);
        return str.substring(start, end < 0 ? str.length() : end);
    }
}
