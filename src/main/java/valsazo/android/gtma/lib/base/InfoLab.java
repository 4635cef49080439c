/*
 * Keeps an in-memory, paged list of Info records loaded asynchronously through ServiceClient. The
 * ordered list comes from getInfos(), and a key map indexes the same records. add, handled,
 * replace and clear update both, together with totalInfos, the total the server reports.
 * Subclasses implement getInfos and loadPage and name the service through getServiceMacId and
 * getServiceMdId. The class also builds an alphabetical section index from getPinYin for index-bar
 * lists. Separately, it tracks a set of checked row positions.
 */
package valsazo.android.gtma.lib.base;

import android.annotation.SuppressLint;

import valsazo.android.gtma.lib.service.ServiceCallback;
import valsazo.android.gtma.lib.service.ServiceClient;
import valsazo.android.gtma.lib.service.ServiceParams;
import valsazo.android.gtma.lib.service.ServiceResult;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public abstract class InfoLab<T extends Info> {
	
	/**
	 * Intent extra name carrying one of the LIST_MODE values. The named modes are negative and
	 * NONE is 0.
	 */
	public static final String EXTRA_LIST_MODE = "gtma.infolab.listmode";
	
	public static final int LIST_MODE_TODO = -1;
	public static final int LIST_MODE_DONE = -2;
	public static final int LIST_MODE_NAMEQUERY = -3;
	public static final int LIST_MODE_MODULE = -4;
	
	public static final int LIST_MODE_NONE = 0;
	
	public interface AfterServiceExecuted {
		void onAfterServiceExecuted(String callKey);
	}
	
	// 启动某一个业务信息表单信息界面并根据跳转页面的意义执行相应的界面刷新程序
	public interface AfterDataChange {
		void onAfterDataChange(Info info);
	}

	// 清空内存目录列表后重新加载第一页
	public void refresh(ServiceClient client, AfterDataChange callback) {
		// Empties the list, the map and the count, then requests the first 15 records.
		clear();
		loadPage(client, 1, 15, callback);
	}
	/**
	 * Must return the same mutable list on every call, because clear, add, handled and replace
	 * change that list in place.
	 */
	public abstract ArrayList<T> getInfos();

	// 带字母索引栏的列表界面(例如通讯录)使用的方法
	public String getPinYin(int position) {
		// The default null gives no sections: initSections skips every row, and every position
		// maps to section 0.
		return null;
	}
	
	
	private String[] sections;
	private HashMap<String, Integer> sectionMaps;
 	public int getPositionForSection(int section) { 
		// Requires initSections to have run. Returns the first row whose pinyin starts with that
		// section's letter.
		return sectionMaps.get(sections[section]);
	}
 	
 	@SuppressLint("DefaultLocale")
 	public int getSectionForPosition(int position) {
 		String s = getPinYin(position);
 		// A null or empty pinyin, or a letter missing from sections, maps to section 0.
 		if(s == null || s.isEmpty()) return 0;
  		s = s.toUpperCase().substring(0, 1);
 		// 循环字母表，找出某字母在字母表中的位置  
   		for (int i=0; i<sections.length; i++){
  			if (sections[i].equals(s)){   
  				return i;   
  			}   
 		} 
 		return 0;
 	}
 	
 	@SuppressLint("DefaultLocale")
 	public void initSections(){
 		int n = getInfos().size();
 		sectionMaps = new HashMap<String, Integer>();
 		// The loop walks backwards, so each put for a letter is overwritten by a smaller index,
 		// leaving the first row per letter. Example: rows 0 "an", 3 "bo" and 5 "ai" give A→0 and
 		// B→3, and the sorted sections become ["A","B"].
 		for(int i = n - 1; i >= 0; i--){
 			String pinYin = getPinYin(i);
 			if(pinYin == null || pinYin.isEmpty()) continue;
 			String section = pinYin.substring(0,1).toUpperCase();
 			sectionMaps.put(section, i);
 		}

		Set<String> keys = sectionMaps.keySet();
 		ArrayList<String> pinyins = new ArrayList<String>(keys);
 		Collections.sort(pinyins);
 		sections = new String[pinyins.size()];
 		pinyins.toArray(sections);
 	}
 	
 	public HashMap<String, Integer> getSectionMaps(){
 		return this.sectionMaps;
 	}
 	
 	public String[] getSections(){
 		return this.sections;
 	}
	
	
	
	
	/*
	 * 是否需要显示为详细信息来源的信息表单列表
	 */
	private boolean detailInfoLab = false;
	/*
	 * 是否需要显示为可编辑状态的主信息表单
	 */
	private boolean masterInfoCanEdit = false;
	
	private boolean canInsert;
	private boolean canDeliver;
	private boolean canDispatch;
	
	// loaded info in memory: key->value
	private HashMap<String, T> infosByKey = new HashMap<String, T>();	
	/**
	 * Total record count reported by the server, not the number loaded; hasMorePages compares the
	 * two.
	 */
	public int totalInfos = 0;	// num of infos in execution list
	// 当前信息表单列表处理方式
	// mode = LIST_MODE_XXXX
	private int listMode = LIST_MODE_TODO;
	// 当前信息表单列表页面ID
	private String listId = "";	
	
	// 主信息表单列表和明细信息表单列表
    public boolean isDetailInfoLab() {
    	return detailInfoLab;
    }
    
	public void setDetailInfoLab(boolean detailInfoLab) {
		this.detailInfoLab = detailInfoLab;
	}
	
	/**
	 * 主信息表单列表的选项视图是否可编辑
	 */
    public boolean isMasterInfoCanEdit() {
    	return masterInfoCanEdit;
    }

	public void setMasterInfoCanEdit(boolean masterInfoCanEdit) {
		this.masterInfoCanEdit = masterInfoCanEdit;
	}

	
	// 待办事务列表和已办事务列表
	// if true, then this is a todo/done list, else it's 记录列表
	boolean todoDoneList = true;
	// 新建或复制之前的信息对象
	private Info infoBeforeNewCopy = null;
	
	
    public String getListId() {
    	return listId;
    }
    
	public void setListId(String listId) {
		this.listId = listId;
	}
    
    // 获得当前信息表单列表名称
    public String getListModeName(){
    	return getListModeName(this.listMode);
    }
    
    protected String getListModeName(int mode){
    	String s;
    	
    	if(mode == LIST_MODE_TODO)
    		s = "待我处理";
    	else if(mode == LIST_MODE_DONE)
    		s = "我已处理";
    	else s = "";
    	
    	return s;
    }
    
    @Deprecated
    public int getInitListMode(){return (this.isWorkflow()) ? LIST_MODE_TODO : LIST_MODE_NONE;}

    public int getListMode() {
    	return listMode;
    }

   
	public void setListMode(int listMode) {
		this.listMode = listMode;
	}
	
	// 待办事务和已办事务之间的切换
    @Deprecated
    public int getNextListMode(){
    	if(listMode == LIST_MODE_TODO)  {
    		return LIST_MODE_DONE;
    	}else if(listMode == LIST_MODE_DONE){
    		return LIST_MODE_TODO;
    	}else return LIST_MODE_NONE;
    	
    }    
    
    @Deprecated
    public String getNextListModeName(){
    	return getListModeName(getNextListMode());
    }
    
    public boolean isTodoDoneList() {
    	return todoDoneList;
    }
    
	public void setTodoDoneList(boolean todoDoneList) {
		this.todoDoneList = todoDoneList;
	}
	
	/**
	 * 某些特殊的列表需要重载此方法。 特殊列表如：表单启动、表单分类查询列表等。
	 */
	public boolean isWorkflow() {
		return true;
	}
	
	/**
	 * 某些特殊的列表需要重载此方法。
	 */
	protected String getServiceMacId(){
		return "";
	}
	protected int getServiceMdId(){
		return 0;
	}
	
    // 从内存目录列表中清除全部业务信息对象 
    protected void clear(){
    	// All three stores are reset together so the list, the map and the count stay consistent.
    	totalInfos = 0;
    	infosByKey.clear();
    	getInfos().clear();
    }
    
    protected void release(){;}
    
    public boolean isCanInsert() {
		return canInsert;
	}

	public boolean isCanDeliver() {
		return canDeliver;
	}

	public boolean isCanDispatch() {
		return canDispatch;
	}

	public boolean hasMorePages() {
		// Example: 15 loaded with a total of 40 gives true; 40 loaded with a total of 40 gives
		// false.
		return getInfos().size() < totalInfos ;
	}

	protected abstract void loadPage(ServiceClient client, int pageIndex,
			int pageSize, AfterDataChange callback);

	protected void setInfos(ArrayList<T> infos) {
		// Rebuilds only the key map and the count from the given records; the list from getInfos()
		// is not changed here. If two records share a key, the later one stays in the map.
		this.infosByKey.clear();
		for (T info : infos) {
			infosByKey.put(info.key(), info);
		}
		this.totalInfos = infos.size();
	}

	protected void add(T info) {
		// Every unsaved record shares the KEY_NEW_RECORD map entry, so a second new record
		// replaces the first in the map while both stay in the list. A record whose key is already
		// mapped is skipped.
		if(info.state == Info.STATE_NEW) {
			getInfos().add(info);
			totalInfos++;
			infosByKey.put(Info.KEY_NEW_RECORD, info);
		}
		else if (!infosByKey.containsKey(info.key())) {
			getInfos().add(info);
			totalInfos++;
			infosByKey.put(info.key(), info);
		} 
	}
	
	// 将分页的所有信息对象加到内存目录列表中
	public void addPage(InfoList<T> page) {
		
		for(T info : page.getInfos()) {
			add(info);
		}
		
		// add increments totalInfos for each record, so it is overwritten afterwards with the
		// page's own total. The permission flags also come from the latest page.
		this.totalInfos = page.getTotalInfos();
		canInsert = page.isCanInsert();
		canDeliver = page.isCanDeliver();
		canDispatch = page.isCanDispatch();
	}
	
	public void setInfoBeforeNewCopy(Info infoBeforeNewCopy) {
		this.infoBeforeNewCopy = infoBeforeNewCopy;
	}
	
	// 得到新建或复制之前的信息对象在内存目录列表中的位置
	public int getPosBeforeNewCopy() {
		// Returns -1 when nothing was remembered, when there is no list, or when the record is no
		// longer in it.
		return infoBeforeNewCopy == null || getInfos() == null ? -1 
				: getInfos().indexOf(infoBeforeNewCopy);
	}
	
	// 在对表单审批或增加、修改、删除操作后从内存目录列表中删除业务信息对象，并返回该信息对象在内存目录列表中的位置
	public int handled(Info info) {
		// The index is read before removal, so it is -1 if info was absent. totalInfos is
		// decremented either way.
		int i = getInfos().indexOf(info);
		if(info.state == Info.STATE_NEW) infosByKey.remove(Info.KEY_NEW_RECORD);
		else infosByKey.remove(info.key());
		getInfos().remove(info); 	
		totalInfos--;
		
		return i;
	}
	
	// 在对表单审批或增加、修改、删除操作后从内存目录列表中替换原信息对象为新信息对象
	@SuppressWarnings("unchecked")
	protected void replace(Info oldInfo, Info newInfo){ 
		// oldInfo must be in the list, or set with index -1 throws. The old key's map entry is
		// removed only for new records; otherwise newInfo's key is added alongside it.
		if(oldInfo.state == Info.STATE_NEW) infosByKey.remove(Info.KEY_NEW_RECORD);
		((ArrayList) this.getInfos()).set(getInfos().indexOf(oldInfo), newInfo); 
		((HashMap) this.infosByKey).put(newInfo.key(), newInfo); 
	}
	
	public T getInfoByKey(String key) {
		return infosByKey.get(key);
	}
	
	// 根据信息表单的wfid和wfinst到内存目录列表中查询对象，并返回之
	public T getInfoByWF(String wfid, int wfinst) {
		// Linear scan returning the first record with a case-insensitively equal WFID and the same
		// WFINST, or null if none matches.
		for(T info : getInfos()){
			if(info.getWFID().equalsIgnoreCase(wfid) && info.getWFINST() == wfinst){
				return info;
			}
		}
		return null;
	}
	
	// 在内存目录列表中查询信息表单并返回该信息对象的位置
	public int getPositionByKey(String key) {
		// An unknown key gives a null lookup, and indexOf(null) then returns -1 unless the list
		// holds a null.
		return getInfos().indexOf(infosByKey.get(key));
	}
	
	/************************************
	 * 【主要的异步处理逻辑】
	 ***********************************/
	
	
	public void loadInfoByKey(ServiceClient client, String key, 
			final AfterDataChange callback){
		// Asynchronous. The reply is converted to the class bound by getInfoClass and added unless
		// its key is already present. The callback always runs, with null on failure.
		ServiceParams params = new ServiceParams();
		params.put("Key", key);
		client.invoke(getServiceMacId(), 
				getServiceMdId(),
				"GetInfobyKey", 
				params, 
				new ServiceCallback(){
					@SuppressWarnings("unchecked")
					@Override
					public void onServiceResult(String name, int id, String callKey,
							ServiceResult result) {
						if(result.isSuccess()) {
							T info = (T) result.getValue(getInfoClass());
							if(info != null) add(info);
							callback.onAfterDataChange(info);
						}else callback.onAfterDataChange(null);
					}
		});
	}
	
	public void loadInfoByWF(ServiceClient client, String wfid, int wfinst,
			final AfterDataChange callback){
		ServiceParams params = new ServiceParams();
		params.put("sWFID", wfid);
		params.put("dWFINST", wfinst);
		client.invoke(getServiceMacId(), 
				getServiceMdId(), "GetInfobyWF", 
				params, 
				new ServiceCallback(){
					@SuppressWarnings("unchecked")
					@Override
					public void onServiceResult(String name, int id, String callKey,
							ServiceResult result) {
						if(result.isSuccess()) {
							T info = (T) result.getValue(getInfoClass());
							if(info != null) add(info);
							callback.onAfterDataChange(info);
						}else callback.onAfterDataChange(null);
					}
		});
	}
	
	// 加载下一页面的记录
	public void loadNextPage(final ServiceClient client, final AfterDataChange callback) {
		 // Passes one more than the number of loaded records, not a page number. For example, 15
		 // loaded gives 16, just as refresh passes 1 for an empty list.
		 loadPage(client, 
				 getInfos().size() + 1, 
				 15, 
				 callback);
	}
	
	// 可编辑的业务信息表单列表重载此方法
	// 用于列表界面中动态增加主信息表单记录
	public void newInfo(ServiceClient client, final AfterDataChange callback){
		
	}
	
	// 可编辑的业务信息表单列表重载此方法
	// 用于列表界面中动态复制主信息表单记录
	public void copyInfo(ServiceClient client, Info srcInfo, final AfterDataChange callback){
		
	}
	// 可编辑的业务信息表单列表重载此方法，
	public void saveInfo(ServiceClient client, Info info, final AfterDataChange callback){
		
	}
	
	// 可编辑的业务信息表单列表重载此方法
	public void wfSaveAndSubmit(ServiceClient client, Info info, final AfterDataChange callback){
		
	}
	
	public void checkAll() {
		// Adds every position from 0 to size-1.
		for(int i=0; i<this.getInfos().size(); i++){
			this.checkedPositions.add(i);
		}
	}

	public void checkNone() {
		this.checkedPositions.clear();
	}
	

	public void toggleChecked(int position) {
		if (this.checkedPositions.contains(position)) {
			this.checkedPositions.remove(position);
			
		} else this.checkedPositions.add(position);
	}

	public boolean isChecked(int position) {
		return this.checkedPositions.contains(position);
	}
	
	/**
	 * Holds row positions, not keys. handled, replace and clear do not adjust this set.
	 */
	private HashSet<Integer> checkedPositions = new HashSet<Integer>();

	public int getCheckedCount() {
		return checkedPositions.size();
	}

	// 可编辑的业务信息表单列表重载此方法
	// 用于在当前列表界面中删除当前表单信息明细表记录
	public void deleteInfo(ServiceClient client, Info info,
			final AfterDataChange callback) {
		
	}
	
	// 从绑定T类中获取信息类Class
	private Class getInfoClass(){
		// Reads the type argument from the direct superclass declaration. For example, class XLab
		// extends InfoLab<XInfo> gives XInfo.class. If the subclass is itself generic or extends
		// InfoLab indirectly, this falls back to Object.class.
		Type t = getClass().getGenericSuperclass();
		Class infoClass = Object.class;
		
		if(t instanceof ParameterizedType){
			Type bindType[] = ((ParameterizedType)t).getActualTypeArguments();
			if(bindType.length > 0 && bindType[0] instanceof Class){
				infoClass = (Class)bindType[0];
			}
		}
		
		return infoClass;
	}
}
