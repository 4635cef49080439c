// Stand-in for the Seuic UHF SDK's EPC (not on any registry): a tag's PC+EPC bytes and RSSI.
package com.seuic.uhf;

public class EPC {
    public byte[] id = new byte[0];
    public int rssi;

    /** PC+EPC as upper-case hex. */
    public String getId() {
        StringBuilder sb = new StringBuilder();
        for (byte b : id) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
