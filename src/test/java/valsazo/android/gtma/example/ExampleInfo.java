package valsazo.android.gtma.example;

import valsazo.android.gtma.lib.base.Info;
import valsazo.android.gtma.lib.doc.IDocEditable;

/**
 * A record of the example service; the workflow fields and the attachment group come from Info.
 */
public class ExampleInfo extends Info implements IDocEditable {
	private String ID;
	private String TITLE;
	private double AMOUNT;

	@Override
	public String key() {
		return ID;
	}

	public String getTITLE() {
		return TITLE;
	}

	public void setTITLE(String TITLE) {
		this.TITLE = TITLE;
	}

	public double getAMOUNT() {
		return AMOUNT;
	}

	@Override
	public String getDocTableName() {
		return "EXAMPLE";
	}

	@Override
	public String getDocCondition() {
		return "ID='" + ID + "'";
	}

	@Override
	public String getDocGrpIdField() {
		return "DOCGRPID";
	}

	@Override
	public String getDocFjsField() {
		return "FJS";
	}
}
