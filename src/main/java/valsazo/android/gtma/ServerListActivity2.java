/*
 * Lists the login locations held by ServerManager and adds new ones from a QR code whose lines are
 * KEY=VALUE pairs. It also shows a privacy dialog until the user agrees. newServerInfo asks for
 * the camera and opens BarcodeCaptureActivity; its result comes back to onActivityResult, which
 * either opens an image picker and decodes the chosen photo or passes the text straight to
 * onBarScanResult, and every result then saves the servers and refreshes the list. When started
 * with SWITCH_SERVER, tapping a row or Back returns RESULT_OK to the caller. isEditMode, switched
 * on from the options menu, shows delete icons on non-default rows.
 */
package valsazo.android.gtma;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import valsazo.android.gtma.components.a_control.GTToolBar;
import valsazo.android.gtma.components.a_control.GTToolButton;
import valsazo.android.gtma.lib.bar.BarUtil;
import valsazo.android.gtma.lib.bar.BarUtil.OnParsePhotoListener;
import valsazo.android.gtma.lib.bar.BarcodeCaptureActivity;
import valsazo.android.gtma.lib.oacb.BaseActivity;
import valsazo.android.gtma.lib.oacb.OnPermissionCallback;
import valsazo.android.gtma.lib.oacb.ServerInfo;
import valsazo.android.gtma.lib.util.DES;
import valsazo.android.gtma.lib.util.StringUtil;
import valsazo.android.gtma.lib.util.YesNo;
import valsazo.android.gtma.lib.util.YesNo.OnChoiceListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ServerListActivity2  extends BaseActivity {	
	private ServerAdapter serverListAdapter;
	
	ListView lvServerList;
	
	/**
	 * Starts false and is set only by the edit menu item; once set, the adapter shows delete icons
	 * and the "sys_new" button is hidden.
	 */
	boolean isEditMode = false;
	/**
	 * Read from the SWITCH_SERVER extra in onCreate; it decides whether Back and row taps report
	 * RESULT_OK to the caller.
	 */
	boolean isSwitchServer = false;
	
	/**
	 * Created only while the privacy flag is unset, so it stays null once the policy has been
	 * accepted.
	 */
	Dialog dialogPrivacy;
	
	private void checkPrivacy() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(that);
		// The flag defaults to false, so a fresh install always shows the dialog. onClickAgree and
		// onClickDisagree write it.
		if (sp.getBoolean("gtma-privacy-accepted", false) == false) {
			String privacy = getPrivacyText();
			
			LayoutInflater inflater = LayoutInflater.from(that);
			View view = inflater.inflate(LayoutIds.H, null);
			((TextView)view.findViewById(ResourceIds.res_u2)).setText("示例协同办公隐私政策");
			((TextView)view.findViewById(ResourceIds.res_t2)).setText(privacy);
			
			dialogPrivacy = new Dialog(that, StyleIds.b);
	        // Both cancel routes are turned off, so the dialog closes only through onClickAgree or
	        // onClickDisagree.
	        dialogPrivacy.setCanceledOnTouchOutside(false);
	        dialogPrivacy.setCancelable(false);
	        dialogPrivacy.setContentView(view);
	        
	        //设置大小
	        DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        WindowManager.LayoutParams lp = dialogPrivacy.getWindow().getAttributes(); 
	        // Sized from the screen: on a 1080 by 1920 display the dialog is 900 wide and 1280
	        // high.
	        lp.width = dm.widthPixels * 5 / 6; 
	        lp.height = dm.heightPixels * 2 / 3;
	        dialogPrivacy.getWindow().setAttributes(lp);
	        dialogPrivacy.getWindow().getDecorView().setPadding(0, 0, 0, 0);
	        
	        dialogPrivacy.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	        dialogPrivacy.show();
		}
	}
	
	/**
	 * Reads the privacy.txt asset as UTF-8 line by line and appends a newline after each line, so
	 * the text ends with one. If the asset cannot be opened, it returns an empty string.
	 */
	private String getPrivacyText() {
		try {
			InputStream is = that.getAssets().open("privacy.txt");
			InputStreamReader isr = null;
			try {
				isr = new InputStreamReader(is, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			BufferedReader br = new BufferedReader(isr);
			
			String str;
			StringBuffer sb = new StringBuffer("");
			try {
				while ( ( str = br.readLine() ) != null ) {
					sb.append(str);
					sb.append("\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			br.close();
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	private void initToolbar() {
		GTToolBar toolbar = (GTToolBar) findViewById(ResourceIds.res_n2);
		
		GTToolButton btnBack = new GTToolButton(that);
		btnBack.setText("返回");
		btnBack.setIcon(getLibRes().getIconToolbarBackResId());
		btnBack.setGtID("sys_back");
		btnBack.setCategory(0);
		btnBack.setDisplayMode(1);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// RESULT_OK is set only in switch mode; otherwise Back finishes with the default
				// result.
				if(isSwitchServer) {
					setResult(Activity.RESULT_OK);
				}
				finish();
			}
		});
		toolbar.addButton(btnBack);
		
		GTToolButton btnNew = new GTToolButton(that);
		btnNew.setText("新增地点");
		btnNew.setIcon(DrawableIds.L);
		btnNew.setGtID("sys_new");
		btnNew.setCategory(0);
		btnNew.setDisplayMode(1);
		btnNew.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				newServerInfo();
			}
		});
		toolbar.addButton(btnNew);
	}
	
	private void newServerInfo() {
		// The scanner needs the camera, so it starts only after the permission is granted; a
		// denial just shows a toast.
		this.requestPermissions(new String[]{"android.permission.CAMERA"}, new OnPermissionCallback() {

			@Override
			public void onGranted() {
				Intent nextIntent = new Intent();
				nextIntent.setClass(that, BarcodeCaptureActivity.class);
				nextIntent.setAction("com.google.zxing.client.android.SCAN");
				nextIntent.putExtra("SCAN_TITLE", "配置登录地点");
				// Lets the scanner offer picking a photo instead; that choice comes back as a
				// SCAN_PHOTO extra, handled in onActivityResult.
				nextIntent.putExtra("SCAN_PHOTO_ENABLED", true);
				ServerListActivity2.this.startActivityForResult(nextIntent, BarUtil.REQUEST_BARCODE_ACTIVITY);
			}

			@Override
			public void onDenied() {
				Toast.makeText(that, "APP需要您的相机权限，以便扫码配置登录地点", Toast.LENGTH_LONG).show();
			}
			
		});
	}
	
	@SuppressLint("DefaultLocale")
	private void onBarScanResult(String resultText, String resultFormat) {
		if(!StringUtil.isEmpty(resultText)) {
			Log.i("BarCode", resultText);
			String[] ss = resultText.split("\n");
			Map<String, String> map = new HashMap<String, String>();
			if(ss!= null) for(String s : ss) {
				// 去掉行首的非ASCII字符
				while(!s.isEmpty() && s.charAt(0) > '\u0080') {
					s = s.substring(1);
				}
				int idx = s.indexOf("=");
				if(idx != -1) {
					String key = s.substring(0, idx).trim();
					String value = s.substring(idx + 1, s.length()).trim();
					map.put(key, value);
				}
			}
			
			String serverName = map.get("GTMA_SERVER");
			String serverURL = map.get("GTMA_URL");
			// Name and URL are both required; if either is missing, the invalid-format toast is
			// shown and nothing is added.
			if(serverName != null && serverURL != null) {
				ServerInfo server = new ServerInfo();
				// The server is added before its fields are filled, so the size check below
				// already counts it.
				ServerManager.getInstance(that).addServer(server);
				server.setServerName(serverName);
				server.setUrl(serverURL);
				
				String vpnType = map.get("GTMA_VPN_TYPE");
				if(vpnType != null) {
					// The type is stored in upper case, but the decrypt calls below get the value
					// as scanned.
					server.setVpnType(vpnType.toUpperCase());
					String vpnAddress = map.get("GTMA_VPN_URL");
					String vpnUsername = map.get("GTMA_VPN_USERNAME");
					
					// 地址不以http开头时，地址和用户名为加密内容，需解密
					if(vpnAddress != null && vpnAddress.toLowerCase().startsWith("http") == false) {
						vpnAddress = (new DES()).decrypt(vpnAddress, vpnType);
						vpnUsername = (new DES()).decrypt(vpnUsername, vpnType);
					}	
					server.setVpnAddress(vpnAddress);
					server.setVpnUsername(vpnUsername);
					
					// 认证方式
					String vpnAuthType = map.get("GTMA_VPN_AUTHTYPE");
					server.setVpnAuthType(1);
					
					String vpnPassword = map.get("GTMA_VPN_PASSWORD");
					server.setVpnPassword((new DES()).decrypt(vpnPassword, vpnType));
					String vpnIpMask = map.get("GTMA_VPN_IPMASK");
					server.setVpnIpMask((new DES()).decrypt(vpnIpMask, vpnType));
				}else { // 不需要VPN
					server.setVpnType(null);
				}
				
				String xtVer = map.get("XTVER");
				// Only the exact string "10" selects version 10; a missing or different value
				// gives 8.
				if(xtVer != null && xtVer.equals("10"))
					server.setXTVer(10);
				else
					server.setXTVer(8);
				
				
				String uicsXT = map.get("UICSXT");
				// "Y" in either case turns UICSXT on; anything else, including no entry, turns it
				// off.
				if(uicsXT != null && uicsXT.equalsIgnoreCase("Y"))
					server.setUICSXT(true);
				else 
					server.setUICSXT(false);
				
				// 如果只有一个服务器地址，则设为默认
				if(ServerManager.getInstance(that).getServers().size() == 1) {
					server.setDefault(true);
				}
			}else {
				Toast.makeText(that, "条码内容格式无效", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// After a scan, either the user chose to pick a photo, which opens a picker under its own
		// request code, or the decoded text is parsed directly.
		if (resultCode == Activity.RESULT_OK && requestCode == BarUtil.REQUEST_BARCODE_ACTIVITY && intent!=null) {
			if(intent.getBooleanExtra("SCAN_PHOTO", false)) { //调用相册
				Intent nextIntent = new Intent(Intent.ACTION_GET_CONTENT);
				nextIntent.setType("image/*");
				startActivityForResult(nextIntent, BarUtil.REQUEST_BARCODE_FROM_PHOTO_ACTIVITY);
			}else { // 扫码
				String resultText = intent.getStringExtra("SCAN_RESULT");
				String resultFormat = intent.getStringExtra("SCAN_RESULT_FORMAT");
				onBarScanResult(resultText, resultFormat);
			}
		}else if(resultCode == Activity.RESULT_OK && requestCode == BarUtil.REQUEST_BARCODE_FROM_PHOTO_ACTIVITY && intent!=null) {
			String filePath = null;
			
			Uri uri = intent.getData();
	        // The part after the colon is used as the MediaStore _ID, so "image:42" gives 42; an
	        // ID without a colon is used whole.
	        String docId = DocumentsContract.isDocumentUri(that, uri) ? DocumentsContract.getDocumentId(uri) : uri.getLastPathSegment();
	        String[] split = docId.split(":");
	        if(split!=null) {
	        	String id = split.length > 1 ? split[1] : split[0];
	        	String selection = MediaStore.Images.Media._ID + "=?";
	        	String[] selectionArgs = {id};
	        	String[] filePathColumn = {MediaStore.Images.Media.DATA};
	        	// 查询我们需要的数据
	        	Cursor cursor = that.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColumn, selection, selectionArgs,null);         
	            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);         
	            if (cursor.moveToFirst()) {
	            	filePath = cursor.getString(columnIndex);
	            }
	            cursor.close();
	        }
	        
	        if(filePath != null) {
				BarUtil barUtil = new BarUtil();
				barUtil.parsePhoto(filePath, new OnParsePhotoListener() {
					@Override
					public void onParsePhotoResult(String resultText, String resultFormat) {
						if(resultText == null) {
							Toast.makeText(that, "没有识别出二维码", Toast.LENGTH_SHORT).show();
						}else {
							onBarScanResult(resultText, resultFormat);
						}
					}
				});
	        }
		}
		// Runs for every result, including cancelled or unrelated ones, so the list is saved and
		// redrawn each time this screen gets a result back.
		ServerManager.getInstance(this).saveServers();
		serverListAdapter.notifyDataSetChanged();
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.N);

		isSwitchServer = getIntent().getBooleanExtra("SWITCH_SERVER", false);
		
		lvServerList = (ListView)findViewById(ResourceIds.resK1);
		lvServerList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View which, int pos, long id) {
				// Every tap finishes the activity. In switch mode, a non-default row returns its
				// ID as SWITCH_SERVER_TO and the default row returns RESULT_OK with no data.
				// Outside switch mode, a non-default row goes to deleteServer and the default row
				// changes nothing.
				ServerInfo si = (ServerInfo)serverListAdapter.getItem(pos);
				
				if(si.isDefault() == false) {
					if(isSwitchServer) {
						Intent intent = new Intent();
				        intent.putExtra("SWITCH_SERVER_TO", si.getServerID().toString());
				        setResult(Activity.RESULT_OK, intent);
					}else {
						ServerAdapter sa = serverListAdapter;
						sa.deleteServer(pos);
					}
				}else {
					if(isSwitchServer) {
						ServerListActivity2.this.setResult(Activity.RESULT_OK);
					}
				}
				
				finish();
			}
		});
		
		serverListAdapter = new ServerAdapter(this);
		
		lvServerList.setAdapter(serverListAdapter);
		initToolbar();
		
		checkPrivacy();
	}

	/**
	 * Reads ServerManager's list on every call instead of keeping a copy, so notifyDataSetChanged
	 * is enough to show additions, removals and default changes.
	 */
	private class ServerAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ServerManager manager;

		public ServerAdapter(Context context) {
			manager = ServerManager.getInstance(context);
            inflater = LayoutInflater.from(context);
        }

		/**
		 * Makes the server at pos the default through setDefaultServer; no entry is removed.
		 */
		public void deleteServer(int pos) {
			ServerInfo server = manager.getServers().get(pos);
			manager.setDefaultServer(server);
		}
		
		@Override
		public int getCount() {
			return manager.getServers().size();
		}

		@Override
		public Object getItem(int pos) {
			return manager.getServers().get(pos);
		}

		@Override
		public long getItemId(int pos) {
			// Positions serve as IDs, so IDs shift whenever an entry before them is removed.
			return pos;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			// Recycled rows keep the last row's state, so every property below is set again on
			// each call.
			if(view == null){
				view = inflater.inflate(LayoutIds.K, null);
			}
			
			final ServerInfo info = manager.getServers().get(pos);
			
			TextView tvName = (TextView) view.findViewById(ResourceIds.res_r2);
			tvName.setText("地点：" + info.getServerName());
			
			TextView tvAddress = (TextView) view.findViewById(ResourceIds.res_s2);
			tvAddress.setText("登录地址：" + info.getUrl());
			
			ImageView imgLocation = (ImageView) view.findViewById(ResourceIds.resP0);
			
			boolean withVPN = false;
			// A row counts as VPN when the type is present and is not "none" in any letter case.
			if(info.getVpnType(null) != null && !info.getVpnType(null).equalsIgnoreCase("none")) {
				withVPN = true;
			}
			
			// Four icons cover the combinations of default or not and VPN or not.
			if(info.isDefault()) { // 如果是默认的地址
				if(withVPN) {
					imgLocation.setImageResource(DrawableIds.P);
				}else {
					imgLocation.setImageResource(DrawableIds.N);
				}
			}else { // 非默认的地址
				if(withVPN) {
					imgLocation.setImageResource(DrawableIds.O);
				}else {
					imgLocation.setImageResource(DrawableIds.M);
				}
			}
			
			ImageView imgDelete = (ImageView) view.findViewById(ResourceIds.resL0);
			// The default server never gets a delete icon, and other rows get one only in edit
			// mode.
			if(isEditMode && info.isDefault() == false) {
				imgDelete.setVisibility(View.VISIBLE);
			}else {
				imgDelete.setVisibility(View.GONE);
			}
			
			// The listener captures this row's info and is set again on each bind, so a recycled
			// view deletes the right server. Removal happens only after the user confirms.
			imgDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new YesNo(that).show("提示", "删除当前登录地点吗？", new OnChoiceListener() {
						@Override
						public void onYes() {
							ServerManager.getInstance(that).removeServer(info);
							serverListAdapter.notifyDataSetChanged();
						}
						@Override
						public void onNo() {
							;
						}
					});
				}
			});
			
			return view;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 getMenuInflater().inflate(IdRes.idC, menu);
		 return true;
	}


	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		MenuItem miEdit = menu.findItem(ResourceIds.resS1);
		// The edit item shows only outside edit mode and with more than one server. With a single
		// server, that server is the default and cannot be deleted, so the item stays hidden.
		miEdit.setVisible(isEditMode == false && serverListAdapter.getCount() > 1);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == ResourceIds.resS1) {
			// Entering edit mode hides this item and the add button and redraws the rows with
			// delete icons. Nothing in this class sets isEditMode back to false.
			isEditMode = true;
			item.setVisible(false);
			GTToolBar toolbar = (GTToolBar) findViewById(ResourceIds.res_n2);
			toolbar.setButtonVisible("sys_new", false);
			serverListAdapter.notifyDataSetChanged();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onClickAgree(View v) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(that);
		// commit writes synchronously, so the flag is stored before the dialog closes.
		sp.edit().putBoolean("gtma-privacy-accepted", true).commit();
		dialogPrivacy.dismiss();
	}

	public void onClickDisagree(View v) {
        Intent intent = new Intent();
        // The extra is the string "true", not a boolean, so the caller has to read it with
        // getStringExtra. Storing false below makes the dialog appear again next time.
        intent.putExtra("DISAGREE_PRIVACY_TO_EXIT_APP","true");
        setResult(RESULT_CANCELED, intent);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(that);
		sp.edit().putBoolean("gtma-privacy-accepted", false).commit();
		dialogPrivacy.dismiss();
		finish();
	}
}
