// Stand-in for the Xprinter SDK's net.posprinter.utils.DataForSendToPrinterTSC (not served by any
// registry): TSPL label commands as GBK text lines.
package net.posprinter.utils;

import java.nio.charset.Charset;

public class DataForSendToPrinterTSC {

    private static byte[] line(String command) {
        return (command + "\n").getBytes(Charset.forName("GBK"));
    }

    private static String num(double d) {
        return d == (long) d ? String.valueOf((long) d) : String.valueOf(d);
    }

    public static byte[] sizeBydot(int width, int height) {
        return line("SIZE " + width + " dot," + height + " dot");
    }

    public static byte[] sizeBymm(double width, double height) {
        return line("SIZE " + num(width) + " mm," + num(height) + " mm");
    }

    public static byte[] gapBymm(double gap, double offset) {
        return line("GAP " + num(gap) + " mm," + num(offset) + " mm");
    }

    public static byte[] cls() {
        return line("CLS");
    }

    public static byte[] text(int x, int y, String font, int rotation, int xMul, int yMul, String content) {
        return line("TEXT " + x + "," + y + ",\"" + font + "\"," + rotation + "," + xMul + "," + yMul + ",\"" + content + "\"");
    }

    public static byte[] print(int copies) {
        return line("PRINT " + copies);
    }

    public static byte[] sound(int level, int interval) {
        return line("SOUND " + level + "," + interval);
    }
}
