/*
 * Streams a firmware image to the printer: update sends a fixed sequence of start bytes and the
 * size bytes with long pauses between them, then sendDataBlocks reads the stream in 1024-byte
 * blocks. sendBlock frames each block with its number, the bitwise complement of that number, the
 * data and a CRC16 written by writeCRC. The calling thread sleeps at least 19 seconds plus 200 ms
 * per block, so this must not run on the UI thread. update returns 5 when reading the stream fails
 * and -2 after the transfer otherwise.
 */
package com.selrador.print.jx.impl;

import com.printer.sdk.PrinterInstance;
import com.selrador.print.jx.utils.CRC;
import com.selrador.print.jx.utils.CRC16;
import com.selrador.print.jx.utils.StringUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UpdatePrinter {
    public static int update(InputStream UpdateBinaryFile, String UpdateBinaryFileSize, PrinterInstance printerInstance) {
        DataInputStream dataInputStream = new DataInputStream(UpdateBinaryFile);
        CRC cRCType = new CRC16();
        byte[] SOH_STX = {(byte) 85};
        byte[] packetNumber = {(byte) 49};
        // Spaces are removed before hex conversion, e.g. "00 01 F4 00" becomes "0001F400".
        byte[] UpdateBinaryFizeSizeBytes = StringUtils.hexStringToByte(("" + UpdateBinaryFileSize + "").replaceAll(" ", ""));
        printerInstance.sendBytesData(new byte[]{});
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        printerInstance.sendBytesData(SOH_STX);
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
        printerInstance.sendBytesData(packetNumber);
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e3) {
            e3.printStackTrace();
        }
        printerInstance.sendBytesData(UpdateBinaryFizeSizeBytes);
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e4) {
            e4.printStackTrace();
        }
        // Because this buffer is exactly 1024 bytes, sendBlock always takes its first branch and
        // skips the one-second pause.
        byte[] dataBlock = new byte[1024];
        try {
            sendDataBlocks(dataInputStream, 1, cRCType, dataBlock, printerInstance);
        } catch (IOException eotExc) {
            eotExc.printStackTrace();
            return 5;
        }
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e5) {
            e5.printStackTrace();
        }
        return -2;
    }

    /**
     * The inner loop keeps reading until the block is full or the stream ends, since a single read
     * may return fewer bytes. Block numbers increase from nextPacketNumber and are sent as one
     * byte, so block 256 goes out as 0. The loop ends when a read returns no bytes.
     */
    public static void sendDataBlocks(DataInputStream dataInputStream, int nextPacketNumber, CRC cRCType, byte[] dataBlock, PrinterInstance printerInstance) throws IOException {
        while (true) {
            // A block is filled before it is sent, so only the last one is padded.
            int numRead = 0, n;
            while (numRead < dataBlock.length && (n = dataInputStream.read(dataBlock, numRead, dataBlock.length - numRead)) != -1) {
                numRead += n;
            }
            if (numRead == 0) {
                return;
            }
            sendBlock(nextPacketNumber, dataBlock, numRead, cRCType, printerInstance);
            nextPacketNumber++;
        }
    }

    /**
     * Bytes after dataLength are zeroed so leftovers from the previous block are neither sent nor
     * included in the CRC; e.g. a final 300-byte block still sends 1024 bytes, with 300 to 1023
     * set to zero.
     */
    public static void sendBlock(int blockNumber, byte[] dataBlock, int dataLength, CRC cRCType, PrinterInstance printerInstance) throws IOException {
        if (dataLength < dataBlock.length) {
            int i = dataLength;
            while (i < 1024) {
                dataBlock[i] = (byte) 0;
                i++;
            }
        }
        if (dataBlock.length == 1024) {
            printerInstance.sendBytesData(new byte[]{});
        } else {
            printerInstance.sendBytesData(new byte[]{});
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            printerInstance.sendBytesData(new byte[]{});
        }
        printerInstance.sendBytesData(new byte[]{(byte) blockNumber});
        // XOR with -1 is the bitwise complement, so block 1 is followed by the byte 0xFE.
        printerInstance.sendBytesData(new byte[]{(byte) (blockNumber ^ -1)});
        printerInstance.sendBytesData(dataBlock);
        writeCRC(dataBlock, cRCType, printerInstance);
        try {
            Thread.sleep(200);
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Writes the checksum most significant byte first: for a 2-byte CRC of 0x1234, i = 0 puts 0x34
     * in the last slot and i = 1 puts 0x12 in the first. The CRC covers the whole padded block.
     */
    private static void writeCRC(byte[] dataBlock, CRC cRCType, PrinterInstance printerInstance) throws IOException {
        byte[] crcBuf = new byte[cRCType.getCRCLength()];
        long crc = cRCType.calcCRC(dataBlock);
        for (int i = 0; i < cRCType.getCRCLength(); i++) {
            crcBuf[(cRCType.getCRCLength() - i) - 1] = (byte) ((int) ((crc >> (i * 8)) & 255));
        }
        printerInstance.sendBytesData(crcBuf);
    }
}
