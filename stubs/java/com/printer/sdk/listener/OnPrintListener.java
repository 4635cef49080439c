// Stand-in for the serial printer SDK's OnPrintListener (not on any registry).
package com.printer.sdk.listener;

import java.util.List;

public interface OnPrintListener {
    int onReceiveParserData(int commandType, byte[] bytes, int length);

    int onReceiveParserData(int commandType, byte[] bytes);

    int onReceiveParserData(int commandType, List<byte[]> list);

    int doAfterPrint();

    int doBeforePrint();
}
