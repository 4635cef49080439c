package valsazo.android.gtma.lib.oacb;

/**
 * 模块权限用户管理
 *
 */
public interface IModuleRight {
	/**
	 * 检测是否有模块权限
	 * @param mdid
	 * @return
	 */
    boolean hasModuleRight(int mdid);

	/**
	 * 获取指定MdId的模块名称
	 * @param mdid
	 * @return
	 */
	String getModuleName(int mdid);

}
