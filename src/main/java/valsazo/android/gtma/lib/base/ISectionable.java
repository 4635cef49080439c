package valsazo.android.gtma.lib.base;

import java.util.HashMap;

/**
 * 带字母索引栏的列表界面(例如通讯录)需要实现的接口
 */
public interface ISectionable {
	/**
	 * 根据索引字母获得列表项目位置。
	 * 索引列表中的字母的索引序号与列表项目中的索引序号肯定不相同
	 * 
	 * @param pos 以字母排序的索引序号
	 * @return 以字母排序的索引序号对应的列表项目的序号
	 */
	int getPositionForSection(int pos);
	
	/**
	 * 获得索引字母的排序序号
	 * 
	 * @param pos 列表中项目序号
	 * @return 索引字母的排序序号
	 */
	int getSectionForPosition(int pos);
	
	/**
	 * 初始化章节列表数字典
	 */
	void initSections();
	
	/**
	 * 获得首字母索引字典
	 */
	HashMap<String, Integer> getSectionMaps();
	
	/**
	 * 获得排序后的索引字母列表
	 */
	String[] getSections();
	
	/**
	 * 获得列表项目拼音
	 */
	String getPinYin(int pos);
}
