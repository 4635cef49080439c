/*
 * Describes one module by numeric id, parent id, icon, name, type and wfid, plus a default
 * activity class name and a map of pages keyed by page id. getActivityClassName picks the
 * module-level class for a null or empty page id, and otherwise the class stored on that page.
 */
package valsazo.android.gtma.lib.oacb;

import java.util.HashMap;

public class Module {
	private int fatherId;
	private int icon;
	private int id;
	private String name;
	private String wfid;
	private String type;
	private String activityClassName;
	private final HashMap<String, ModulePage> pages = new HashMap<String, ModulePage>();
	
	public void addPage(String id, String type, String wfid, String activityClassName){
		ModulePage page = new ModulePage();
		page.setActivityClassName(activityClassName);
		page.setId(id);
		page.setType(type);
		page.setWfid(wfid);
		// A second page added under the same id replaces the first, since HashMap.put overwrites.
		pages.put(id, page);
	}
	public String getActivityClassName(String pageid){
		if (pageid == null || pageid.isEmpty()){
			return activityClassName;
		}
		ModulePage page = getPage(pageid);
		// An unknown page id gives null; it does not fall back to the module's own class.
		return page != null ? page.getActivityClassName() : null;
	}
	public int getFatherId() {
		return fatherId;
	}
	public int getIcon() {
		return icon;
	}
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public ModulePage getPage(String id){
		return pages.get(id);
	}


	public String getType() {
		return type;
	}
	public String getWfid() {
		return wfid;
	}
	public void setActivityClassName(String activityClassName) {
		this.activityClassName = activityClassName;
	}
	public void setFatherId(int fatherId) {
		this.fatherId = fatherId;
	}
	public void setIcon(int icon) {
		this.icon = icon;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}


	public void setType(String type) {
		this.type = type;
	}
	public void setWfid(String wfid) {
		this.wfid = wfid;
	}
	
}
