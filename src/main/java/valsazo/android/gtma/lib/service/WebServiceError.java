/*
 * Plain data holder for an error reported by a web service, with its exception type, message and
 * stack trace. As an IDTO it can be stored in ServiceParams.
 */
package valsazo.android.gtma.lib.service;

public class WebServiceError implements IDTO {
	private String ExceptionType;
	private String Message;
	private String StackTrace;

	public String getExceptionType() {
		return ExceptionType;
	}

	public String getMessage() {
		return Message;
	}

	public String getStackTrace() {
		return StackTrace;
	}

	public void setExceptionType(String exceptionType) {
		ExceptionType = exceptionType;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public void setStackTrace(String stackTrace) {
		StackTrace = stackTrace;
	}
}
