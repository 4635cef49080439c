// Stand-in for the Seuic scanner SDK's DecodeInfo (not on any registry): one decoded barcode.
package com.seuic.scanner;

public class DecodeInfo {
    public String barcode;
}
