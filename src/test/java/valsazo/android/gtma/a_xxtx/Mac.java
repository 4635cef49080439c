package valsazo.android.gtma.a_xxtx;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import valsazo.android.gtma.LibResFactory;
import valsazo.android.gtma.lib.base.BaseService;
import valsazo.android.gtma.lib.oacb.BaseMac;
import valsazo.android.gtma.lib.oacb.ILibRes;

/**
 * A module package (.mfc) as MacManager loads it from files/GTMA/bin (BackgroundJobsTest.installPackage): the
 * example's pages (F with the workflow EXAMPLE, one F the user has no right to, one B), a message service (S)
 * and, by the ".a_xxtx" name, the push manager.
 */
public class Mac extends BaseMac {
	static final String LIST = "valsazo.android.gtma.example.ExampleListActivity";

	public Mac() {
		id = "A_XXTX";
		name = "消息提醒";
		addModuleInfo(100990001, 0, "示例模块", "F", LIST, 0, "EXAMPLE");
		addModuleInfo(100990003, 0, "未授权模块", "F", LIST, 0);
		addModuleInfo(100990004, 0, "区块链待办", "B", LIST, 0);
		addModuleInfo(100990009, 0, "消息服务", "S", ".Mac$MessageService", 0);
	}

	@Override
	public ILibRes getLibRes() {
		return LibResFactory.getLibRes();
	}

	/** Shows how many commands (wake-ups included) it has had as the app's notification number. */
	public static class MessageService extends BaseService {
		public static final List<Intent> commands = new ArrayList<>();

		@Override
		protected int getUmid() {
			return 100990009;
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			commands.add(intent);
			setNotificationNumber(commands.size());
			return START_STICKY;
		}
	}
}
