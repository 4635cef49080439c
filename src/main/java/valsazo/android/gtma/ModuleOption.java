/*
 * Holds one module's option list: a numeric UmId, an optional XTID, and OptionValue entries.
 * LoginResult.getUserOptions keys each module as UmId or XTID:UmId.
 */
package valsazo.android.gtma;

import valsazo.android.gtma.lib.service.IDTO;

import java.util.ArrayList;

public class ModuleOption implements IDTO {
	private int UmId;
	private String XTID;
	private ArrayList<OptionValue> Options;
	public ArrayList<OptionValue> getOptions() {
		return Options;
	}
	public int getUmId() {
		return UmId;
	}
	public String getXTID() {
		return XTID;
	}
	public void setOptions(ArrayList<OptionValue> options) {
		Options = options;
	}
	public void setUmId(int umId) {
		UmId = umId;
	}
	public void setXTID(String xTID) {
		XTID = xTID;
	}
}
