// Stand-in for the printer wrapper's CRC16 (not on any registry): CRC-16/XMODEM, poly 0x1021, init 0.
package com.selrador.print.jx.utils;

public class CRC16 implements CRC {
    public int getCRCLength() {
        return 2;
    }

    public long calcCRC(byte[] block) {
        int crc = 0;
        for (byte b : block) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
