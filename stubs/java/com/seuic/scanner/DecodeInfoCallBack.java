// Stand-in for the Seuic scanner SDK's DecodeInfoCallBack (not on any registry).
package com.seuic.scanner;

public interface DecodeInfoCallBack {
    void onDecodeComplete(DecodeInfo info);
}
