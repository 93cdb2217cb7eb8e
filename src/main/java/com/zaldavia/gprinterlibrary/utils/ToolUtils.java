package com.zaldavia.gprinterlibrary.utils;

import java.nio.charset.Charset;

public class ToolUtils {

    /**
     * @return true for null or ""
     */
    public static boolean isNull(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Length in GB2312 bytes: 2 for a Chinese character, 1 for ASCII, as the printer counts columns.
     */
    public static int getBytesLength(String str) {
        return str.getBytes(Charset.forName("GB2312")).length;
    }
}
