// Stand-in for the Seuic scanner SDK's ScannerFactory (not on any registry): one scanner per process.
package com.seuic.scanner;

import android.content.Context;

public class ScannerFactory {
    private static Scanner scanner;

    public static synchronized Scanner getScanner(Context context) {
        if (scanner == null) {
            scanner = new Scanner();
        }
        return scanner;
    }
}
