/*
 * Keeps check results in insertion order, at most one per virus type compared case-insensitively;
 * addRecord checks for duplicates through getRecordByVirusType, which walks the list with
 * getIterator and getRecord.
 */
package com.garneza.sslvpn.util;

import com.garneza.sslvpn.datadef.BaseCheckResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SecurityCheckResultManager {
	protected List<BaseCheckResult> 	m_lstCheckRecords = new ArrayList<>();

	/**
	 * Returns false for null or for a virus type already present; a null or empty type never
	 * matches, so such records are always added.
	 */
	public boolean addRecord(BaseCheckResult baseCheckResult) {
		if (baseCheckResult == null)
			return false;

		BaseCheckResult result = getRecordByVirusType(baseCheckResult.getVirusType());
		if (result != null)
			return false;
		return m_lstCheckRecords.add(baseCheckResult);
	}
	public void deleteAll() {
		m_lstCheckRecords.clear();
	}
	public boolean deleteRecord(BaseCheckResult result) {
		return m_lstCheckRecords.remove(result);
	}
	
	public Iterator<BaseCheckResult> getIterator(){
		return m_lstCheckRecords.iterator();
	}

	/**
	 * Advances the iterator and returns null once it is exhausted, which ends the search loop.
	 */
	public BaseCheckResult getRecord(Iterator<BaseCheckResult> it) {
		if (it == null)
			return null;
		
		if (!it.hasNext())
			return null;
		
		return it.next();
	}
	
	public BaseCheckResult getRecordByVirusType(String strVirusType) {
		if (strVirusType == null || strVirusType.isEmpty())
			return null;
		
		Iterator<BaseCheckResult> iterator = getIterator();
		BaseCheckResult result = getRecord(iterator);
		while (result != null) {
			if (strVirusType.equalsIgnoreCase(result.getVirusType()))
				return result;

			result = getRecord(iterator);
		}

		return null;
	}	

}
