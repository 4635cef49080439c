/*
 * Plain holder for one user: the server's login fields plus local state such as password, default
 * and login flags, menu tree, options and authorized modules. Getters return the stored objects
 * themselves, so changing a returned list or map changes this user.
 */
package valsazo.android.gtma.lib.oacb;

import valsazo.android.gtma.lib.service.IDTO;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A user of this device: the Login reply's UserInfo (server names UserId, UserName, RYID, RoleId,
 * UserType) plus what is kept locally in the "gtma-users" preference.
 */
public class UserInfo implements IDTO {
	private String UserId;
	private String UserName;
	private String RYID;
	private String RoleId;
	private String UserType;
	private String password;
	/**
	 * Set per user; nothing here clears the flag on other users when one becomes default.
	 */
	private boolean isDefault;
	private boolean logined;
	private boolean autoConnect;
	/**
	 * Root of the user's menu tree, which UserMenu.findUmid searches by UmId.
	 */
	private UserMenu menuItem;
	private HashMap<String, HashMap<String, String>> userOptions;
	/**
	 * Module ids as Long; null until setAuthorizedModules is called, as are the other object
	 * fields.
	 */
	private ArrayList<Long> authorizedModules;
	private int currentMenuFolderID;

	public UserInfo() {
	}

	public ArrayList<Long> getAuthorizedModules() {
		return authorizedModules;
	}
	public UserMenu getMenuItem() {
		return menuItem;
	}
	public String getPassword() {
		return password;
	}
	public String getRoleId() {
		return RoleId;
	}
	public String getRYID() {
		return RYID;
	}
	public String getUserId() {
		return UserId;
	}
	public String getUserName() {
		return UserName;
	}
	public HashMap<String, HashMap<String, String>> getUserOptions() {
		return userOptions;
	}
	public String getUserType() {
		return UserType;
	}
	public boolean isDefault() {
		return isDefault;
	}
	public boolean isLogined() {
		return logined;
	}
	public void setAuthorizedModules(ArrayList<Long> authorizedModules) {
		this.authorizedModules = authorizedModules;
	}
	public void setAutoConnect(boolean autoConnect) {
		this.autoConnect = autoConnect;
	}
	public void setCurrentMenuFolderID(int currentMenuFolderID) {
		this.currentMenuFolderID = currentMenuFolderID;
	}
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	public void setLogined(boolean logined) {
		this.logined = logined;
	}
	public void setMenuItem(UserMenu menuItem) {
		this.menuItem = menuItem;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setRoleId(String roleId) {
		RoleId = roleId;
	}
	public void setRYID(String rYID) {
		RYID = rYID;
	}
	/**
	 * Spelled setUserID while the getter is getUserId.
	 */
	public void setUserID(String userId) {
		UserId = userId;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public void setUserOptions(HashMap<String, HashMap<String, String>> userOptions) {
		this.userOptions = userOptions;
	}
	public void setUserType(String userType) {
		UserType = userType;
	}
}
