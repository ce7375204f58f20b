// Stand-in for the QQ open SDK's internal utility class (its UTF-8 bytes helper).
package com.tencent.open.utils;

import java.nio.charset.StandardCharsets;

public class m {
    public static byte[] j(String str) {
        return str == null ? null : str.getBytes(StandardCharsets.UTF_8);
    }
}
