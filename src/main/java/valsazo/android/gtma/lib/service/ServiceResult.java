/*
 * Outcome of a service call: either a success carrying JSON or a value, or a failure carrying an
 * error message. getValue parses the JSON lazily and caches the object.
 */
package valsazo.android.gtma.lib.service;

import valsazo.android.gtma.lib.util.GTLog;
import valsazo.android.gtma.lib.util.GTjson;
import valsazo.android.gtma.lib.util.StringUtil;

import java.lang.reflect.Type;

public class ServiceResult {
	private String errorMessage;
	private String stackTrace;
	private String json;
	private Object value;
	private boolean success;

	public ServiceResult() {

	}

	/**
	 * One string serves both cases: it is the payload JSON on success and the error message on
	 * failure.
	 */
	public ServiceResult(boolean success, String objectJson) {
		this.success = success;
		if (success)
			this.json = objectJson;
		else
			this.errorMessage = objectJson;
	}

	public ServiceResult(Object value) {
		this.success = true;
		this.value = value;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	/**
	 * The first call parses and caches. Later calls return the cached object whatever class is
	 * asked for, so asking for a different type can fail at the caller's cast. Parse errors log
	 * the JSON and are rethrown. Empty JSON with no value returns null.
	 */
	public <T> T getValue(Class<T> clazz) {
		if (value == null) {
			if (StringUtil.isEmpty(json))
				return null;
			try {
				value = GTjson.get().fromJson(json, clazz);
			} catch (Exception e) {
				GTLog.write("ServiceResult", "JSON error:" + json);
				throw e;
			}
		}
		return (T) value;
	}

	/**
	 * Same as the Class overload, but accepts a generic Type such as a parameterized list.
	 */
	public <T> T getValue(Type type) {
		if (value == null) {
			if (StringUtil.isEmpty(json))
				return null;
			try {
				value = GTjson.get().fromJson(json, type);
			} catch (Exception e) {
				GTLog.write("ServiceResult", "JSON error:" + json);
				throw e;
			}
		}
		return (T) value;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
