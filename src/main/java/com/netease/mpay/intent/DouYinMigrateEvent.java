package com.netease.mpay.intent;

/**
 * The DouYin account needs to be moved to another login channel first.
 */
public class DouYinMigrateEvent extends ActivityResultData {
}
