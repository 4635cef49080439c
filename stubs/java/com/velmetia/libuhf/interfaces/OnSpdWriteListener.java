// Stand-in for the Speedata-type UHF SDK's OnSpdWriteListener (not on any registry).
package com.velmetia.libuhf.interfaces;

import com.velmetia.libuhf.bean.SpdWriteData;

public interface OnSpdWriteListener {
    void getWriteData(SpdWriteData data);
}
