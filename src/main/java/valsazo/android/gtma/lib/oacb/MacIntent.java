/*
 * Intent used to start a module window, carrying its identity values (module id, user id, mac id,
 * module name, page id, xt id) as plain Java fields rather than as extras. The copy constructor
 * rebuilds four of those fields from the extras keys of an incoming intent. The info setters at
 * the end write straight into this intent's extras.
 */
package valsazo.android.gtma.lib.oacb;

import android.content.Intent;

import valsazo.android.gtma.lib.service.ServiceEndpoint;

/**
 * 模块窗口的启动Intent
 *
 */
public class MacIntent extends Intent{

	private int mdId = 0;
	private int umId = 0;
	private String macId = null;
	private String moduleName = null;
	private String pageId = null;

	private String xtId = null;

	public MacIntent(int mdId)
	{
		this.mdId = mdId;
	}

	public MacIntent(Intent intent)
	{
		// The source intent must have extras, because getExtras() returns null when it has none.
		// Only extras are read: pageId, xtId and the source's action or component are not carried
		// over.
		mdId = intent.getExtras().getInt("gtma.base.module.id");
		umId = intent.getExtras().getInt("gtma.UMID");
		moduleName = intent.getExtras().getString("gtma.module.name");
		macId = intent.getExtras().getString("gtma.macid");
	}
    
	
	public MacIntent(int mdId, String pageId) 
	{
		this.mdId = mdId;
		this.pageId = pageId;
	}

	/**
	 * 设置标识码，并按系统版本追加后缀
	 * @param macId
	 */
	public void setMacIdWithoutVersion(String macId) {
		// The suffix depends on the version reported by the shared ServiceEndpoint: "abc" becomes
		// "abc8" when that version is 8, and "abcA" for any other value.
		int xTVersion = ServiceEndpoint.get().getXTVer();
		this.macId = macId + ((xTVersion == 8) ? "8" : 
			"A");
	}

	public MacIntent() 
	{
	}

	public String getMacId() {
		return macId;
	}

	public void setMacId(String macId) {
		this.macId = macId;
	}

	/**
	 * 返回模块名之Id
	 * @return
	 */
	public int getMdId() {
		return mdId;
	}

	/**
	 * 模块Id
	 * @param mdId
	 */
	public void setMdId(int mdId) {
		this.mdId = mdId;
	}

	/**
	 * 返回现用户Id，如为0，则返回为MdId
	 * @return
	 */
	public int getUmId() {
		// For example, mdId 5 with umId left at 0 returns 5.
		return umId != 0 ? umId : mdId;
	}

	public void setUmId(int umId) {
		this.umId = umId;
	}

	/**
	 * 返回模块名之Name
	 * @return
	 */
	public String getModuleName() {
		return moduleName;
	}
	
	/**
	 * 设置模块名之Name
	 * @param moduleName
	 */
	public void setModuleName(String moduleName) {
	
		this.moduleName = moduleName;
	}

	/**
	 * 单页打开
	 * @return
	 */
	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}
	
	/**
	 * @return
	 */
	public String getXTID(){
		return xtId;
	}

	/**
	 * 当前信息的唯一标识
	 * 
	 * @param xtID
	 */
	public void setXTID(String xtID) {
		this.xtId = xtID;
	}
	
	/**
     * 设置当前的信息的唯一key
     * @param key
     */
    public void setInfoKey(String key){
        // Unlike the fields above, these values go into the extras, so they travel with the intent
        // when it is started.
        putExtra("gtma.info.key", key);
    }
    
    /**
     * 设置当前信息的设用类型动作标识
     * @param infoAction
     */
    public void setInfoAction(int infoAction){
        putExtra("gtma.info.action", infoAction);
    }
    
    /**
     * 设置信息列表模式类型
     * @param listMode
     */
    public void setInfoListMode(int listMode){
    	putExtra("gtma.infolab.listmode", listMode);
    }
}
