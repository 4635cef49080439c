/*
 * Lists the servers held by the ServerManager singleton and opens ServerActivity for one of them,
 * passing its UUID. New servers are added to the manager before they are edited. After every
 * return from ServerActivity, the whole list is saved and redrawn. The adapter reads the manager's
 * list on each call, so notifyDataSetChanged is enough after an add or remove.
 */
package valsazo.android.gtma;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import valsazo.android.gtma.components.a_control.GTToolBar;
import valsazo.android.gtma.components.a_control.GTToolButton;
import valsazo.android.gtma.lib.oacb.BaseActivity;
import valsazo.android.gtma.lib.oacb.ServerInfo;
import valsazo.android.gtma.lib.util.YesNo;

public class ServerListActivity extends BaseActivity {

	ListView lvServerList;
	private ServerAdapter serverListAdapter;

	private void initToolbar() {
		GTToolBar toolbar = (GTToolBar) findViewById(ResourceIds.server_list_toolbar);

		// 返回
		GTToolButton btnBack = new GTToolButton(that);
		btnBack.setText("返回");
		btnBack.setIcon(getLibRes().getIconToolbarBackResId());
		btnBack.setGtID("sys_back");
		btnBack.setCategory(0);
		btnBack.setDisplayMode(1);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		toolbar.addButton(btnBack);

		// 新建
		GTToolButton btnNew = new GTToolButton(that);
		btnNew.setText("新建");
		btnNew.setIcon(DrawableIds.ic_new);
		btnNew.setGtID("sys_new");
		btnNew.setCategory(0);
		btnNew.setDisplayMode(1);
		btnNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newServerInfo();
			}
		});
		toolbar.addButton(btnNew);

		// With no servers, the new-server editor opens right away. This relies on onCreate
		// creating serverListAdapter before it calls initToolbar.
		if (serverListAdapter.getCount() == 0) {
			newServerInfo();
		}
	}

	/**
	 * The record is added before editing, so leaving the editor without saving still keeps it;
	 * onActivityResult then saves it. State 1 opens ServerFragment with the name, URL and scan
	 * links editable.
	 */
	private void newServerInfo() {
		ServerInfo server = new ServerInfo();
		server.setControlState(1);
		ServerManager.getInstance(that).addServer(server);
		serverListAdapter.notifyDataSetChanged();
		Intent intent = new Intent(that, ServerActivity.class);
		intent.putExtra(ServerFragment.EXTRA_SERVER_ID, server.getServerID());
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ServerManager.getInstance(this).saveServers();
		serverListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.activity_server_list);

		lvServerList = (ListView) findViewById(ResourceIds.lv_server_list);
		lvServerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(ServerListActivity.this, ServerActivity.class);
				ServerInfo server = (ServerInfo) serverListAdapter.getItem(position);
				intent.putExtra(ServerFragment.EXTRA_SERVER_ID, server.getServerID());
				startActivityForResult(intent, 0);
			}
		});

		// Must exist before initToolbar, which reads getCount.
		serverListAdapter = new ServerAdapter(this);
		lvServerList.setAdapter(serverListAdapter);

		initToolbar();
	}

	private class ServerAdapter extends BaseAdapter {
		private ServerManager serverLib;
		private LayoutInflater inflater;

		public ServerAdapter(Context ctx) {
			serverLib = ServerManager.getInstance(ctx);
			inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return serverLib.getServers().size();
		}

		@Override
		public Object getItem(int position) {
			return serverLib.getServers().get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id.
			return position;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field and the delete listener are reset below for the
			// server at this position.
			if (convertView == null) {
				convertView = inflater.inflate(LayoutIds.server_list_item, null);
			}
			final ServerInfo serverInfo = serverLib.getServers().get(position);
			// 服务器名称
			TextView tv = (TextView) convertView.findViewById(ResourceIds.tv_server_name);
			tv.setText(serverInfo.getServerName());

			// 服务器地址
			tv = (TextView) convertView.findViewById(ResourceIds.tv_server_url);
			tv.setText(serverInfo.getUrl());

			ImageView ivVpn = (ImageView) convertView.findViewById(ResourceIds.iv_vpn);
			// The VPN icon is hidden when the type is null or "none" in any case.
			if ((serverInfo.getVpnType(null) == null) || (serverInfo.getVpnType(null).equalsIgnoreCase("none"))) {
				ivVpn.setVisibility(View.GONE);
			} else {
				ivVpn.setVisibility(View.VISIBLE);
			}

			CheckBox cb = (CheckBox) convertView.findViewById(ResourceIds.cb_default);
			if (serverInfo.isDefault()) {
				cb.setChecked(true);
				cb.setVisibility(View.VISIBLE);
			} else {
				cb.setChecked(false);
				cb.setVisibility(View.GONE);
			}

			ImageView ivDel = (ImageView) convertView.findViewById(ResourceIds.iv_delete);
			ivDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The server is removed only after the user confirms. The captured serverInfo
					// is the row's server even if the view is later recycled.
					new YesNo(that).show("提示", "删除当前记录吗？", new YesNo.OnChoiceListener() {
						@Override
						public void onNo() {
						}
						@Override
						public void onYes() {
							ServerManager.getInstance(that).removeServer(serverInfo);
							serverListAdapter.notifyDataSetChanged();
						}
					});
				}
			});
			return convertView;
		}
	}
}
