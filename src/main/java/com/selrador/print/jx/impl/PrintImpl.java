/*
 * Wraps the printer SDK's PrinterInstance behind IPrint: connectPrinter powers the device through
 * DeviceControlSpd, builds the instance with printerHandler and opens the connection, storing it
 * in mPrinter. Every other operation works on that stored mPrinter and throws a RuntimeException
 * while it is null, so connectPrinter must be called first, and again after closeConnect clears
 * it. Connection results come back asynchronously: the SDK posts messages to printerHandler, which
 * forwards them to the IConnectCallback saved by the latest connectPrinter call. Index-based
 * parameters (alignment, paper type, printer command) are mapped through small fixed lists, so
 * out-of-range indexes throw IndexOutOfBoundsException.
 */
package com.selrador.print.jx.impl;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.serialport.DeviceControlSpd;

import com.printer.sdk.Barcode;
import com.printer.sdk.PrinterConstants;
import com.printer.sdk.PrinterInstance;
import com.printer.sdk.Table;
import com.printer.sdk.listener.OnPrintListener;
import com.selrador.print.jx.inter.IConnectCallback;
import com.selrador.print.jx.inter.IPrint;
import com.selrador.print.jx.utils.PictureUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PrintImpl implements IPrint {
    private boolean canContinue = true;
    private IConnectCallback mCallback;
    private PrinterInstance mPrinter;
    public static String model;

    /**
     * Prefers the system property ro.build.developer and falls back to Build.MODEL when the
     * property is null or empty; the result is also cached in the static model field, which is
     * overwritten on every call.
     */
    public static String getModel() {
        model = SystemProperties.get("ro.build.developer");
        if (model == null || "".equals(model)) {
            model = Build.MODEL;
        }
        return model;
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs PrintImpl, so the
     * class must be created on a Looper thread and callbacks run on that thread.
     */
    @SuppressLint({"HandlerLeak"})
    private final Handler printerHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 101 signals a successful connection
            if (msg.what == 101) {
                PrintImpl.this.mCallback.onPrinterConnectSuccess();
            } else {
                // Any other message code is passed through unchanged as the failure code, so
                // mCallback must already be set, which both connectPrinter overloads do before
                // creating the instance.
                PrintImpl.this.mCallback.onPrinterConnectFailed(msg.what);
            }
        }
    };

    /**
     * Connects to an explicit device file and USB vendor id instead of powering the built-in
     * module; the listener installed afterwards answers every SDK hook with 0.
     */
    public PrinterInstance connectPrinter(File file, int baudrate, int usbVid, IConnectCallback callback) {
        this.mCallback = callback;
        this.mPrinter = PrinterInstance.getPrinterInstance(file, baudrate, 0, usbVid, this.printerHandler);
        this.mPrinter.openConnection();
        this.mPrinter.setOnPrintListener(new OnPrintListener() {
            public int onReceiveParserData(int commandType, byte[] bytes, int length) {
                return 0;
            }

            public int onReceiveParserData(int commandType, byte[] bytes) {
                return 0;
            }

            public int onReceiveParserData(int commandType, List<byte[]> list) {
                return 0;
            }

            public int doAfterPrint() {
                return 0;
            }

            public int doBeforePrint() {
                return 0;
            }
        });
        return this.mPrinter;
    }

    /**
     * The power type and pin settings depend on getModel: an empty model uses NEW_MAIN_FG with 90,
     * any other uses NEW_MAIN with 8 plus newSetDir(46, 0); both then open at 115200 baud. A
     * power-on IOException is only printed, and the connection is still attempted.
     */
    public PrinterInstance connectPrinter(IConnectCallback callback) {
        this.mCallback = callback;
        if (getModel().equals("")) {
            try {
                DeviceControlSpd mDeviceControl = new DeviceControlSpd(DeviceControlSpd.PowerType.NEW_MAIN_FG, 90);
                mDeviceControl.PowerOnDevice();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.mPrinter = PrinterInstance.getPrinterInstance(new File(""), 115200, 0, 0, this.printerHandler);
        } else {
            try {
                DeviceControlSpd mDevice = new DeviceControlSpd(DeviceControlSpd.PowerType.NEW_MAIN, 8);
                mDevice.PowerOnDevice();
                mDevice.newSetDir(46, 0);
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            this.mPrinter = PrinterInstance.getPrinterInstance(new File(""), 115200, 0, 0, this.printerHandler);
        }
        this.mPrinter.openConnection();
        this.mPrinter.sendBytesData(new byte[]{});
        return this.mPrinter;
    }

    /**
     * Does nothing when not connected. mPrinter is cleared before powering off, so later calls
     * throw even if power-off fails; the power branch chosen here must match the one used in
     * connectPrinter, since both test getModel the same way.
     */
    public void closeConnect() {
        if (this.mPrinter != null) {
            this.mPrinter.closeConnection();
            this.mPrinter = null;
            if (getModel().equals("")) {
                try {
                    DeviceControlSpd deviceControlSpd = new DeviceControlSpd(DeviceControlSpd.PowerType.NEW_MAIN_FG, 90);
                    deviceControlSpd.PowerOffDevice();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            try {
                DeviceControlSpd deviceControlSpd = new DeviceControlSpd(DeviceControlSpd.PowerType.NEW_MAIN, 8);
                deviceControlSpd.PowerOffDevice();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    public PrinterInstance getPrinter() {
        return this.mPrinter;
    }

    public int getPrinterStatus() {
        if (this.mPrinter != null) {
            return this.mPrinter.getCurrentStatus();
        }
        throw new RuntimeException("先调用connectPrinter方法初始化打印机操作类");
    }

    public void initPrinter() {
        if (this.mPrinter != null) {
            this.mPrinter.initPrinter();
            return;
        }
        throw new RuntimeException("先调用connectPrinter方法初始化打印机操作类");
    }

    public void printText(String text) {
        if (this.mPrinter != null) {
            this.mPrinter.printText(text);
            return;
        }
        throw new RuntimeException("先调用connectPrinter方法初始化打印机操作类");
    }

    public int printBarCode(Barcode barcode) {
        if (this.mPrinter != null) {
            return this.mPrinter.printBarCode(barcode);
        }
        throw new RuntimeException("先调用connectPrinter方法初始化打印机操作类");
    }

    /**
     * Convenience overload that builds a Barcode from the raw fields and goes through the guarded
     * printBarCode(Barcode).
     */
    public int printBarCode(byte type, int param1, int param2, int param3, String content) {
        return printBarCode(new Barcode(type, param1, param2, param3, content));
    }

    /**
     * Each string in columnContent becomes one table row in list order; a null or empty list
     * prints only the title and header. The Table is built before the connection check, which
     * happens in printTable(Table).
     */
    public void printTable(String title, String columnHead, int[] columnWidthPercent, ArrayList<String> columnContent) {
        Table t1 = new Table(title, columnHead, columnWidthPercent);
        if (columnContent != null && columnContent.size() > 0) {
            for (String columnItem : columnContent) {
                t1.addRow(columnItem);
            }
        }
        printTable(t1);
    }

    public void printTable(Table table) {
        if (this.mPrinter != null) {
            this.mPrinter.printTable(table);
            return;
        }
        throw new RuntimeException("先调用connectPrinter方法初始化打印机操作类");
    }

    /**
     * align selects from START, CENTER, END, NONE by index, e.g. 1 gives CENTER; values outside 0
     * to 3 throw IndexOutOfBoundsException.
     */
    public void printImage(Bitmap bitmap, int align, int maxWidth, boolean each) {
        if (this.mPrinter != null) {
            List<PrinterConstants.PAlign> aligns = new ArrayList<>();
            aligns.add(PrinterConstants.PAlign.START);
            aligns.add(PrinterConstants.PAlign.CENTER);
            aligns.add(PrinterConstants.PAlign.END);
            aligns.add(PrinterConstants.PAlign.NONE);
            this.mPrinter.printImage(bitmap, aligns.get(align), maxWidth, each);
            return;
        }
        throw new RuntimeException("先调用connectPrinter方法初始化打印机操作类");
    }

    /**
     * Uses the same alignment mapping as printImage but sends the bitmap through
     * PictureUtils.printBitmapImage instead of the SDK's printImage.
     */
    public void printBigImage(Bitmap bitmap, int align, int maxWidth, boolean each) {
        if (this.mPrinter != null) {
            List<PrinterConstants.PAlign> aligns = new ArrayList<>();
            aligns.add(PrinterConstants.PAlign.START);
            aligns.add(PrinterConstants.PAlign.CENTER);
            aligns.add(PrinterConstants.PAlign.END);
            aligns.add(PrinterConstants.PAlign.NONE);
            PictureUtils.printBitmapImage(this.mPrinter, bitmap, aligns.get(align), maxWidth, each);
            return;
        }
        throw new RuntimeException("先调用connectPrinter方法初始化打印机操作类");
    }

    /**
     * Delegates the whole firmware transfer to UpdatePrinter.update, which blocks the calling
     * thread for many seconds.
     */
    public int update(InputStream inputStream, String UpdateBinaryFileSize) {
        if (this.mPrinter != null) {
            return UpdatePrinter.update(inputStream, UpdateBinaryFileSize, this.mPrinter);
        }
        throw new RuntimeException("先调用connectPrinter方法初始化打印机操作类");
    }

    public void setFont(int cs, int ss, int fr, int bk, int us) {
        if (this.mPrinter != null) {
            this.mPrinter.setFont(cs, ss, fr, bk, us);
            return;
        }
        throw new RuntimeException("先调用connectPrinter方法初始化打印机操作类");
    }

    public void printSelfCheck() {
        if (this.mPrinter != null) {
            this.mPrinter.sendBytesData(new byte[]{});
            return;
        }
        throw new RuntimeException("先调用connectPrinter方法初始化打印机操作类");
    }

    public void searchGap() {
        if (this.mPrinter != null) {
            this.mPrinter.sendBytesData(new byte[]{});
            return;
        }
        throw new RuntimeException("先调用connectPrinter方法初始化打印机操作类");
    }

    public int setDensity(int density) {
        if (this.mPrinter != null) {
            return this.mPrinter.sendBytesData(new byte[]{});
        }
        throw new RuntimeException("先调用connectPrinter方法初始化打印机操作类");
    }

    public void setSpeed(int speed) {
        if (this.mPrinter != null) {
            this.mPrinter.sendBytesData(new byte[]{});
            return;
        }
        throw new RuntimeException("先调用connectPrinter方法初始化打印机操作类");
    }

    public void setPaperFeed(int lines) {
        if (this.mPrinter != null) {
            this.mPrinter.sendBytesData(new byte[]{});
            return;
        }
        throw new RuntimeException("先调用connectPrinter方法初始化打印机操作类");
    }

    public void setPaperBack(int lines) {
        if (this.mPrinter != null) {
            this.mPrinter.sendBytesData(new byte[]{});
            return;
        }
        throw new RuntimeException("先调用connectPrinter方法初始化打印机操作类");
    }

    /**
     * type indexes a three-entry list, so only 0, 1 and 2 are valid; the null check happens inside
     * sendBytesData, which is reached only after the index lookup succeeds.
     */
    public int setPaperType(int type) {
        return sendBytesData(new ArrayList<byte[]>(3) {
            {
                add(new byte[]{});
                add(new byte[]{});
                add(new byte[]{});
            }
        }.get(type));
    }

    public void setSensitivity(int level) {
        if (this.mPrinter != null) {
            this.mPrinter.sendBytesData(new byte[]{});
            return;
        }
        throw new RuntimeException("先调用connectPrinter方法初始化打印机操作类");
    }

    public void setOutPaperLen(int lens) {
        if (this.mPrinter != null) {
            this.mPrinter.sendBytesData(new byte[]{});
            return;
        }
        throw new RuntimeException("先调用connectPrinter方法初始化打印机操作类");
    }

    public int getPrintDensity() {
        if (this.mPrinter != null) {
            return 10;
        }
        throw new RuntimeException("先调用connectPrinter方法初始化打印机操作类");
    }

    public int getPaperType() {
        if (this.mPrinter != null) {
            return 0;
        }
        throw new RuntimeException("先调用connectPrinter方法初始化打印机操作类");
    }

    public int getPaperSensitivity() {
        if (this.mPrinter != null) {
            return 0;
        }
        throw new RuntimeException("先调用connectPrinter方法初始化打印机操作类");
    }

    /**
     * Each parameter must hold at least three bytes or System.arraycopy throws; bytes past the
     * third are ignored. With two parameters the frame is 10 bytes: header at 0 and 1, parameters
     * at 2 to 4 and 5 to 7, trailer at 8 and 9. With no parameters only the four framing bytes are
     * sent.
     */
    public void setAllParams(byte[]... params) {
        if (this.mPrinter != null) {
            // two header bytes, three bytes per parameter, two trailer bytes
            byte[] allParams = new byte[((params.length * 3) + 4)];
            for (int i = 0; i < params.length; i++) {
                byte[] param = params[i];
                System.arraycopy(param, 0, allParams, (i * 3) + 2, 3);
            }
            allParams[0] = 31;
            allParams[1] = 17;
            allParams[allParams.length - 2] = 31;
            allParams[allParams.length - 1] = 31;
            this.mPrinter.sendBytesData(allParams);
            return;
        }
        throw new RuntimeException("先调用connectPrinter方法初始化打印机操作类");
    }

    public int read(byte[] data) {
        if (this.mPrinter != null) {
            return this.mPrinter.read(data);
        }
        throw new RuntimeException("先调用connectPrinter方法初始化打印机操作类");
    }

    public int sendBytesData(byte[] data) {
        if (this.mPrinter != null) {
            return this.mPrinter.sendBytesData(data);
        }
        throw new RuntimeException("先调用connectPrinter方法初始化打印机操作类");
    }

    /**
     * command is an index into the list 0, 1, 13 rather than the SDK code itself, e.g. command 2
     * sends code 13; other indexes throw IndexOutOfBoundsException.
     */
    public void setPrinter(int command, int value) {
        if (this.mPrinter != null) {
            this.mPrinter.setPrinter(new ArrayList<Integer>(3) {
                {
                    add(0);
                    add(1);
                    add(13);
                }
            }.get(command), value);
            return;
        }
        throw new RuntimeException("先调用connectPrinter方法初始化打印机操作类");
    }
}
