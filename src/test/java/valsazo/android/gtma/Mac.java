package valsazo.android.gtma;

import valsazo.android.gtma.lib.oacb.BaseMac;
import valsazo.android.gtma.lib.oacb.ILibRes;

/**
 * The example module, built into the app: MacManager's mode 0 loads "<package>.Mac" and starts the
 * classes of its modules. Module 100990001 is a record list (type F) with the record's info page.
 */
public class Mac extends BaseMac {
	public Mac() {
		id = "N_EXAMPLE";
		name = "示例模块";
		addModuleInfo(100990001, 0, "示例模块", "F", ".example.ExampleListActivity", android.R.drawable.ic_menu_agenda)
				.addPage("info", "I", null, ".example.ExampleInfoActivity");
	}

	@Override
	public ILibRes getLibRes() {
		return LibResFactory.getLibRes();
	}
}
