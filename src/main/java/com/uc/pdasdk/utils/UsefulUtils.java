/*
 * Two helpers: delay spins the calling thread in a busy loop instead of sleeping, and toast shows
 * a short Toast.
 */
package com.uc.pdasdk.utils;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;

public class UsefulUtils {
    public static void delay(int milliseconds) {
        long startTime = System.currentTimeMillis();

        while (System.currentTimeMillis() - startTime <= milliseconds);
    }

    public static void toast(@NonNull Context context, @NonNull String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
