/*
 * Holds one option ID and its value; LoginResult.getUserOptions maps PmId to PmValue, with the
 * marker value blanked.
 */
package valsazo.android.gtma;

import valsazo.android.gtma.lib.service.IDTO;

/**
 * 用户参数设置值
 */
public class OptionValue implements IDTO {
	private String PmId;
	private String PmValue;
	public String getPmId() {
		return PmId;
	}
	public String getPmValue() {
		return PmValue;
	}
	public void setPmId(String pmId) {
		PmId = pmId;
	}
	public void setPmValue(String pmValue) {
		PmValue = pmValue;
	}

}
