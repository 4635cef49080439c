/*
 * Process-wide registry of per-xtid server records, plus app, screen and user settings for the
 * client. A record is kept for each xtid, and holds that xtid's endpoint, cookie, login flag and
 * server time. There is one primary xtid (set by setXTID) and one current xtid (switched by
 * setCurrentXTID or backtoXTID). Nearly every per-server call goes through serverFor, which
 * creates a missing record on demand, so even read-only getters can grow the list. Term aliases,
 * filtered by comma-wrapped mac ids, rewrite display terms in translate.
 */
package valsazo.android.gtma.lib.service;

import android.content.Context;

import valsazo.android.gtma.lib.oacb.TermAlias;
import valsazo.android.gtma.lib.util.DateTimeUtil;
import valsazo.android.gtma.lib.util.GTLog;
import valsazo.android.gtma.lib.util.StringUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ServiceEndpoint {
	/**
	 * Created on the first call to get() and reused afterwards.
	 */
	private static ServiceEndpoint instance;
	private boolean appInBackground = false;

	private IServiceTestData serviceTest;
	private int dwfbh;

	private boolean newAppVersionChecked = false;// 是否已检查新版本
	private int screenWidthPixels = 0;
	private int screenHeightPixels = 0;
	private boolean uicsxt = false;
	private String xtid, currentXTID;
	private int xtVer;
	private String userId;

	private int ri_umid = 0;
	private String ri_enter = null;

	private ArrayList<TermAlias> termAliases = null;
	/**
	 * Known xtids mapped to display titles; any other xtid falls back to the defaults in
	 * getAppIconID and getAppTitle.
	 */
	private static final HashMap<String, String> appNameById = new HashMap<String, String>()
	{{
		put("0571001702", "Sample Client 1");
		put("0022000701", "Sample Client 2");
		put("0025011405", "Sample Client 3");
		put("0577000102", "Sample Client 4");
		put("0565000901", "Sample Client 5");
		put("0772001601", "Sample Client 6");
		put("0410000106", "Sample Client 7");
		put("0025012904", "Sample Client 8");
		put("0734000402", "Sample Client 9");
		put("0025071501", "Sample Client 10");
		put("0020001101", "Sample Client 11");
	}};

	private ServiceEndpoint() {
	}

	/**
	 * Ensures a record exists for xtid. The endpoint is applied only to secondary xtids, so the
	 * primary keeps the one given to setEndpoint. The server time is stored even when null.
	 */
	public void addQKL(String xtid, String endpoint, Date serverTime) {
		if (StringUtil.isEmpty(xtid))
			return;
		QKLServer qklServer = serverFor(xtid);
		if (!StringUtil.isEmpty(endpoint) && !xtid.equals(getXTID()))
			qklServer.setEndpoint(endpoint);
		qklServer.setServerDateTime(serverTime);
	}

	public void backtoXTID() {
		setCurrentXTID(getXTID());
	}

	public String getAppIconID() {
		return xtid != null && appNameById.get(xtid) != null ? xtid : "default";
	}

	public String getAppTitle(Context context) {
		if (xtid != null) {
			String r = appNameById.get(xtid);
			if (r != null)
				return r;
		}
		return "Sample Office";
	}

	public String getCookie() {
		return serverFor(getCurrentXTID()).getCookie();
	}

	public String getCurrentXTID() {
		return currentXTID;
	}

	public int getDWFBH() {
		return dwfbh;
	}

	public String getEndpoint() {
		return getEndpoint(getCurrentXTID());
	}

	public String getHost() {
		return serverFor(getCurrentXTID()).getHost();
	}

	/**
	 * The offset is 10^10 times the list index of the current xtid's record, e.g. index 2 gives
	 * 20000000000. Index 0 and an unknown xtid both give 0, so the result depends on the order in
	 * which records were created.
	 */
	public long getModuleIdOffset() {
		long r = 0;
		if (!StringUtil.isEmpty(currentXTID)) {
			for (int i = 1; i < servers.size(); i++) {
				if (currentXTID.equals(servers.get(i).getXTID())) {
					r = 10000000000L * i;
					break;
				}
			}
		}
		return r;
	}

	public String getRi_enter() {
		return ri_enter;
	}

	public int getRi_umid() {
		return ri_umid;
	}

	public int getScreenHeightPixels() {
		return screenHeightPixels;
	}

	public int getScreenWidthPixels() {
		return screenWidthPixels;
	}

	public IServiceTestData getServiceTest() {
		return serviceTest;
	}

	public ArrayList<TermAlias> getTermAliases() {
		return termAliases;
	}

	public String getTimeStamp() {
		// Epoch seconds corrected by the current server's clock difference, plus 150. For example,
		// now = 1,000,000 ms with diff 2,000 ms gives 1002 + 150 = 1152.
		return String.valueOf(150L + (System.currentTimeMillis() + serverFor(getCurrentXTID()).getServerClientTimediff()) / 1000);
	}

	public String getUserId() {
		return userId;
	}

	public String getXTID() {
		return xtid == null ? "" : xtid;
	}

	public int getXTVer() {
		return xtVer;
	}

	public boolean isAppInBackground() {
		return appInBackground;
	}

	public boolean isLogined(String xtid) {
		return serverFor(xtid).isLogined();
	}

	public boolean isNewAppVersionChecked() {
		return newAppVersionChecked;
	}

	public boolean isUICSXT() {
		return uicsxt;
	}

	public void saveCookie(Context context, HttpURLConnection conn) {
		saveCookie(null, context, conn);
	}

	public void setAppInBackground(boolean appInBackground) {
		this.appInBackground = appInBackground;
	}

	public void setCookie(HttpURLConnection conn) {
		setCookie(null, conn);
	}

	/**
	 * Only switches to value if a record with that xtid already exists; otherwise the previous
	 * current xtid is kept and returned.
	 */
	public String setCurrentXTID(String value) {
		for (QKLServer server : servers) {
			if (value != null && server.getXTID() != null && value.equals(server.getXTID()))
				currentXTID = value;
		}
		GTLog.write("ServiceEndpoint", "setCurrentXTID " + currentXTID);
		return currentXTID;
	}

	public void setDWFBH(int value) {
		this.dwfbh = value;
	}

	/**
	 * Clearing drops every record, including cookies and login flags for all xtids. It then
	 * recreates the primary record at index 0 and forces a new version check.
	 */
	public void setEndpoint(String value) {
		servers.clear();
		serverFor(getXTID()).setEndpoint(value);
		setCurrentXTID(getXTID());
		setNewAppVersionChecked(false);
	}

	public void setLogined(String xtid, boolean value) {
		serverFor(xtid).setLogined(value);
	}

	public void setNewAppVersionChecked(boolean newAppVersionChecked) {
		this.newAppVersionChecked = newAppVersionChecked;
	}

	/**
	 * Non-zero ids stamp the entry time; zero clears it.
	 */
	public void setRi_umid(int value) {
		ri_umid = value;
		if (ri_umid == 0)
			ri_enter = null;
		else
			ri_enter = DateTimeUtil.nowToString();
	}

	public void setScreenPixels(int screenWidthPixels, int screenHeightPixels) {
		this.screenWidthPixels = screenWidthPixels;
		this.screenHeightPixels = screenHeightPixels;
	}

	public void setServiceTest(IServiceTestData serviceTest) {
		this.serviceTest = serviceTest;
	}

	/**
	 * Each non-empty macIDs is wrapped in commas in place, e.g. "3,7" becomes ",3,7,", so
	 * translate can find a whole id by searching for ",7,".
	 */
	public void setTermAliases(ArrayList<TermAlias> value) {
		if (value != null) {
			if (value.size() > 0) {
				for (int i = 0; i < value.size(); i++) {
					TermAlias m = value.get(i);
					if (!StringUtil.isEmpty(m.getMacIDs()))
						m.setMacIDs("," + m.getMacIDs() + ",");
				}
			}
		}
		termAliases = value;
	}

	public void setUICSXT(boolean uicsxt) {
		this.uicsxt = uicsxt;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Null becomes "" and the current xtid follows the primary. A record created before any xtid
	 * was set (index 0 with empty xtid) is adopted as the primary's.
	 */
	public void setXTID(String value) {
		if (value == null)
			value = "";
		xtid = value;
		currentXTID = xtid;
		if (servers.size() > 0 && StringUtil.isEmpty(servers.get(0).getXTID()))
			servers.get(0).setXTID(xtid);
		GTLog.write("ServiceEndpoint", "setXTID " + xtid);
	}

	public void setXTVer(int value) {
		xtVer = value;
	}

	/**
	 * Insertion order matters: getModuleIdOffset uses the index, and setEndpoint puts the primary
	 * at index 0.
	 */
	private ArrayList<QKLServer> servers = new ArrayList<QKLServer>();

	/**
	 * An empty xtid means the primary. The search is linear and compares each record's xtid, and a
	 * missing record is appended, so this never returns null.
	 */
	private QKLServer serverFor(String xtid) {
		if (StringUtil.isEmpty(xtid))
			xtid = getXTID();
		QKLServer server = null;
		for (int i = 0; i < servers.size(); i++) {
			if (servers.get(i).getXTID().equals(xtid)) {
				server = servers.get(i);
				break;
			}
		}
		if (server == null) {
			server = new QKLServer();
			server.setXTID(xtid);
			servers.add(server);
		}
		return server;
	}

	public static ServiceEndpoint get() {
		if (instance == null)
			instance = new ServiceEndpoint();
		return instance;
	}

	public String getEndpoint(String xtid) {
		return serverFor(xtid).getEndpoint();
	}

	/**
	 * Header index 1 is the first one read, and the loop ends at the first null key. Every
	 * name=value segment of each Set-Cookie value is merged into the record's map, attributes
	 * included. For example, "a=1; Path=/" stores a and Path. Segments without '=' are skipped.
	 * The joined cookie string is rebuilt only if something was parsed, and its order follows the
	 * HashMap's iteration order.
	 */
	public void saveCookie(String xtid, Context context, HttpURLConnection conn) {
		QKLServer server = serverFor(xtid == null ? getCurrentXTID() : xtid);
		HashMap<String, String> cookieMap = server.getCookieMap();
		String key, value;
		int i = 1;
		boolean gotCookies = false;
		while ((key = conn.getHeaderFieldKey(i)) != null) {
			if (key.equalsIgnoreCase("set-cookie")) {
				value = conn.getHeaderField(i);
				if (value != null && !value.isEmpty()) {
					String[] cookies = value.split(";");
					int s;
					String c, ck, cv;
					for (int j = 0; j < cookies.length; j++) {
						c = cookies[j];
						s = c.indexOf('=');
						if (s >= 0) {
							ck = c.substring(0, s).trim();
							cv = c.substring(s + 1).trim();
							cookieMap.put(ck, cv);
							gotCookies = true;
						}
					}
				}
			}
			i++;
		}
		if (gotCookies) {
			StringBuilder sb = new StringBuilder();
			Iterator<Map.Entry<String, String>> iter = cookieMap.entrySet().iterator();
			boolean first = true;
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				if (!first)
					sb.append(";");
				sb.append(entry.getKey() + "=" + entry.getValue());
				first = false;
			}
			value = sb.toString();
			server.setCookie(value);
		}
	}

	/**
	 * The Cookie header is added only when the record has a stored cookie string.
	 */
	public void setCookie(String xtid, HttpURLConnection conn) {
		String cookies = serverFor(xtid == null ? getCurrentXTID() : xtid).getCookie();
		if (cookies != null)
			conn.setRequestProperty("Cookie", cookies);
	}

	public String translate(String term, String macIds) {
		return translate(term, macIds, false);
	}

	/**
	 * Returns term unchanged when macIds, term or the alias list is empty. An alias applies when
	 * its macIDs is empty or contains the comma-wrapped macIds. With match, only an exact
	 * whole-term equality is replaced; otherwise every substring occurrence is replaced. Aliases
	 * apply in list order, each on the previous result.
	 */
	public String translate(String term, String macIds, boolean match) {
		String r = term;
		if (StringUtil.isEmpty(macIds) || StringUtil.isEmpty(term) || termAliases == null ||
				termAliases.size() == 0)
			return r;
		macIds = "," + macIds + ",";
		TermAlias m;
		for (int i = 0; i < termAliases.size(); i++) {
			m = termAliases.get(i);
			if (!StringUtil.isEmpty(m.getMacIDs()) && !m.getMacIDs().contains(macIds))
				continue;
			if (match) {
				if (r.equals(m.getTerm()))
					r = m.getAlias();
			} else {
				r = r.replace(m.getTerm(), m.getAlias());
			}
		}
		return r;
	}
}
