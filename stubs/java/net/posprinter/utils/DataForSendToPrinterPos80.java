// Stand-in for the Xprinter SDK's net.posprinter.utils.DataForSendToPrinterPos80 (not served by
// any registry): the ESC/POS command bytes.
package net.posprinter.utils;

public class DataForSendToPrinterPos80 {

    /** ESC @ */
    public static byte[] initializePrinter() {
        return new byte[]{0x1b, 0x40};
    }

    /** LF */
    public static byte[] printAndFeedLine() {
        return new byte[]{0x0a};
    }

    /** GS ! n: width and height multiples (high and low nibble). */
    public static byte[] selectCharacterSize(int n) {
        return new byte[]{0x1d, 0x21, (byte) n};
    }

    /** ESC a n: 0 left, 1 centre, 2 right. */
    public static byte[] selectAlignment(int n) {
        return new byte[]{0x1b, 0x61, (byte) n};
    }
}
