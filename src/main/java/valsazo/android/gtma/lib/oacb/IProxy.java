package valsazo.android.gtma.lib.oacb;

/**
 * 宏模块接口的标准实现
 * 
 */
public interface IProxy {
	
	/**
	 * 在模块组件窗口创建时，绑定宏模块窗口，并获取宏模块管理器
	 * @param macActivity
	 * @param manager
	 */
	void attach(IMacActivity macActivity, MacManager manager);
	
	
}
