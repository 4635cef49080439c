// Stand-in for the Speedata-type UHF SDK's OnSpdInventoryListener (not on any registry).
package com.velmetia.libuhf.interfaces;

import com.velmetia.libuhf.bean.SpdInventoryData;

public interface OnSpdInventoryListener {
    void getInventoryData(SpdInventoryData data);
}
