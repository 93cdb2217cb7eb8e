package com.zaldavia.gprinterlibrary.utils;

import net.posprinter.utils.DataForSendToPrinterTSC;

import java.util.List;

public class TSCPrintingUtils {

    /**
     * Appends a TSPL TEXT line at (x, y) dots in the simplified-Chinese font, unscaled.
     */
    public static void addText(List<byte[]> list, int x, int y, String text) {
        list.add(DataForSendToPrinterTSC.text(x, y, "TSS24.BF2", 0, 1, 1, text));
    }
}
