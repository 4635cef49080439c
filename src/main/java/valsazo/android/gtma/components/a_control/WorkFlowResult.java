/*
 * Carries the outcome of a workflow query through plain getters and setters: a Success flag, an
 * ErrorMessage and the list of WorkFlowProc steps. Success starts false and the other fields stay
 * null until set.
 */
package valsazo.android.gtma.components.a_control;

import valsazo.android.gtma.lib.service.IDTO;

import java.util.ArrayList;

public class WorkFlowResult implements IDTO {

	String ErrorMessage;
	boolean Success;
	ArrayList<WorkFlowProc> WFProcs;
	
	public String getErrorMessage() {
		return ErrorMessage;
	}
	public ArrayList<WorkFlowProc> getWFProcs() {
		return WFProcs;
	}
	public boolean isSuccess() {
		return Success;
	}
	public void setErrorMessage(String errorMessage) {
		ErrorMessage = errorMessage;
	}
	public void setSuccess(boolean success) {
		Success = success;
	}
	public void setWFProcs(ArrayList<WorkFlowProc> wFProcs) {
		WFProcs = wFProcs;
	}
	
	
}
