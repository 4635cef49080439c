/*
 * Performs one blocking barcode scan through broadcasts. scan registers a receiver on its own
 * handler thread, sends a start intent, and spins until the receiver stores a non-empty result or
 * the timeout passes. It then sends a stop intent, unregisters the receiver and returns the last
 * result, which is empty on timeout.
 */
package com.uc.pdasdk.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

public class Scanner {
    public static final String SCAN_RESULT_KEY = "scanner_content";

    public static final IntentFilter FILTER_SCAN_DONE = new IntentFilter("send.scanner.content");

    public static final Intent INTENT_START_SCAN = new Intent("android.intent.action.SCANNER_ON");
    public static final Intent INTENT_STOP_SCAN = new Intent("android.intent.action.SCANNER_OFF");

    /**
     * Volatile because the receiver writes it on the handler thread while scan polls it on the
     * calling thread.
     */
    private static volatile String scanResult = "";

    private static final BroadcastReceiver SCAN_RESULT_RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra(SCAN_RESULT_KEY);
            scanResult = result == null ? "" : result;
        }
    };

    /**
     * Synchronized since every call shares the static result and receiver, so overlapping calls
     * would reset each other's result. Timeouts above 30000 ms are capped, and a negative timeout
     * skips the wait.
     */
    public static synchronized String scan(@NonNull Context context, int timeout) {
        HandlerThread scanResultReceiverThread = new HandlerThread("ScanResultReceiverThread");
        scanResultReceiverThread.start();
        Handler handler = new Handler(scanResultReceiverThread.getLooper());
        context.registerReceiver(SCAN_RESULT_RECEIVER, FILTER_SCAN_DONE, null, handler);

        timeout = Math.min(timeout, 30000);

        scanResult = "";

        context.sendBroadcast(INTENT_START_SCAN);

        // Busy-wait until a result arrives or the timeout elapses
        long startTime = System.currentTimeMillis();
        while (System.currentTimeMillis() - startTime <= timeout && scanResult.equals(""));

        context.sendBroadcast(INTENT_STOP_SCAN);

        context.unregisterReceiver(SCAN_RESULT_RECEIVER);
        scanResultReceiverThread.quitSafely();

        return scanResult;
    }
}
