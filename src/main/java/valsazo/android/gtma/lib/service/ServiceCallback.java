/*
 * Receives the outcome of an asynchronous service call, along with the call's identifiers.
 */
package valsazo.android.gtma.lib.service;

/**
 * 服务调用回调处理界面
 */
public interface ServiceCallback {

	void onServiceResult(String service, int version, String method, ServiceResult result);
	
}
