package valsazo.android.gtma.lib.oacb;

/**
 * 模块UI 资源接口，Modules 接口扩展
 *
 */
public interface IUI {

	/**
	 * 取得Main窗口图标
	 * @return
	 */
	public int getMainIcon();

	/**
	 * 取得Main窗口标题
	 * @return
	 */
	public String getMainTitle();

	/**
	 * 取得应用logo资源
	 * @return
	 */
	public int getAppIcon();

	/**
	 * 取得应用标题
	 * @return
	 */
	public String getAppTitle();  

	/**
	 * 取得指定MdId的ModuleIcon
	 * @param mdid
	 * @return
	 */
	public int getExModuleIcon(int mdid);
    
	
    
}
