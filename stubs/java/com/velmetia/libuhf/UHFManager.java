// Stand-in for the UHF SDK's UHFManager (not on any registry): no radio; reports are handed to the kept listeners.
package com.velmetia.libuhf;

import android.content.Context;

import com.velmetia.libuhf.interfaces.OnSpdInventoryListener;
import com.velmetia.libuhf.interfaces.OnSpdWriteListener;

public class UHFManager {
    private static Service service;

    public static synchronized IUHFService getUHFService(Context context) {
        if (service == null) {
            service = new Service();
        }
        return service;
    }

    public static synchronized void closeUHFService() {
        if (service != null) {
            service.closeDev();
            service = null;
        }
    }

    public static class Service implements IUHFService {
        public OnSpdInventoryListener inventoryListener;
        public OnSpdWriteListener writeListener;
        public boolean opened, inventoryRunning;
        public int power;

        public int openDev() {
            opened = true;
            return 0;
        }

        public void closeDev() {
            opened = inventoryRunning = false;
        }

        public int setAntennaPower(int power) {
            this.power = power;
            return opened ? 0 : -1;
        }

        public int selectCard(int bank, String data, boolean mFlag) {
            return opened ? 0 : -1;
        }

        public int setInvMode(int invm, int addr, int length) {
            return opened ? 0 : -1;
        }

        public void inventoryStart() {
            inventoryRunning = opened;
        }

        public void inventoryStop() {
            inventoryRunning = false;
        }

        public void setOnInventoryListener(OnSpdInventoryListener listener) {
            inventoryListener = listener;
        }

        public void setOnWriteListener(OnSpdWriteListener listener) {
            writeListener = listener;
        }

        // Writes are accepted here; their outcome reaches writeListener.
        public int writeArea(int area, int addr, int count, String passwd, byte[] content) {
            return opened ? 0 : -1;
        }

        public int setPassword(int which, String cur_pass, String new_pass) {
            return opened ? 0 : -1;
        }

        public int setLock(int type, int area, String passwd) {
            return opened ? 0 : -1;
        }
    }
}
