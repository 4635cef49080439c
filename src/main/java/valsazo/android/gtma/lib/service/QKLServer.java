/*
 * Holds per-server session state: the base endpoint, the host parsed from it, cookies, a login
 * flag, an ID string and the clock offset between server and client. Setting the endpoint works
 * out the host and wipes the cookies, so it must happen before any session cookies are stored.
 */
package valsazo.android.gtma.lib.service;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;

/**
 * Server 服务器对象
 * 管理会话信息
 */
public class QKLServer {
	private String cookie;
	private HashMap<String, String> cookieMap = new HashMap<String, String>();
	private String endpoint;
	private String host;
	private boolean logined = false;
	private long serverClientTimediff = 0L;
	
	private String xtid;
	
	/**
	 * 重置Cookie
	 */
	public void clearCookie() {
		cookie = null;
		cookieMap.clear();
	}	

	/**
	 * 运行时的连带Cookie
	 */
	public String getCookie() {
		return cookie;
	}

	/**
	 * 运行时的连接Cookies
	 */
	public HashMap<String, String> getCookieMap() {
		return cookieMap;
	}
	
	public String getEndpoint() {
		return endpoint;
	}

	/**
	 * 从Endpoint抽取出的主机名称
	 */
	public String getHost() {
		return host;
	}

	public long getServerClientTimediff() {
		return serverClientTimediff;
	}

	public String getXTID() {
		return xtid;
	}
	
	/**
	 * 判断当前的是否已经进行过有权限的服务器登录
	 */
	public boolean isLogined() {
		return logined;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public void setCookieMap(HashMap<String, String> cookieMap) {
		this.cookieMap = cookieMap;
	}

	/**
	 * 设置地址，同时重置从Endpoint中识别出的Host，并重置连接Cookie
	 * @param endpoint
	 */
	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
		// Null becomes an empty string, so endsWith and URL parsing below can't throw on it.
		if(endpoint == null) endpoint = ""; //避免出现空值异常
		this.endpoint = endpoint;
		// The trailing slash lets callers append paths directly, e.g. "base" becomes "base/".
		if (!this.endpoint.endsWith("/"))
			this.endpoint += "/";
		try {
			// If the endpoint can't be parsed, including the "/" left from a null input, host
			// becomes an empty string.
			host = new URL(this.endpoint).getHost();
		} catch (MalformedURLException e) {
			host = "";
		}
		clearCookie();
	}
	
	public void setHost(String host) {
		this.host = host;
	}

	public void setLogined(boolean logined) {
		this.logined = logined;
	}

	/**
	 * 服务器的当前时间
	 * @param ts
	 */
	public void setServerDateTime(Date ts){
		if (ts != null) {
			long clientTime = System.currentTimeMillis();
			// Stores server time minus client time in ms, so a server 2000 ms ahead gives 2000;
			// null resets it to 0.
			serverClientTimediff = ts.getTime() - clientTime;
		} else
			serverClientTimediff = 0;
	}

	public void setXTID(String xtid) {
		if(xtid == null) xtid = ""; //避免出现空值异常
		this.xtid = xtid;
	}
	
}
