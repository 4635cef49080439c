// Stand-in for the printer wrapper's CRC (not in the first commit, not on any registry).
package com.selrador.print.jx.utils;

public interface CRC {
    int getCRCLength();

    long calcCRC(byte[] block);
}
