/*
 * Shared keys and codes. Proxy.onCreate reads GTMA_PACKAGE and GTMA_CLASS as Intent extras, and
 * the two action strings are fixed intent action names.
 */
package valsazo.android.gtma.lib.oacb;

public class OacbConstants {
	public static final String START_MODE = "gtma.start.mode";
	public static final int START_MODE_APP = 0;
	public static final int START_MODE_MAC = 1;
	
	public static final String GTMA_MODULE_NAME = "gtma.module.name";
	public static final String GTMA_UMID = "gtma.UMID";
	public static final String GTMA_MACID = "gtma.macid";
	public static final String GTMA_BASE_MODULE_NAME = "gtma.base.module.name";
	public static final String GTMA_BASE_MODULE_ID = "gtma.base.module.id";
	public static final String GTMA_PACKAGE = "gtma.package";
	public static final String GTMA_CLASS = "gtma.class";
	public static final String GTMA_DEX_PATH = "gtma.dex.path";
	
	public static final String PROXY_ACTIVITY_VIEW_ACTION = "valsazo.android.gtma.proxy.activity.VIEW";
	public static final String PROXY_FRAGMENT_ACTIVITY_VIEW_ACTION = "valsazo.android.gtma.proxy.fragmentactivity.VIEW";
	
	/**
	 * -1 sits outside the positive codes 1 to 3, so an unknown type never collides with a real
	 * one.
	 */
	public static final int ACTIVITY_TYPE_UNKNOWN = -1;
	public static final int ACTIVITY_TYPE_NORMAL = 1;
	public static final int ACTIVITY_TYPE_FRAGMENT = 2;
	public static final int ACTIVITY_TYPE_ACTIONBAR = 3;
	
}
