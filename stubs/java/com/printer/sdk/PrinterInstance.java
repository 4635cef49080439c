// Stand-in for the serial printer SDK's PrinterInstance (not on any registry): collects the bytes sent; handler gets 101/103.
package com.printer.sdk;

import android.graphics.Bitmap;
import android.os.Handler;

import com.printer.sdk.listener.OnPrintListener;
import com.selrador.print.jx.utils.PictureUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;

public class PrinterInstance {
    private static final Charset GBK = Charset.forName("GBK");
    private final Handler handler;
    public final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    public OnPrintListener listener;
    public int[] font;
    private boolean connected;

    private PrinterInstance(Handler handler) {
        this.handler = handler;
    }

    public static PrinterInstance getPrinterInstance(File file, int baudrate, int flags, int usbVid, Handler handler) {
        return new PrinterInstance(handler);
    }

    public void openConnection() {
        connected = true;
        handler.obtainMessage(101).sendToTarget();
    }

    public void closeConnection() {
        connected = false;
        handler.obtainMessage(103).sendToTarget();
    }

    public void setOnPrintListener(OnPrintListener listener) {
        this.listener = listener;
    }

    /** Bytes sent, or -1 when not connected. */
    public synchronized int sendBytesData(byte[] data) {
        if (!connected) {
            return -1;
        }
        sent.write(data, 0, data.length);
        return data.length;
    }

    public int getCurrentStatus() {
        return connected ? 0 : -1;
    }

    public void initPrinter() {
        sendBytesData(new byte[]{0x1B, '@'});
    }

    public void printText(String text) {
        sendBytesData(text.getBytes(GBK));
    }

    /** GS k: barcode system type, then the content. */
    public int printBarCode(Barcode barcode) {
        byte[] content = barcode.content.getBytes(GBK);
        sendBytesData(new byte[]{0x1D, 'k', barcode.type, (byte) content.length});
        return sendBytesData(content);
    }

    public void printTable(Table table) {
        StringBuilder sb = new StringBuilder(table.title).append('\n').append(table.columnHead).append('\n');
        for (String row : table.rows) {
            sb.append(row).append('\n');
        }
        printText(sb.toString());
    }

    public void printImage(Bitmap bitmap, PrinterConstants.PAlign align, int maxWidth, boolean each) {
        PictureUtils.printBitmapImage(this, bitmap, align, maxWidth, each);
    }

    public void setFont(int cs, int ss, int fr, int bk, int us) {
        font = new int[]{cs, ss, fr, bk, us};
    }

    /** Nothing comes back from this printer: 0 bytes read. */
    public int read(byte[] data) {
        return 0;
    }

    public void setPrinter(int command, int value) {
    }
}
