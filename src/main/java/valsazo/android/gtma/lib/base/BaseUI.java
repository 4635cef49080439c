/*
 * Default IUI that returns 0 for every icon and null for every title; subclasses override only
 * what they need.
 */
package valsazo.android.gtma.lib.base;

import valsazo.android.gtma.lib.oacb.IUI;

public class BaseUI implements IUI {

	@Override
	public int getAppIcon() {
		return 0;
	}

	@Override
	public String getAppTitle() {
		return null;
	}

	@Override
	public int getMainIcon() {
		return 0;
	}

	@Override
	public String getMainTitle() {
		return null;
	}

	@Override
	public int getExModuleIcon(int modId) {
		return 0;
	}

}
