// Stand-in for the Seuic Scanner (not on any registry): no engine; decodes are handed to decodeInfoCallBack.
package com.seuic.scanner;

public class Scanner {
    public DecodeInfoCallBack decodeInfoCallBack;
    public boolean opened, enabled, scanning;

    public boolean open() {
        return opened = true;
    }

    public void close() {
        opened = enabled = scanning = false;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = scanning = false;
    }

    public boolean startScan() {
        return scanning = enabled;
    }

    public void setDecodeInfoCallBack(DecodeInfoCallBack callBack) {
        decodeInfoCallBack = callBack;
    }
}
