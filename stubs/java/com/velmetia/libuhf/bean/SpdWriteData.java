// Stand-in for the Speedata-type UHF SDK's SpdWriteData (not on any registry): a write result, 0 = ok.
package com.velmetia.libuhf.bean;

public class SpdWriteData {
    private final int status;

    public SpdWriteData(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
