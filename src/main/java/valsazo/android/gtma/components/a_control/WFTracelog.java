/*
 * Holds one workflow trace entry as plain string fields, which Gson fills from the trace service
 * result and the trace list rows read. Besides getters and setters, two derived accessors split
 * STATE into its final character and everything before it.
 */
package valsazo.android.gtma.components.a_control;

import valsazo.android.gtma.lib.service.IDTO;

public class WFTracelog implements IDTO {	
	/**
	 * GRPID, FJS and TXRY start with these defaults, which remain whenever deserialization
	 * supplies no value for them.
	 */
	private String GRPID="0";
	private String AWAITER;
	private String AEND;
	private String AUSER;
	private String OVERTME;
	private String PBEGIN;
	private String PEND;
	private String STATE;
	private String WPMC;
	private String OPINION;
	private String TXRY="";
	private String FJS="0";
	private String SIGN;

	public String getAEND() {
		return AEND;
	}

	public String getAUSER() {
		return AUSER;
	}

	public String getAWAITER() {
		return AWAITER;
	}

	public String getFJS() {
		return FJS;
	}

	public String getGRPID() {
		return GRPID;
	}

	public String getOPINION() {
		return OPINION;
	}

	public String getOVERTME() {
		return OVERTME;
	}

	public String getPBEGIN() {
		return PBEGIN;
	}

	public String getPEND() {
		return PEND;
	}

	public String getSIGN() {
		return SIGN;
	}

	public String getSTATE() {
		return STATE;
	}

	/**
	 * Returns the last character of STATE, so "ab" gives "b". A null STATE gives two spaces, the
	 * same text that end rows put in the state column.
	 */
	public String getStateDirection(){
		if (STATE==null) return "  ";
		return STATE.substring(STATE.length()-1,STATE.length());
	}
	
	/**
	 * Complement of getStateDirection: STATE without its last character, so "ab" gives "a". A null
	 * STATE gives the empty string.
	 */
	public String getStateName(){
		if (STATE==null) return "";
		return STATE.substring(0,STATE.length()-1);
	}
	
	public String getTXRY() {
		return TXRY;
	}

	public String getWPMC() {
		return WPMC;
	}

	public void setAEND(String aEND) {
		AEND = aEND;
	}

	public void setAUSER(String aUSER) {
		AUSER = aUSER;
	}

	public void setAWAITER(String aWAITER) {
		AWAITER = aWAITER;
	}

	public void setFJS(String fJS) {
		FJS = fJS;
	}

	public void setGRPID(String gRPID) {
		GRPID = gRPID;
	}

	public void setOPINION(String oPINION) {
		OPINION = oPINION;
	}

	public void setOVERTME(String oVERTME) {
		OVERTME = oVERTME;
	}

	public void setPBEGIN(String pBEGIN) {
		PBEGIN = pBEGIN;
	}

	public void setPEND(String pEND) {
		PEND = pEND;
	}

	public void setSIGN(String sIGN) {
		SIGN = sIGN;
	}

	public void setSTATE(String sTATE) {
		STATE = sTATE;
	}

	public void setTXRY(String tXRY) {
		TXRY = tXRY;
	}

	public void setWPMC(String wPMC) {
		WPMC = wPMC;
	}
	
}
