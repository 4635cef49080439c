/*
 * Plain holder for a term, its alias and a MacIDs string, with no logic beyond getters and
 * setters.
 */
package valsazo.android.gtma.lib.oacb;

import valsazo.android.gtma.lib.service.IDTO;

public class TermAlias implements IDTO{
	private String Term;
	private String Alias;
	private String MacIDs;
	
	public String getAlias() {
		return Alias;
	}
	public String getMacIDs() {
		return MacIDs;
	}
	public String getTerm() {
		return Term;
	}
	public void setAlias(String alias) {
		Alias = alias;
	}
	public void setMacIDs(String macIDs) {
		MacIDs = macIDs;
	}
	public void setTerm(String term) {
		Term = term;
	}
}
