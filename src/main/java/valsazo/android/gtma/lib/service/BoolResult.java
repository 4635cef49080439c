/*
 * Carries a success flag and an error message as a service data object; they stay false and null
 * until set.
 */
package valsazo.android.gtma.lib.service;

public class BoolResult implements IDTO {
	private boolean Success;
	private String ErrorMessage;

	public String getErrorMessage() {
		return ErrorMessage;
	}

	public boolean getSuccess() {
		return Success;
	}

	public void setErrorMessage(String errorMessage) {
		ErrorMessage = errorMessage;
	}

	public void setSuccess(boolean success) {
		Success = success;
	}
}
