// Stand-in for the Dothantech LPAPI (not on any registry): drives no printer; reports states and progress on the main thread.
package com.dothantech.lpapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dothantech.printer.IDzPrinter;

import java.util.ArrayList;
import java.util.List;

public class LPAPI {
    public interface Callback {
        void onPrintProgress(IDzPrinter.PrinterAddress address, Object userData, IDzPrinter.PrintProgress progress, Object printResult);

        void onProgressInfo(IDzPrinter.ProgressInfo progressInfo, Object data);

        void onStateChange(IDzPrinter.PrinterAddress address, IDzPrinter.PrinterState state);

        void onPrinterDiscovery(IDzPrinter.PrinterAddress address, IDzPrinter.PrinterInfo printerInfo);
    }

    public static class Factory {
        public static LPAPI createInstance(Callback callback) {
            return new LPAPI(callback);
        }
    }

    public final Callback callback;
    public Bitmap lastBitmap;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IDzPrinter.PrinterAddress address;
    private IDzPrinter.PrinterState state = IDzPrinter.PrinterState.Disconnected;

    private LPAPI(Callback callback) {
        this.callback = callback;
    }

    /** Starts connecting; the outcome reaches onStateChange. */
    public boolean openPrinterByAddress(IDzPrinter.PrinterAddress printerAddress) {
        // Here every address reaches Connected on the next main-loop turn; the real library opens
        // a Bluetooth link, which can fail.
        address = printerAddress;
        state = IDzPrinter.PrinterState.Connecting;
        handler.post(() -> setState(IDzPrinter.PrinterState.Connected));
        return true;
    }

    public void closePrinter() {
        if (state != IDzPrinter.PrinterState.Disconnected) {
            setState(IDzPrinter.PrinterState.Disconnected);
        }
    }

    private void setState(IDzPrinter.PrinterState newState) {
        state = newState;
        callback.onStateChange(address, newState);
    }

    public IDzPrinter.PrinterState getPrinterState() {
        return state;
    }

    /** The paired Bluetooth devices, those whose name starts with namePrefix if given. */
    public List<IDzPrinter.PrinterAddress> getAllPrinterAddresses(String namePrefix) {
        List<IDzPrinter.PrinterAddress> list = new ArrayList<>();
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            String name = device.getName();
            if (namePrefix == null || (name != null && name.startsWith(namePrefix))) {
                list.add(new IDzPrinter.PrinterAddress(name, device.getAddress(), IDzPrinter.AddressType.SPP));
            }
        }
        return list;
    }

    /** Takes the bitmap and reports each copy (PRINT_COPIES, default 1), then the result. */
    public boolean printBitmap(Bitmap bitmap, Bundle param) {
        if (state != IDzPrinter.PrinterState.Connected && state != IDzPrinter.PrinterState.Connected2) {
            return false;
        }
        lastBitmap = bitmap;
        int copies = param.getInt("PRINT_COPIES", 1);
        IDzPrinter.PrinterAddress printer = address;
        handler.post(() -> {
            for (int i = 1; i <= copies; i++) {
                callback.onProgressInfo(IDzPrinter.ProgressInfo.PrintingCopy, i);
            }
            callback.onPrintProgress(printer, null, bitmap == null ? IDzPrinter.PrintProgress.Failed : IDzPrinter.PrintProgress.Success, null);
        });
        return true;
    }
}
