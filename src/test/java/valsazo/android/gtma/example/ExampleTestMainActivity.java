package valsazo.android.gtma.example;

import valsazo.android.gtma.Mac;
import valsazo.android.gtma.lib.base.BaseTestMainActivity;
import valsazo.android.gtma.lib.oacb.BaseMac;

/**
 * The module's own test launcher: logs in to the test server and lists the module's pages.
 */
public class ExampleTestMainActivity extends BaseTestMainActivity {
	/** The test server, "http://host:port/"; the stand-in's address, set by whoever runs this launcher. */
	public static String serverUrl;

	@Override
	public BaseMac getMac() {
		return new Mac();
	}

	@Override
	public String getTestUserId() {
		return "TEST";
	}

	@Override
	public String getTestPassword() {
		return "123";
	}

	@Override
	public String getTestServerUrl() {
		return serverUrl;
	}
}
