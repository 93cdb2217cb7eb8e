package com.zaldavia.gprinterlibrary.gp;

/**
 * The command set a connected printer answers to: ESC/POS receipts or TSC (TSPL) labels.
 */
public enum PrinterCommand {
    ESC, TSC
}
