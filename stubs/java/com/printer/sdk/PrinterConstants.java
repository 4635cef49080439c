// Stand-in for the serial printer SDK's PrinterConstants (not on any registry).
package com.printer.sdk;

public class PrinterConstants {
    // PrintImpl indexes these by ordinal: keep the order.
    public enum PAlign { START, CENTER, END, NONE }
}
