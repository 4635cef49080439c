/*
 * Carries the data returned for a user login: user info, menu, server time, authorized module IDs,
 * term aliases, version flags and success or error details. Apart from getUserOptions, the members
 * are plain field accessors. getUserOptions turns the list of ModuleOption entries into a nested
 * map, from module key to option ID to value.
 */
package valsazo.android.gtma;

import valsazo.android.gtma.lib.oacb.TermAlias;
import valsazo.android.gtma.lib.oacb.UserInfo;
import valsazo.android.gtma.lib.oacb.UserMenu;
import valsazo.android.gtma.lib.service.IDTO;
import valsazo.android.gtma.lib.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 
 * 登录用户返回的数据
 *
 */
public class LoginResult implements IDTO {
	private UserInfo UserInfo;
	private UserMenu Menu;
	private Date ServerDateTime;
	private ArrayList<Long> AuthorizedModules;
	private ArrayList<QKLInfo> QKLXX;
	private ArrayList<ModuleOption> UserOption;
	private ArrayList<TermAlias> TermAliases;
	public ArrayList<Long> getAuthorizedModules() {
		return AuthorizedModules;
	}
	public int getDWFBH() {
		return DWFBH;
	}
	public String getErrorMessage() {
		return ErrorMessage;
	}
	private int XTVer;
	public int getXTVer() {
		return XTVer;
	}
	public UserMenu getMenu() {
		return Menu;
	}
	public ArrayList<QKLInfo> getQKLXX() {
		return QKLXX;
	}
	public Date getServerDateTime() {
		return ServerDateTime;
	}
	public ArrayList<TermAlias> getTermAliases() {
		return TermAliases;
	}
	public UserInfo getUserInfo() {
		return UserInfo;
	}
	private HashMap<String,HashMap<String,String>> UserOptions;
	/**
	 * Rebuilds the map on every call when UserOption has entries; otherwise it returns the map
	 * from an earlier call, or null. For example, XTID "A", UmId 5 and the option ("p1", "x") give
	 * {"A:5": {"p1": "x"}}; with an empty XTID the key is just "5". A later entry with the same
	 * key overwrites an earlier one, at both levels.
	 */
	public HashMap<String,HashMap<String,String>> getUserOptions() {
		if(UserOption != null && UserOption.size()>0){
			UserOptions = new HashMap<String,HashMap<String,String>>();
			for(ModuleOption opt:UserOption){
				ArrayList<OptionValue> vs = opt.getOptions();
				HashMap<String,String> map = new HashMap<String,String>();
				// When Options is null, the module still gets an empty inner map.
				if(vs != null)
					for(OptionValue ov:vs){
						String s = ov.getPmValue();
						// A value equal to this marker, ignoring case, is stored as an empty
						// string.
						if(s != null && s.equalsIgnoreCase("无:"))
							s = "";

						map.put(ov.getPmId(),s);
					}
				//对标准系统(xtid为空)，没有XTID前缀
				String strID = opt.getXTID();
				if(StringUtil.isEmpty(strID))
					UserOptions.put(String.valueOf(opt.getUmId()), map);
				else
					UserOptions.put(strID + ":" + opt.getUmId(),map);
			}
		}
		return UserOptions;
	}
	public String getXTID() {
		return XTID;
	}
	public boolean isSuccess() {
		return Success;
	}
	public boolean isUICSXT() {
		return UICSXT;
	}
	public void setAuthorizedModules(ArrayList<Long> authorizedModules) {
		AuthorizedModules = authorizedModules;
	}
	public void setDWFBH(int dWFBH) {
		DWFBH = dWFBH;
	}
	public void setErrorMessage(String errorMessage) {
		ErrorMessage = errorMessage;
	}
	public void setMenu(UserMenu menu) {
		Menu = menu;
	}
	public void setQKLXX(ArrayList<QKLInfo> qKLXX) {
		QKLXX = qKLXX;
	}
	public void setServerDateTime(Date serverDateTime) {
		ServerDateTime = serverDateTime;
	}
	public void setSuccess(boolean success) {
		Success = success;
	}
	public void setTermAliases(ArrayList<TermAlias> termAliases) {
		TermAliases = termAliases;
	}
	public void setUICSXT(boolean uICSXT) {
		UICSXT = uICSXT;
	}
	public void setUserInfo(UserInfo userInfo) {
		UserInfo = userInfo;
	}
	public void setUserOption(ArrayList<ModuleOption> userOption) {
		UserOption = userOption;
	}
	public void setXTID(String xTID) {
		XTID = xTID;
	}
	public void setXTVer(int xTVer) {
		XTVer = xTVer;
	}
	private int DWFBH;
	private String ErrorMessage;
	private boolean UICSXT;
	private boolean Success;
	private String XTID;
}
