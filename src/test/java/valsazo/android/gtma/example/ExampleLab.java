/*
 * Keeps the example module's records in one process-wide lab and fetches them from the remote
 * service. Each request goes through ServiceClient.invoke with the same module id pair. Each reply
 * comes back through a ServiceCallback that decodes the ServiceResult and hands it on through an
 * AfterDataChange. Paged loading appends decoded InfoList pages. New and copied records join the
 * shared list in the new state, and save and delete pass the service's reply record to the caller.
 */
package valsazo.android.gtma.example;

import com.google.gson.reflect.TypeToken;

import valsazo.android.gtma.lib.base.ICheckable;
import valsazo.android.gtma.lib.base.Info;
import valsazo.android.gtma.lib.base.InfoLab;
import valsazo.android.gtma.lib.base.InfoList;
import valsazo.android.gtma.lib.service.ServiceCallback;
import valsazo.android.gtma.lib.service.ServiceClient;
import valsazo.android.gtma.lib.service.ServiceParams;
import valsazo.android.gtma.lib.service.ServiceResult;
import valsazo.android.gtma.lib.service.StateResult;

import java.util.ArrayList;

/**
 * The loaded example records, one lab shared by the list and the info page, served by
 * N_EXAMPLE/100990001 three to a page; the list can check them.
 */
public class ExampleLab extends InfoLab<ExampleInfo> implements ICheckable {
	private static final int PAGE_SIZE = 3;
	/**
	 * Created lazily by get(); ListScreenTest.openList overwrites this field through reflection by
	 * its name, so renaming it breaks those tests.
	 */
	private static ExampleLab lab;
	private final ArrayList<ExampleInfo> infos = new ArrayList<>();

	/**
	 * Creates the lab on the first call and returns the same instance afterwards, so the list,
	 * query-info and info pages all see one record list.
	 */
	public static ExampleLab get() {
		if (lab == null) lab = new ExampleLab();
		return lab;
	}

	@Override
	public ArrayList<ExampleInfo> getInfos() {
		return infos;
	}

	@Override
	protected String getServiceMacId() {
		return "N_EXAMPLE";
	}

	@Override
	protected int getServiceMdId() {
		return 100990001;
	}

	@Override
	protected void loadPage(ServiceClient client, int pageIndex, int pageSize, final AfterDataChange callback) {
		ServiceParams params = new ServiceParams();
		// The list mode and list id come from the base lab, where the query chooser sets them; the
		// page size sent is PAGE_SIZE (3), which is why the list shows three records per page.
		params.put("listMode", getListMode());
		params.put("listId", getListId());
		params.put("startRow", pageIndex);
		params.put("pageSize", PAGE_SIZE);
		client.invoke(getServiceMacId(), getServiceMdId(), "GetInfoList", params, new ServiceCallback() {
			@Override
			public void onServiceResult(String s, int v, String m, ServiceResult result) {
				// Decodes the reply as an InfoList of ExampleInfo through a Gson TypeToken,
				// because the generic type is erased at runtime, appends it with addPage, then
				// reports the change with no single record.
				addPage(result.<InfoList<ExampleInfo>>getValue(new TypeToken<InfoList<ExampleInfo>>() {}.getType()));
				callback.onAfterDataChange(null);
			}
		});
	}

	/** Calls the service method; the record it returns (with its StateMessage) goes to the callback. */
	private void call(ServiceClient client, String method, ServiceParams params, final AfterDataChange callback) {
		client.invoke(getServiceMacId(), getServiceMdId(), method, params, new ServiceCallback() {
			@Override
			public void onServiceResult(String s, int v, String m, ServiceResult result) {
				callback.onAfterDataChange(result.getValue(ExampleInfo.class));
			}
		});
	}

	@Override
	public void newInfo(ServiceClient client, final AfterDataChange callback) {
		// Asks the service for a blank record and marks it new before adding it to the lab, so the
		// info page treats it as unsaved; only then does the caller get it.
		call(client, "NewInfo", new ServiceParams(), new AfterDataChange() {
			@Override
			public void onAfterDataChange(Info info) {
				info.state = Info.STATE_NEW;
				add((ExampleInfo) info);
				callback.onAfterDataChange(info);
			}
		});
	}

	@Override
	public void copyInfo(ServiceClient client, final Info srcInfo, final AfterDataChange callback) {
		// Builds on newInfo, so the copy is already in the lab and in the new state when its TITLE
		// is taken from the source record; no other field is copied here.
		newInfo(client, new AfterDataChange() {
			@Override
			public void onAfterDataChange(Info info) {
				((ExampleInfo) info).setTITLE(((ExampleInfo) srcInfo).getTITLE());
				callback.onAfterDataChange(info);
			}
		});
	}

	@Override
	public void saveInfo(ServiceClient client, Info info, AfterDataChange callback) {
		ServiceParams params = new ServiceParams();
		// The whole record goes under the "Info" key; the callback receives the record the service
		// returns, carrying its state message.
		params.put("Info", info);
		call(client, "SaveInfo", params, callback);
	}

	@Override
	public void deleteInfo(ServiceClient client, Info info, AfterDataChange callback) {
		ServiceParams params = new ServiceParams();
		params.put("Key", info.key());
		client.invoke(getServiceMacId(), getServiceMdId(), "DeleteInfo", params, new ServiceCallback() {
			@Override
			public void onServiceResult(String s, int v, String m, ServiceResult result) {
				// The delete reply is only a StateResult, so an empty ExampleInfo carries it as
				// its state message for the caller to show.
				ExampleInfo deleted = new ExampleInfo();
				deleted.setStateMessage(result.getValue(StateResult.class));
				callback.onAfterDataChange(deleted);
			}
		});
	}
}
