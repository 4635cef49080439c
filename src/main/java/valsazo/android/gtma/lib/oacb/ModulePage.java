/*
 * Plain bean for one page of a module, created by Module.addPage and looked up by its id. It
 * carries its own activity class name, type and wfid.
 */
package valsazo.android.gtma.lib.oacb;

public class ModulePage {
	private String activityClassName;
	private String id;
	private String type;
	private String wfid;
	public String getActivityClassName() {
		return activityClassName;
	}
	public String getId() {
		return id;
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
	public void setId(String id) {
		this.id = id;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setWfid(String wfid) {
		this.wfid = wfid;
	}
	
}
