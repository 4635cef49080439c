/*
 * Holds an XTID, a URL and a server date-time, with plain accessors. LoginResult carries a list of
 * these entries in its QKLXX field.
 */
package valsazo.android.gtma;

import valsazo.android.gtma.lib.service.IDTO;

import java.util.Date;

public class QKLInfo implements IDTO {
	private String XTID;
	private String URL;
	public String getXTID() {
		return XTID;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}
	public void setXTID(String xTID) {
		XTID = xTID;
	}
	public void setServerDateTime(Date serverDateTime) {
		ServerDateTime = serverDateTime;
	}

	public String getURL() {
		return URL;
	}

	public Date getServerDateTime() {
		return ServerDateTime;
	}

	private Date ServerDateTime;

}
