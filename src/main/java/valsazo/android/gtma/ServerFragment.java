/*
 * Shows and edits one ServerInfo, found in the ServerManager singleton by the UUID passed in the
 * fragment arguments. bindData copies the record into the widgets, and saveData copies the widgets
 * back when the save menu item is chosen. A scanned barcode of KEY=VALUE lines can also overwrite
 * the record directly. A control state kept on the ServerInfo itself (0 viewing, 1 or 2 editable)
 * decides which widgets are enabled, whether save and cancel show, and whether the toolbar edit
 * button appears. setControlState changes that state and updateUI applies it to the screen.
 */
package valsazo.android.gtma;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import valsazo.android.gtma.components.a_control.GTToolBar;
import valsazo.android.gtma.components.a_control.GTToolButton;
import valsazo.android.gtma.lib.bar.BarUtil;
import valsazo.android.gtma.lib.oacb.BaseFragment;
import valsazo.android.gtma.lib.oacb.ServerInfo;
import valsazo.android.gtma.lib.util.DES;
import valsazo.android.gtma.lib.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ServerFragment extends BaseFragment {

	public static final String EXTRA_STATE = "controlState";

	private ServerInfo server;
	private ServerManager serverLib;

	private View vRoot;
	GTToolBar toolbar;

	/**
	 * Argument key for the server's UUID; ServerListActivity uses the same key as the intent extra
	 * when it starts ServerActivity.
	 */
	public static final String EXTRA_SERVER_ID = "valsazo.android.gtma.serverID";

	static final int REQUEST_BARCODE_FROM_PHOTO = 1124;

	private Button btnSetDefault;
	private CheckBox chkIsDefault;
	private TextView lblBar, lblBarFromLocal, edtServerName, edtUrl;
	private Spinner spnVpnType, spnVpnAuthType;
	private EditText edtVpnAddress, edtVpnIpMask, edtVpnUsername, edtVpnPassword;
	private View layVpnDetail;

	/**
	 * The stored VPN type is matched ignoring case: the first type string selects position 1, the
	 * second selects position 2, and null or any other value selects 0. The auth-type spinner is
	 * given that same index, not the stored auth type. For example, a scanned upper-case type
	 * still selects position 1 on both spinners. The set-default button is enabled only when this
	 * server is not already the default.
	 */
	private void bindData() {
		edtServerName.setText(server.getServerName());
		edtUrl.setText(server.getUrl());
		if (server.getVpnType(null) != null) {
			if (server.getVpnType(null).equalsIgnoreCase("sangfor")) {
				spnVpnType.setSelection(1);
				spnVpnAuthType.setSelection(1);
			} else if (server.getVpnType(null).equalsIgnoreCase("garneza")) {
				spnVpnType.setSelection(2);
				spnVpnAuthType.setSelection(2);
			} else {
				spnVpnType.setSelection(0);
				spnVpnAuthType.setSelection(0);
			}
		} else {
			spnVpnType.setSelection(0);
			spnVpnAuthType.setSelection(0);
		}

		edtVpnAddress.setText(server.getVpnAddress());
		edtVpnIpMask.setText(server.getVpnIpMask());
		edtVpnUsername.setText(server.getVpnUsername());
		edtVpnPassword.setText(server.getVpnPassword());

		chkIsDefault.setChecked(server.isDefault());
		btnSetDefault.setEnabled(!server.isDefault());
	}

	/**
	 * onCreate reads the UUID back from these arguments, so the fragment must be created through
	 * this factory.
	 */
	public static ServerFragment newInstance(UUID serverId) {
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_SERVER_ID, serverId);

		ServerFragment fragment = new ServerFragment();
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Reverses the spinner mapping of bindData: position 0 stores a null VPN type, and 1 and 2
	 * store the two type strings. The auth type is stored as the raw spinner position. Only the
	 * in-memory ServerInfo changes here; ServerListActivity writes the list to storage when the
	 * host activity returns.
	 */
	private void saveData() {
		server.setServerName(edtServerName.getText().toString());
		server.setUrl(edtUrl.getText().toString());


		switch (spnVpnType.getSelectedItemPosition()) {
			case 0:
				server.setVpnType(null);
				break;
			case 1:
				server.setVpnType("sangfor");
				break;
			case 2:
				server.setVpnType("garneza");
				break;
		}

		server.setVpnAddress(edtVpnAddress.getText().toString());
		server.setVpnIpMask(edtVpnIpMask.getText().toString());
		server.setVpnAuthType(spnVpnAuthType.getSelectedItemPosition());
		server.setVpnUsername(edtVpnUsername.getText().toString());
		server.setVpnPassword(edtVpnPassword.getText().toString());

		server.setDefault(chkIsDefault.isChecked());
	}

	@Override
	protected GTToolBar getToolbar() {
		return null;
	}

	/**
	 * Needs vRoot, so it must run after onCreateView has inflated the layout. The edit button's
	 * gtID "sys_edit" is the key that onPrepareToolbarState uses to show or hide it.
	 */
	@Override
	public void initToolbar() {
		toolbar = (GTToolBar) vRoot.findViewById(ResourceIds.server_toolbar);

		// 返回
		GTToolButton btnBack = new GTToolButton(getActivity());
		btnBack.setText("返回");
		btnBack.setIcon(getLibRes().getIconToolbarBackResId());
		btnBack.setGtID("sys_back");
		btnBack.setCategory(0);
		btnBack.setDisplayMode(1);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing returns to the activity that started the host; when that is
				// ServerListActivity, its onActivityResult saves all servers.
				getHostActivity().finish();
			}
		});
		toolbar.addButton(btnBack);

		// 编辑
		GTToolButton btnEdit = new GTToolButton(getActivity());
		btnEdit.setText("编辑");
		btnEdit.setIcon(DrawableIds.ic_edit);
		btnEdit.setGtID("sys_edit");
		btnEdit.setCategory(0);
		btnEdit.setDisplayMode(1);
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setControlState(2);
			}
		});
		// A server with any VPN type gets a disabled edit button, so it cannot enter state 2 from
		// the toolbar.
		if (server.getVpnType(null) != null) {
			btnEdit.setEnabled(false);
		}
		toolbar.addButton(btnEdit);
	}

	@Override
	@SuppressLint("DefaultLocale")
	public void onBarScanResult(String result, String resultType) {
		// 扫描完成
		if (((server.getControlState() == 1) || (server.getControlState() == 2))
				&& (!StringUtil.isEmpty(result))) {
			Log.i("BarCode", result);
			String buf, key, info;
			int iTemp;
			Map<String, String> serverInfo = new HashMap<String, String>();
			String[] temp = result.split("\n");
			if (temp != null && temp.length != 0) {
				for (int iTi = 0; iTi < temp.length; iTi++) {
					buf = temp[iTi];
					// 去掉行首的非 ASCII 字符
					while (true) {
						if (buf.length() > 0 && buf.charAt(0) > 128) {
							buf = buf.substring(1);
						} else
							break;
					}
					// Splits on the first '=' only, so "a=b=c" gives key "a" and value "b=c".
					// Lines without '=' are skipped, and a repeated key keeps its last value.
					iTemp = buf.indexOf("=");
					if (iTemp != -1) {
						key = buf.substring(0, iTemp).trim();
						info = buf.substring(iTemp + 1, buf.length()).trim();
						serverInfo.put(key, info);
					}
				}
			}
			String serverName = serverInfo.get("GTMA_SERVER");
			String serverUrl = serverInfo.get("GTMA_URL");
			// Both keys are required. This check runs before any field is set, so a rejected
			// barcode leaves the record untouched.
			if (serverName == null || serverUrl == null) {
				Toast.makeText(getActivity(), "条码内容格式无效", Toast.LENGTH_SHORT).show();
				return;
			}
			server.setServerName(serverName);
			server.setUrl(serverUrl);
			String vpnType = serverInfo.get("GTMA_VPN_TYPE");
			if (vpnType != null) {
				// The stored type is upper-cased, but the local vpnType keeps its scanned case and
				// is used as the DES key below.
				server.setVpnType(vpnType.toUpperCase());
				String vpnAddress = serverInfo.get("GTMA_VPN_URL");
				String vpnUsername = serverInfo.get("GTMA_VPN_USERNAME");
				// A VPN URL that starts with "http" in any case is taken as plain text, together
				// with the username. Otherwise both are decrypted. The password and IP mask are
				// always decrypted.
				if (vpnAddress != null && !vpnAddress.toLowerCase().startsWith("http")) {
					vpnAddress = new DES().decrypt(vpnAddress, vpnType);
					vpnUsername = new DES().decrypt(vpnUsername, vpnType);
				}
				server.setVpnAddress(vpnAddress);
				server.setVpnUsername(vpnUsername);

				String vpnAuthType = serverInfo.get("GTMA_VPN_AUTHTYPE");
				// The auth type is set to 1 whatever the barcode holds.
				server.setVpnAuthType(1);
				String vpnPassword = serverInfo.get("GTMA_VPN_PASSWORD");
				server.setVpnPassword(new DES().decrypt(vpnPassword, vpnType));

				String vpnIpMask = serverInfo.get("GTMA_VPN_IPMASK");
				server.setVpnIpMask(new DES().decrypt(vpnIpMask, vpnType));
			} else {
				server.setVpnType(null);
			}
			// 系统版本：10，否则按 8
			String vVer = serverInfo.get("XTVER");
			// Only the exact string "10" gives version 10; a missing or any other value gives 8.
			if (vVer != null && vVer.equals("10")) {
				server.setXTVer(10);
			} else {
				server.setXTVer(8);
			}
			String uicsxt = serverInfo.get("UICSXT");
			if (uicsxt != null && uicsxt.equalsIgnoreCase("Y")) {
				server.setUICSXT(true);
			} else {
				server.setUICSXT(false);
			}
			// The server being edited is already in the manager's list, so a size of 1 means it is
			// the only server, and it becomes the default.
			if (serverLib.getServers().size() == 1) {
				server.setDefault(true);
			}
			// The scan skips saveData: values go straight into ServerInfo. The widgets are then
			// refreshed from it and the screen returns to view mode, without a save press.
			bindData();
			setControlState(0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Pans the window rather than resizing it when the soft keyboard opens.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		serverLib = ServerManager.getInstance(getActivity());

		UUID serverId = (UUID) getArguments().getSerializable(EXTRA_SERVER_ID);

		server = serverLib.findServer(serverId);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// This menu holds the save and cancel items, whose visibility onPrepareOptionsMenu ties to
		// the control state.
		inflater.inflate(IdRes.menu_server, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		vRoot = inflater.inflate(LayoutIds.fragment_server, parent, false);

		edtServerName = (EditText) vRoot.findViewById(ResourceIds.edt_server_name);
		edtUrl = (EditText) vRoot.findViewById(ResourceIds.edt_url);

		// VPN配置
		spnVpnType = (Spinner) vRoot.findViewById(ResourceIds.spn_vpn_type);
		layVpnDetail = vRoot.findViewById(ResourceIds.lay_vpn_detail);
		// The order of these entries defines the indices that bindData and saveData map to VPN
		// type strings.
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item,
				new String[] { "无", "深信服", "天融信" });
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnVpnType.setAdapter(adapter);
		// Changing the type only re-runs updateUI, which shows or hides the VPN detail layout
		// based on the new position.
		spnVpnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedView, int position, long id) {
				updateUI();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		edtVpnAddress = (EditText) vRoot.findViewById(ResourceIds.edt_vpn_address);
		edtVpnIpMask = (EditText) vRoot.findViewById(ResourceIds.edt_vpn_ip_mask);

		spnVpnAuthType = (Spinner) vRoot.findViewById(ResourceIds.spn_vpn_auth_type);
		adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item,
				new String[] { "无", "密码认证", "服务端配置" });
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnVpnAuthType.setAdapter(adapter);

		edtVpnUsername = (EditText) vRoot.findViewById(ResourceIds.edt_vpn_username);
		edtVpnPassword = (EditText) vRoot.findViewById(ResourceIds.edt_vpn_password);

		chkIsDefault = (CheckBox) vRoot.findViewById(ResourceIds.chk_is_default);
		btnSetDefault = (Button) vRoot.findViewById(ResourceIds.btn_set_default);
		// The checkbox and button are re-read from server.isDefault() after the manager call, so
		// they follow whatever setDefaultServer did.
		btnSetDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				serverLib.setDefaultServer(server);
				chkIsDefault.setChecked(server.isDefault());
				btnSetDefault.setEnabled(!server.isDefault());
			}
		});

		lblBar = (TextView) vRoot.findViewById(ResourceIds.lbl_bar);
		lblBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands this fragment to the scanner; decoded text is parsed by onBarScanResult.
				BarUtil barUtil = new BarUtil();
				barUtil.scan(ServerFragment.this);
			}
		});

		lblBarFromLocal = (TextView) vRoot.findViewById(ResourceIds.lbl_bar_from_local);
		lblBarFromLocal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BarUtil barUtil = new BarUtil();
				barUtil.scanFromPhoto(ServerFragment.this);
			}
		});

		// bindData must set the spinner before updateUI reads its position. initToolbar must come
		// before updateUI, because updateUI calls onPrepareToolbarState, which uses the toolbar
		// field.
		bindData();
		initToolbar();
		updateUI();

		return vRoot;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Save copies the widgets into the record. Cancel rebinds from the record, discarding
		// edits. Both then return to view mode.
		if (id == ResourceIds.menu_save) {
			saveData();
			setControlState(0);
			return true;
		}
		if (id == ResourceIds.menu_cancel) {
			bindData();
			setControlState(0);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The getActivity() check skips menu preparation while detached; otherwise save and cancel
		// show only in states 1 and 2.
		if (getActivity() != null) {
			menu.findItem(ResourceIds.menu_save).setVisible(
					(server.getControlState() == 2)
							|| (server.getControlState() == 1));
			menu.findItem(ResourceIds.menu_cancel).setVisible(
					(server.getControlState() == 2)
							|| (server.getControlState() == 1));
		}
	}

	@Override
	public void onPrepareToolbarState() {
		// The edit button shows only in view mode.
		if (server.getControlState() == 0) {
			toolbar.setButtonVisible("sys_edit", true);
		} else {
			toolbar.setButtonVisible("sys_edit", false);
		}
	}

	public void setControlState(int state) {
		// Does nothing when the state is unchanged, so updateUI is not re-run.
		if (server.getControlState() != state) {
			server.setControlState(state);
			updateUI();
		}
	}

	@Override
	public void updateUI(){
		// Makes the host rebuild its menu, so onPrepareOptionsMenu applies the current state.
		getActivity().supportInvalidateOptionsMenu();

		// The VPN widgets are disabled in every state; their contents change only through
		// bindData.
		spnVpnType.setEnabled(false);
		edtVpnAddress.setEnabled(false);
		edtVpnIpMask.setEnabled(false);
		spnVpnAuthType.setEnabled(false);
		edtVpnUsername.setEnabled(false);
		edtVpnPassword.setEnabled(false);

		switch (server.getControlState()) {
			case 0:
				edtServerName.setEnabled(false);
				edtUrl.setEnabled(false);

				chkIsDefault.setEnabled(false);
				btnSetDefault.setEnabled(!server.isDefault());

				lblBar.setVisibility(View.GONE);
				lblBarFromLocal.setVisibility(View.GONE);
				break;
			case 1:
				edtServerName.setEnabled(true);
				edtUrl.setEnabled(true);

				chkIsDefault.setEnabled(false);
				btnSetDefault.setEnabled(false);

				lblBar.setVisibility(View.VISIBLE);
				lblBarFromLocal.setVisibility(View.VISIBLE);
				break;
			case 2:
				edtServerName.setEnabled(true);
				edtUrl.setEnabled(true);

				chkIsDefault.setEnabled(false);
				btnSetDefault.setEnabled(false);

				lblBar.setVisibility(View.VISIBLE);
				lblBarFromLocal.setVisibility(View.VISIBLE);
				break;
		}

		// Follows the spinner position, not the stored type, so the layout reflects an unsaved
		// spinner change.
		if (spnVpnType.getSelectedItemPosition() == 0) {
			this.layVpnDetail.setVisibility(View.GONE);
		} else {
			this.layVpnDetail.setVisibility(View.VISIBLE);
		}

		onPrepareToolbarState();
	}
}
