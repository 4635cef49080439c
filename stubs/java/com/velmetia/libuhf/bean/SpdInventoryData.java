// Stand-in for the Speedata-type UHF SDK's SpdInventoryData (not on any registry): one inventoried tag.
package com.velmetia.libuhf.bean;

public class SpdInventoryData {
    private final String epc, tid, rssi;

    public SpdInventoryData(String epc, String tid, String rssi) {
        this.epc = epc;
        this.tid = tid;
        this.rssi = rssi;
    }

    public String getEpc() {
        return epc;
    }

    public String getTid() {
        return tid;
    }

    public String getRssi() {
        return rssi;
    }
}
