// Stand-in for the Dothantech printer SDK's IDzPrinter types (not on any registry).
package com.dothantech.printer;

public interface IDzPrinter {
    enum AddressType { SPP }

    enum PrinterState { Disconnected, Connecting, Connected, Connected2 }

    enum PrintProgress { Success, Failed }

    enum ProgressInfo { PrintingCopy }

    class PrinterAddress {
        public final String shownName;
        public final String macAddress;
        public final AddressType addressType;

        public PrinterAddress(String shownName, String macAddress, AddressType addressType) {
            this.shownName = shownName;
            this.macAddress = macAddress;
            this.addressType = addressType;
        }
    }

    class PrinterInfo {
    }
}
