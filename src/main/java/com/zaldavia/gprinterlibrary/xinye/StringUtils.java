/*
 * Converts text to the bytes a printer receives in a chosen charset, and joins byte arrays. Both
 * conversions encode the text as UTF-8, decode those bytes back, then encode the result in the
 * target charset. For well-formed text the round trip returns the same string. An unsupported
 * charset name prints the stack trace, and the method returns null.
 */
package com.zaldavia.gprinterlibrary.xinye;

import java.io.UnsupportedEncodingException;

public class StringUtils {

    /**
     * 字符串转UTF-8 ,再进行gbk编码
     */
    public static byte[] strTobytes(String data) {

        byte[] bytes = null;

        try {
            byte[] utf8 = data.getBytes("utf-8");
            String decoded = new String(utf8, "utf-8");
            bytes = decoded.getBytes("gbk");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return bytes;
    }

    /**
     * 字符串转UTF-8 ,再以指定的格式编码
     */
    public static byte[] strTobytes(String data, String encoding) {

        byte[] bytes = null;

        try {
            byte[] utf8 = data.getBytes("utf-8");
            String decoded = new String(utf8, "utf-8");
            bytes = decoded.getBytes(encoding);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return bytes;
    }

    /**
     * 拼接字符数组
     *
     * @param first byte[]
     * @param second byte[]
     */
    public static byte[] byteMerger(byte[] first, byte[] second) {
        // The result is as long as both inputs together. For example, 3 and 2 bytes give 5, with
        // second starting at index 3. A null argument throws NullPointerException when its length
        // is read.
        byte[] merged = new byte[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }
}
