/*
 * Supplies canned service-call results; a null return lets the real HTTP request go ahead.
 */
package valsazo.android.gtma.lib.service;

public interface IServiceTestData {
	Object getTestData(String service, int version, String method, ServiceParams params);
}
