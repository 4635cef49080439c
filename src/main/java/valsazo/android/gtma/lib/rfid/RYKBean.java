/*
 * Stores one bean as a JSON string under a single key in the default SharedPreferences, using
 * GTjson to convert both ways. save replaces any earlier value and read returns a fresh object, or
 * null when nothing is stored.
 */
package valsazo.android.gtma.lib.rfid;

import android.content.Context;
import android.preference.PreferenceManager;

import valsazo.android.gtma.lib.service.IDTO;
import valsazo.android.gtma.lib.util.GTjson;

import java.util.ArrayList;

public class RYKBean  implements IDTO {
	static final String KEY_RYKBEAN = "gtma.RYKBean";
	private String RYKH;
	private String RYID;
	private String RYMC;
	private String BC;
	private ArrayList<String> SCSBIDList;

	/**
	 * Putting null removes the key, so a later read returns null.
	 */
	public static void clear(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_RYKBEAN, null).apply();
	}

	public static RYKBean read(Context context) {
		String json = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_RYKBEAN, null);
		RYKBean ryk = null;
		if (json != null) ryk = GTjson.get().fromJson(json, RYKBean.class);
		return ryk;
	}

	public String getBC() {
		return BC;
	}

	public String getRYID() {
		return RYID;
	}
	public String getRYKH() {
		return RYKH;
	}

	public String getRYMC() {
		return RYMC;
	}

	public ArrayList<String> getSCSBIDList() {
		return SCSBIDList;
	}

	/**
	 * Serialises the whole bean, including SCSBIDList, as it is at this call; later changes to the
	 * list need another save.
	 */
	public void save(Context context) {
		String json = GTjson.get().toJson(this);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_RYKBEAN, json).apply();
	}

	public void setBC(String BC) {
		this.BC = BC;
	}

	public void setRYID(String RYID) {
		this.RYID = RYID;
	}

	public void setRYKH(String RYKH) {
		this.RYKH = RYKH;
	}

	public void setRYMC(String RYMC) {
		this.RYMC = RYMC;
	}

	public void setSCSBIDList(ArrayList<String> SCSBIDList) {
		this.SCSBIDList = SCSBIDList;
	}
}
