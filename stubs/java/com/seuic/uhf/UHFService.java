// Stand-in for the Seuic UHFService (not on any registry): no radio; the tags in range are put into tags.
package com.seuic.uhf;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UHFService {
    private static UHFService instance;
    public final List<EPC> tags = new ArrayList<>();
    public boolean opened, inventoryRunning;
    public int power;

    public static synchronized UHFService getInstance(Context context) {
        if (instance == null) {
            instance = new UHFService();
        }
        return instance;
    }

    public boolean open() {
        return opened = true;
    }

    public void close() {
        opened = inventoryRunning = false;
    }

    public boolean setPower(int power) {
        this.power = power;
        return opened;
    }

    /** Fills epc with the first tag in range. */
    public synchronized boolean inventoryOnce(EPC epc, int timeout) {
        if (!opened || tags.isEmpty()) {
            return false;
        }
        epc.id = tags.get(0).id.clone();
        epc.rssi = tags.get(0).rssi;
        return true;
    }

    public boolean inventoryStart() {
        return inventoryRunning = opened;
    }

    public void inventoryStop() {
        inventoryRunning = false;
    }

    public synchronized List<EPC> getTagIDs() {
        return new ArrayList<>(tags);
    }

    /**
     * Writes len bytes of data at byte address start of the EPC bank (CRC, PC, EPC) of the tag
     * whose PC+EPC is epcId.
     */
    public synchronized boolean writeTagData(byte[] epcId, byte[] accessPassword, int bank, int start, int len, byte[] data) {
        for (EPC tag : tags) {
            if (opened && bank == 1 && Arrays.equals(tag.id, epcId) && data.length >= len) {
                byte[] id = Arrays.copyOf(tag.id, Math.max(tag.id.length, start - 2 + len));
                System.arraycopy(data, 0, id, start - 2, len);
                tag.id = id;
                return true;
            }
        }
        return false;
    }
}
