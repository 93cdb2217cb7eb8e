/*
 * Encodes a string as a square QR code with ZXing, using UTF-8, and turns the bit matrix into an
 * ARGB bitmap with black modules on a transparent background.
 */
package com.garrilin.czbbbstore.qrcode.encode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public final class EncodingHandler {
    // 黑色像素值
    private static final int BLACK = 0xff000000;

    public static Bitmap createQRCode(String content, int widthAndHeight)
            throws WriterException {
        // 设置字符编码
        Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
        // This hint makes ZXing encode the text as UTF-8, so non-Latin text such as Chinese keeps
        // its characters.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

        // 生成二维码矩阵信息
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE,
                widthAndHeight, widthAndHeight, hints);
        // 定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // The size is read back from the matrix, not taken from the request. Cells that are never
        // set stay 0, which in ARGB_8888 is fully transparent, so the background is transparent,
        // not white.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // The index is row-major: with width 200, cell (3,2) lands at 2*200+3 = 403,
                    // which matches the stride of width passed to setPixels.
                    pixels[y * width + x] = BLACK;
                }
            }
        }
        // 生成bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }
}
