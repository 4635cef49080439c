package com.garneza.sslvpn.datadef;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseCheckResult {
	public BaseCheckResult() {

		m_lstVirusPath = new ArrayList<String>();
	}

	public boolean addVirusPath(String strPath) {

		// Duplicates are rejected: false means the path is already recorded and the list is
		// unchanged.
		if (m_lstVirusPath.contains(strPath))
			return false;
		m_lstVirusPath.add(strPath);
		return true;
	}

	// Every path is followed by the separator, including the last one
	public String getVirusPath(String separator) {

		// An empty list yields an empty string, not a lone separator.
		String sbPaths = "";
		Iterator<String> iter = m_lstVirusPath.iterator();
		while (iter.hasNext()) {
			sbPaths += iter.next();
			sbPaths += separator;
		}

		return sbPaths;
	}

	protected List<String> m_lstVirusPath;
	protected String m_strVirusType;

	public String getVirusType() {

		return m_strVirusType;
	}

	// The virus type is only set once; later calls are ignored
	public void setVirusType(String strVirusType) {

		if (m_strVirusType != null && !m_strVirusType.isEmpty())
			return;
		m_strVirusType = strVirusType;
	}

	/**
	 * This constructor stores the path as given, null included, without the duplicate check.
	 */
	public BaseCheckResult(String strVirusType, String strVirusPath) {

		m_strVirusType = strVirusType;
		m_lstVirusPath = new ArrayList<String>();
		m_lstVirusPath.add(strVirusPath);
	}
}
