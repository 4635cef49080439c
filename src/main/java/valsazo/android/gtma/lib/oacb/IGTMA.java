package valsazo.android.gtma.lib.oacb;

import java.util.ArrayList;
import java.util.UUID;

/**
 * GTMA专用的接口基类
 *
 */
public interface IGTMA extends IUserOption, IModuleRight {
	
	/**
	 * GTMA登录状态: 未登录
	 */
	public static final int LOGIN_STATE_OUT = 0;
	
	/**
	 * GTMA登录状态: 已离线
	 */
	public static final int LOGIN_STATE_OFFLINE = 1;
	
	/**
	 * GTMA登录状态: 已在线
	 */
	public static final int LOGIN_STATE_ONLINE = 2;
	
	/**
	 * 服务器列表请求码
	 */
	public static final int REQUEST_SERVER_LIST_ACTIVITY = 1003;
	
	/**
	 * 服务器切换请求码
	 */
	public static final int REQUEST_SWITCH_SERVER_ACTIVITY = 1004;
	
	/**
	 * 用户登录请求码
	 */
	public static final int REQUEST_LOGIN_ACTIVITY = 1001;
	
	/**
	 * 关于请求码
	 */
	public static final int REQUEST_ABOUT_ACTIVITY = 1002;
	
	/**
	 * 永久性离线登录请求码（注销用户+菜单连接）
	 */
	public static final int REQUEST_VPN_LOGIN_ONCREATE = 102;

	/**
	 * 临时性离线登录请求码（菜单连接）
	 */
	public static final int REQUEST_VPN_LOGIN_ONMENUCONNECT = 101;
	
	/**
	 * 临时性离线登录请求码（未登录）
	 */
	public static final int REQUEST_VPN_LOGIN_ONLONGINACTIVITY = 103;
	
	/**
	 * 永久性离线登录请求码（注销用户+重新登录用户+菜单连接）
	 */
	public static final int REQUEST_VPN_LOGIN_ONCREATE_INSTALL_SDK = 106;

	/**
	 * 临时性离线登录请求码（重新登录用户+菜单连接）
	 */
	public static final int REQUEST_VPN_LOGIN_ONMENUCONNECT_INSTALL_SDK = 105;
	
	/**
	 * 临时性离线登录请求码（重新安装SDK-未登录）
	 */
	public static final int REQUEST_VPN_LOGIN_ONLONGINACTIVITY_INSTALL_SDK = 107;
	
	/**
	 * 登录请求码（重新安装SDK）
	 */
	public static final int REQUEST_LOGIN_ONCREATE = 108;
	
	/**
	 * 获取登录状态
	 * @return
	 */
	int getLoginState();
	
	/**
	 * 获取用户信息
	 * @return
	 */
	public UserInfo getUserInfo();
	
	/**
	 * 获取用户信息
	 * @param accessToken
	 *            登录凭证
	 * @return
	 */
	public UserInfo getUserInfo(String accessToken);

	/**
	 * 获取当前登录的服务器
	 * @return
	 */
	public ServerInfo getServerInfo();

	/**
	 * 获取指定的服务器
	 * @param oid 服务器ID
	 * @return
	 */
	public ServerInfo getServerInfo(UUID oid);

	/**
	 * 获取服务器列表
	 * @return
	 */
	public ArrayList<ServerInfo> getServerList();
	
	/**
	 * 更新应用的小部件的数字徽标
	 */
	public void updateAppWidgetBadgeNumber();
	
	/**
	 * 弹出登录窗口
	 */
	public void loginServer();
	
	/**
	 * 切换服务器
	 * @param server 服务器信息
	 */
	public void switchToServer(ServerInfo server);
	
	/**
	 * 注销服务器
	 */
	public void logoutServer();

	/**
	 * 开启系统设置
	 */
	void serverSetting();
	
	/**
	 * 获取站内消息数量
	 * @return
	 */
	public int getIMMessageCount();
	
	/**
	 * 获取待办事宜数量
	 * 
	 * @param ywid
	 *            流程业务ID
	 * @return
	 */
	public int getDBSWCountByYWID(String ywid);
	
	/**
	 * 获取待办事宜数量
	 * 
	 * @param ywid
	 *            流程业务ID
	 * @param option
	 *            分类操作
	 *        	1-获取待阅事宜 
	 *      	2-获取待审事宜 
	 *       	3-获取待审事宜中待签收的事宜  
	 *         	4-获取已办事宜
	 * @return
	 */
	public int getDBSWCountByYWID(String ywid, int option);

	/**
	 * 获取待办事宜数量
	 * 
	 * @param ywid
	 *            流程业务ID
	 * @param wfid
	 *            业务类型标示符
	 * @return
	 */
	public int getDBSWCountByYWID(String ywid, String wfid);
	
	/**
	 * 获取待办事宜数量
	 * 
	 * @param ywid
	 *            流程业务ID
	 * @param option
	 *            分类操作
	 *        	1-获取待阅事宜 
	 *      	2-获取待审事宜 
	 *       	3-获取待审事宜中待签收的事宜  
	 *         	4-获取已办事宜
	 * @param wfid
	 *            业务类型标示符
	 * @return
	 */
	public int getDBSWCountByYWID(String ywid, int option, String wfid);

	/**
	 * 获取待办事宜数量
	 * 
	 * @param wfid
	 *            业务类型标示符
	 * @return
	 */
	public int getDBSWCountByWFID(String wfid);
	
	/**
	 * 获取待办事宜数量
	 * 
	 * @param wfid
	 *            业务类型标示符
	 * @param userid
	 *            用户ID
	 * @return
	 */
	public int getDBSWCountByWFID(String wfid, String userid);
	

	/**
	 * 检测待办事宜
	 */
	public void checkDBSW();
	
	/**
	 * 连接到当前用户的服务器
	 */
	public void connectServer();
	
	/**
	 * 断开当前用户的服务器
	 */
	public void disconnectServer();
	
	/**
	 * 上传应用日志
	 */
	public void uploadAppLog();
    
	/**
	 * 当前菜单目录切换时调用
	 */
	public void onCurrentMenuFolderChanged(int pageIndex);

	/**
	 * 获取指定MdId的模块名称
	 * @param mdid
	 * @return
	 */
	@Override
	String getModuleName(int mdid);

	/**
	 * Called after finishing login
	 *
	 */
	public interface LoginListener {
		/**
		 * Reports how a login attempt ended. Read error together with isSuccess; the signature
		 * does not fix what error holds when the login succeeds.
		 */
		void onAfterLogin(boolean isSuccess, String error);
	}

	/**
	 * 设置默认的服务器
	 * @param server
	 */
	public void setDefaultServer(ServerInfo server);

}
