/*
 * Serializable per-field rights record holding a control's name and description plus its enabled,
 * nullable, read-only and visible flags, read and written through plain getters and setters.
 */
package valsazo.android.gtma.lib.workflow;

import valsazo.android.gtma.lib.service.IDTO;

import java.io.Serializable;

public class FieldRight  implements IDTO,Serializable{
	/**
	 * Pinned so Java serialization still accepts previously written instances after compatible
	 * field changes; changing it makes those instances unreadable.
	 */
	private static final long serialVersionUID = 1056801254033078743L;
	private String CtrlDesc;
	private String CtrlName;
	private boolean Enabled;
	private boolean NULLABLE;
	private boolean ReadOnly;
	private boolean Visible;
	private boolean NULL;
	
	public String getCtrlDesc() {
		return CtrlDesc;
	}

	public String getCtrlName() {
		return CtrlName;
	}

	public boolean isEnabled() {
		return Enabled;
	}

	public boolean isNULLABLE() {
		return NULLABLE;
	}

	public boolean isReadOnly() {
		return ReadOnly;
	}

	public boolean isVisible() {
		return Visible;
	}

	public void setCtrlDesc(String ctrlDesc) {
		CtrlDesc = ctrlDesc;
	}

	public void setCtrlName(String ctrlName) {
		CtrlName = ctrlName;
	}

	public void setEnabled(boolean enabled) {
		Enabled = enabled;
	}

	public void setNULLABLE(boolean nullable) {
		NULLABLE = nullable;
	}

	public void setReadOnly(boolean readOnly) {
		ReadOnly = readOnly;
	}

	public void setVisible(boolean visible) {
		Visible = visible;
	}

	

}
