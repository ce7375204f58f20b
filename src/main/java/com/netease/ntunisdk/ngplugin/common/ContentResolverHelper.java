/*
 * Runs a ContentResolver query whose selection, sort and limits travel in a Bundle of query
 * arguments, with no cancellation signal.
 */
package com.netease.ntunisdk.ngplugin.common;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public final class ContentResolverHelper {
    public static Cursor queryWithBundle(ContentResolver contentResolver, Uri uri, String[] strArr, Bundle bundle) {
        return contentResolver.query(uri, strArr, bundle, null);
    }
}
