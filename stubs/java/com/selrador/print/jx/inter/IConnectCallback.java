// Stand-in for the printer wrapper's IConnectCallback (not in the first commit, not on any registry).
package com.selrador.print.jx.inter;

public interface IConnectCallback {
    void onPrinterConnectSuccess();

    void onPrinterConnectFailed(int code);
}
