// Stand-in for the game engine's native methods of com.netease.xyq.Efunction, as a Robolectric shadow.
package com.netease.game;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Under Robolectric the engine's library is absent; these take the native methods' place. */
@Implements(className = "com.netease.xyq.Efunction")
public class ShadowEfunction {

    @Implementation
    protected static void NativeRegisterClass() {
    }

    /** The engine would crash here; the stand-in throws. */
    @Implementation
    protected static void nativeError() {
        System.out.println("[game] Efunction.nativeError");
        throw new Error("native error");
    }

    @Implementation
    protected static String nativeLuaTraceback() {
        System.out.println("[game] Efunction.nativeLuaTraceback");
        return "stack traceback:\n\t[engine stand-in]: no Lua stack";
    }

    @Implementation
    protected static String nativePythonTraceback() {
        System.out.println("[game] Efunction.nativePythonTraceback");
        return "stack traceback:\n\t[engine stand-in]: no Python stack";
    }
}
