// Stand-in for the Seuic scan-key service (not on any registry): keeps the callbacks; key presses are handed to them.
package com.seuic.scankey;

import java.util.LinkedHashMap;
import java.util.Map;

public class ScanKeyService {
    private static final ScanKeyService instance = new ScanKeyService();
    public final Map<IKeyEventCallback.Stub, String> callbacks = new LinkedHashMap<>();

    public static ScanKeyService getInstance() {
        return instance;
    }

    public synchronized int registerCallback(IKeyEventCallback.Stub callback, String keyCodes) {
        callbacks.put(callback, keyCodes);
        return 0;
    }

    public synchronized void unregisterCallback(IKeyEventCallback.Stub callback) {
        callbacks.remove(callback);
    }
}
