// Stand-in for the Speedata-type UHF SDK's IUHFService (not on any registry).
package com.velmetia.libuhf;

import com.velmetia.libuhf.interfaces.OnSpdInventoryListener;
import com.velmetia.libuhf.interfaces.OnSpdWriteListener;

public interface IUHFService {
    int openDev();

    void closeDev();

    int setAntennaPower(int power);

    int selectCard(int bank, String data, boolean mFlag);

    int setInvMode(int invm, int addr, int length);

    void inventoryStart();

    void inventoryStop();

    void setOnInventoryListener(OnSpdInventoryListener listener);

    void setOnWriteListener(OnSpdWriteListener listener);

    int writeArea(int area, int addr, int count, String passwd, byte[] content);

    int setPassword(int which, String cur_pass, String new_pass);

    int setLock(int type, int area, String passwd);
}
