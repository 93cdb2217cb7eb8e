// Stand-in for the Gprinter SDK's com.gprinter.command.EscCommand (not served by any registry):
// builds ESC/POS receipt commands.
package com.gprinter.command;

import android.graphics.Bitmap;

import java.nio.charset.Charset;
import java.util.Vector;

public class EscCommand {
    private final Vector<Byte> command = new Vector<>();

    public enum ENABLE {
        OFF(0), ON(1);
        final int value;

        ENABLE(int value) {
            this.value = value;
        }
    }

    public enum FONT {
        FONTA, FONTB
    }

    public enum JUSTIFICATION {
        LEFT, CENTER, RIGHT
    }

    public enum HRI_POSITION {
        NO_PRINT, ABOVE, BELOW, ABOVE_AND_BELOW
    }

    private void add(int... bytes) {
        for (int b : bytes) {
            command.add((byte) b);
        }
    }

    private void add(byte[] bytes) {
        for (byte b : bytes) {
            command.add(b);
        }
    }

    public void addInitializePrinter() {
        add(0x1b, 0x40);
    }

    public void addPrintAndFeedLines(byte n) {
        add(0x1b, 0x64, n);
    }

    public void addSelectJustification(JUSTIFICATION justification) {
        add(0x1b, 0x61, justification.ordinal());
    }

    public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleHeight, ENABLE doubleWidth, ENABLE underline) {
        int mode = (font == FONT.FONTB ? 1 : 0) | emphasized.value << 3 | doubleHeight.value << 4
                | doubleWidth.value << 5 | underline.value << 7;
        add(0x1b, 0x21, mode);
    }

    public void addText(String text) {
        addText(text, "GB2312");
    }

    public void addText(String text, String charsetName) {
        add(text.getBytes(Charset.forName(charsetName)));
    }

    public void addPrintAndLineFeed() {
        add(0x0a);
    }

    public void addSetHorAndVerMotionUnits(byte x, byte y) {
        add(0x1d, 0x50, x, y);
    }

    public void addSetAbsolutePrintPosition(short n) {
        add(0x1b, 0x24, n & 0xff, n >> 8 & 0xff);
    }

    /**
     * GS v 0: the bitmap scaled to {@code width} dots, one bit per dot, dark dots printed.
     */
    public void addOriginRastBitImage(Bitmap bitmap, int width, int mode) {
        int height = bitmap.getHeight() * width / bitmap.getWidth();
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, Math.max(height, 1), true);
        int rowBytes = (width + 7) / 8;
        add(0x1d, 0x76, 0x30, mode, rowBytes & 0xff, rowBytes >> 8, scaled.getHeight() & 0xff, scaled.getHeight() >> 8);
        for (int y = 0; y < scaled.getHeight(); y++) {
            for (int xb = 0; xb < rowBytes; xb++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xb * 8 + bit;
                    if (x < width) {
                        int p = scaled.getPixel(x, y);
                        int gray = ((p >> 16 & 0xff) * 30 + (p >> 8 & 0xff) * 59 + (p & 0xff) * 11) / 100;
                        if ((p >>> 24) > 127 && gray < 128) {
                            b |= 0x80 >> bit;
                        }
                    }
                }
                add(b);
            }
        }
    }

    public void addSelectPrintingPositionForHRICharacters(HRI_POSITION position) {
        add(0x1d, 0x48, position.ordinal());
    }

    public void addSetBarcodeHeight(byte height) {
        add(0x1d, 0x68, height);
    }

    public void addSetBarcodeWidth(byte width) {
        add(0x1d, 0x77, width);
    }

    /** Prefixes the data with code set B's selector for CODE128. */
    public String genCodeB(String content) {
        return "{B" + content;
    }

    public void addCODE128(String content) {
        byte[] data = content.getBytes(Charset.forName("US-ASCII"));
        add(0x1d, 0x6b, 0x49, data.length);
        add(data);
    }

    public void addSelectErrorCorrectionLevelForQRCode(byte level) {
        add(0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x45, level);
    }

    public void addSelectSizeOfModuleForQRCode(byte size) {
        add(0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x43, size);
    }

    public void addStoreQRCodeData(String content) {
        byte[] data = content.getBytes(Charset.forName("GB2312"));
        int len = data.length + 3;
        add(0x1d, 0x28, 0x6b, len & 0xff, len >> 8, 0x31, 0x50, 0x30);
        add(data);
    }

    public void addPrintQRCode() {
        add(0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x51, 0x30);
    }

    /** ESC p: a pulse to the cash drawer on the given pin. */
    public void addGeneratePlus(LabelCommand.FOOT foot, byte t1, byte t2) {
        add(0x1b, 0x70, foot.value, t1, t2);
    }

    public void addQueryPrinterStatus() {
        add(0x1d, 0x72, 0x01);
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
