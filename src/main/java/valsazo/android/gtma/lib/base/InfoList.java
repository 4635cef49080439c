/*
 * Carries one page of Info items with a total count, three permission flags and the offline
 * pending flag. It is filled either through its setters or from an InfoLab by the two-argument
 * constructor.
 */
package valsazo.android.gtma.lib.base;

import valsazo.android.gtma.lib.offline.IOfflinable;
import valsazo.android.gtma.lib.service.IDTO;

import java.util.ArrayList;

public class InfoList<T extends Info> implements IDTO,IOfflinable {

	private boolean CanDeliver;
	private boolean CanDispatch;
	private boolean CanInsert;
	private ArrayList<T> Infos;
	private int TotalInfos;
	private boolean pending;

	public InfoList() {
	}

	public ArrayList<T> getInfos() {
		return Infos;
	}

	public int getTotalInfos() {
		return TotalInfos;
	}

	public boolean isCanDeliver() {
		return CanDeliver;
	}

	public boolean isCanDispatch() {
		return CanDispatch;
	}

	public boolean isCanInsert() {
		return CanInsert;
	}

	@Override
	public boolean isPending() {
		return pending;
	}

	public void setCanDeliver(boolean canDeliver) {
		CanDeliver = canDeliver;
	}

	public void setCanDispatch(boolean canDispatch) {
		CanDispatch = canDispatch;
	}

	public void setCanInsert(boolean canInsert) {
		CanInsert = canInsert;
	}

	public void setInfos(ArrayList<T> infos) {
		Infos = infos;
	}

	@Override
	public void setPending(boolean pending) {
		this.pending = pending;
	}

	public void setTotalInfos(int totalInfos) {
		TotalInfos = totalInfos;
	}
	/**
	 * Takes the count, the list returned by getInfos() and the insert flag from the InfoLab;
	 * CanDeliver and CanDispatch are not copied and stay false.
	 */
	public InfoList(InfoLab<T> list,boolean pending)
	{
		setTotalInfos(list.totalInfos);
		setInfos(list.getInfos());
		setCanInsert(list.isCanInsert());
		setPending(pending);
	}

}
