/*
 * Plain data holder pairing a message with an integer state; as an IDTO it can be passed to
 * ServiceParams.put.
 */
package valsazo.android.gtma.lib.service;

public class StateResult implements IDTO {
	private String Message;
	private int State;

	public String getMessage() {
		return Message;
	}

	public int getState() {
		return State;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public void setState(int state) {
		State = state;
	}
}
