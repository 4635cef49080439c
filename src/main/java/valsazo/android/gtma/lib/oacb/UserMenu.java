package valsazo.android.gtma.lib.oacb;

import valsazo.android.gtma.lib.service.IDTO;

import java.util.ArrayList;

/**
 * One node of the user's menu tree from the Login reply (its Menu). A node without children is a
 * leaf that opens module BaseMdId.
 */
public class UserMenu implements IDTO {
	private int UmId;
	private String Name;
	private String Type;
	private String MacId;
	private int BaseMdId;
	private String XTID;
	private ArrayList<UserMenu> Children;

	public UserMenu() {
	}

	/**
	 * This node or the first node below it with the given umid; null when there is none.
	 */
	public UserMenu findUmid(int umid) {
		if (UmId == umid)
			return this;
		if (Children != null)
			for (UserMenu child : Children) {
				UserMenu um = child.findUmid(umid);
				if (um != null)
					return um;
			}
		return null;
	}
	public int getBaseMdId() {
		return BaseMdId;
	}
	public ArrayList<UserMenu> getChildren() {
		return Children;
	}
	public String getMacId() {
		return MacId;
	}
	public String getName() {
		return Name;
	}
	public String getType() {
		return Type;
	}
	public int getUmId() {
		return UmId;
	}
	public String getXTID() {
		return XTID;
	}
	public void setBaseMdId(int baseMdId) {
		BaseMdId = baseMdId;
	}
	public void setMacId(String macId) {
		MacId = macId;
	}
	public void setName(String name) {
		Name = name;
	}
	public void setUmId(int umId) {
		UmId = umId;
	}
}
