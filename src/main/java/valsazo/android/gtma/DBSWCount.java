/*
 * Plain mutable data holder implementing IDTO, with one int count, one int id and three string
 * ids, each read and written through a getter and setter that do no checks.
 */
package valsazo.android.gtma;

import valsazo.android.gtma.lib.service.IDTO;

@SuppressWarnings("unused")
public class DBSWCount implements IDTO {

    /**
     * Count and MOBILEMDID default to 0, and the three string fields default to null, until their
     * setters are called.
     */
    private int Count;
    private int MOBILEMDID;
    private String WFID;
    private String XTID;
    private String YWID;

    public int getCount() {
        return Count;
    }

    public int getMOBILEMDID() {
        return MOBILEMDID;
    }

    public String getWFID() {
        return WFID;
    }

    public String getXTID() {
        return XTID;
    }

    public String getYWID() {
        return YWID;
    }

    public void setCount(int Count) {
        this.Count = Count;
    }

    public void setMOBILEMDID(int MOBILEMDID) {
        this.MOBILEMDID = MOBILEMDID;
    }

    public void setWFID(String WFID) {
        this.WFID = WFID;
    }

    public void setXTID(String XTID) {
        this.XTID = XTID;
    }

    public void setYWID(String YWID) {
        this.YWID = YWID;
    }

}
