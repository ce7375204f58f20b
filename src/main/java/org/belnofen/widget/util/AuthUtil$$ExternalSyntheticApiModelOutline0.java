/*
 * Static helpers that each wrap one call: an empty no-op, a get(cls) lookup on the given cache,
 * and construction of a RemoteViews.
 */
package org.belnofen.widget.util;

import android.widget.RemoteViews;

import kotlinx.coroutines.internal.ClassValueCtorCache$cache$1;

public final /* synthetic */ class AuthUtil$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ void m() {
    }

    public static /* synthetic */ Object m(ClassValueCtorCache$cache$1 classValueCtorCache$cache$1, Class cls) {
        return classValueCtorCache$cache$1.get(cls);
    }

    /**
     * Arguments pass straight to RemoteViews(packageName, layoutId, viewId).
     */
    public static /* synthetic */ RemoteViews m(String str, int i, int i2) {
        return new RemoteViews(str, i, i2);
    }
}
