// Stand-in for the serial printer SDK's Barcode (not on any registry): a barcode job's settings.
package com.printer.sdk;

public class Barcode {
    public final byte type;
    public final int param1, param2, param3;
    public final String content;

    public Barcode(byte type, int param1, int param2, int param3, String content) {
        this.type = type;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.content = content;
    }
}
