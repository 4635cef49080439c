// Stand-in for the uc PDA SDK's OnPrintListener, missing from the first commit's copy of that SDK.
package com.uc.pdasdk.print;

public interface OnPrintListener {
    enum PrintResult {
        PRINT_OK, PRINT_FAILED, NO_PAPER, NO_CONTENT, PRINTER_CLOSED, SEND_DATA_FAILED, BLACK_FLAG_NOT_FOUND,
        PREPARE_LABEL_OK, PREPARE_LABEL_FAILED, PREPARE_LABEL_NO_PAPER, PREPARE_LABEL_PRINTER_CLOSED,
        PREPARE_LABEL_SEND_DATA_FAILED, PREPARE_LABEL_BLACK_FLAG_NOT_FOUND
    }

    void onResult(PrintResult result, String feedbackBytes, String source);
}
