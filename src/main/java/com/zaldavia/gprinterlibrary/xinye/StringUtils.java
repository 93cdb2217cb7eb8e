package com.zaldavia.gprinterlibrary.xinye;

import java.io.UnsupportedEncodingException;

public class StringUtils {

    /**
     * 字符串转UTF-8 ,再进行gbk编码
     */
    public static byte[] strTobytes(String data) {

        byte[] bash = null;

        try {
            // Round-tripping through UTF-8 gives back an equal string for well-formed text, so the
            // GBK bytes are what the printer actually receives.
            byte[] a = data.getBytes("utf-8");
            String b = new String(a, "utf-8");
            bash = b.getBytes("gbk");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Null when the encoding is unsupported, so callers get null rather than an exception.
        return bash;
    }

    /**
     * 字符串转UTF-8 ,再以指定的格式编码
     */
    public static byte[] strTobytes(String data, String encoding) {

        byte[] bash = null;

        try {
            byte[] a = data.getBytes("utf-8");
            String b = new String(a, "utf-8");
            bash = b.getBytes(encoding);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Null when `encoding` is not a supported charset name.
        return bash;
    }

    /**
     * 拼接字符数组
     *
     * @param byte_1 byte[]
     * @param byte_2 byte[]
     */
    public static byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
        // Result length is the sum of both lengths, e.g. 3 + 2 = 5; either argument being null
        // throws.
        byte[] byte_3 = new byte[byte_1.length + byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }
}
