package valsazo.android.gtma.lib.oacb;

/**
 * 模块用户配置
 *
 */
public interface IUserOption {

	/**
	 * 获取指定的配置项
	 * @param optionId
	 * @param defaultValue
	 * @return
	 */
	String getUserOption(int optionId, String defaultValue);
}
