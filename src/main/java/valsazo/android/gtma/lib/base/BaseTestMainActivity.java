/*
 * Test harness activity for trying out modules. It configures the shared ServiceEndpoint and
 * MacManager from abstract hooks that a subclass supplies: the mac, the user id, the password and
 * the server URL. It then logs in to the test server and lists the modules of the mac, so that
 * tapping one opens it. onCreate caches the mac and hands its lib resources to MacManager before
 * super.onCreate runs. It also sets the endpoint URL before testLogin fires. ModuleAdapter reads
 * mac.getModules() on every call, so the list follows that object's current module list.
 */
package valsazo.android.gtma.lib.base;

import android.Manifest;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import valsazo.android.gtma.components.a_control.DocFileInfoLab;
import valsazo.android.gtma.lib.oacb.BaseActivity;
import valsazo.android.gtma.lib.oacb.BaseMac;
import valsazo.android.gtma.lib.oacb.IUserOption;
import valsazo.android.gtma.lib.oacb.MacIntent;
import valsazo.android.gtma.lib.oacb.MacManager;
import valsazo.android.gtma.lib.oacb.Module;
import valsazo.android.gtma.lib.oacb.OnPermissionCallback;
import valsazo.android.gtma.lib.oacb.SysEnvInfo;
import valsazo.android.gtma.lib.service.BoolResult;
import valsazo.android.gtma.lib.service.IServiceTestData;
import valsazo.android.gtma.lib.service.ServiceCallback;
import valsazo.android.gtma.lib.service.ServiceEndpoint;
import valsazo.android.gtma.lib.service.ServiceParams;
import valsazo.android.gtma.lib.service.ServiceResult;

public abstract  class BaseTestMainActivity extends BaseActivity implements IUserOption {

	private ListView listView;
	private BaseMac mac;
	
	// 模拟登录
	private void testLogin(){
		ServiceParams params = new ServiceParams();
		String uid = getTestUserId();
		params.put("userId", uid);
		params.put("password",getTestPassword());
		params.put("clientType", "A");
		params.put("epId","test");
		getService().invoke("N_MISPRO", 100208057, "Login", params, new ServiceCallback(){
			@Override
			public void onServiceResult(String serviceName, int serviceId,
					String methodName, ServiceResult result) {
				// A failed transport result (isSuccess false) leaves the subtitle and the endpoint
				// unchanged; only a server reply reports success or an error message.
				if(result.isSuccess()==true){
					BoolResult r = result.getValue(BoolResult.class);
					if(r.getSuccess()==true){
						// 登录成功
						ServiceEndpoint.get().setUserId(getTestUserId());
						ServiceEndpoint.get().setXTVer(getXTVer());
						ServiceEndpoint.get().setUICSXT(isUICSXT());
						getActionBar().setSubtitle("已成功登录到测试服务器");
					}else{
						// 登录失败
						getActionBar().setSubtitle("登录失败：" + r.getErrorMessage());
					}
				}
			}
		});
	}
			
	/**
	 * Called once in onCreate and cached in mac. It must not return null, because getLibRes is
	 * called on the result immediately.
	 */
	public abstract BaseMac getMac();
	public abstract String getTestUserId();
	public abstract String getTestPassword();
	public abstract String getTestServerUrl();
	/**
	 * By default the display name shown in SysEnvInfo is the user id itself.
	 */
	public String getTestUserName() {
		return getTestUserId();
	}
	/**
	 * Returning null leaves the endpoint without service test data, since onCreate installs only a
	 * non-null value.
	 */
	public IServiceTestData getServiceTestData(){
		return null;
	}
	/**
	 * The default of 8 is pushed to ServiceEndpoint both in onCreate and after a successful login.
	 */
	public int getXTVer(){
		return 8;
	}
	public boolean isUICSXT(){
		return false;
	}
	@Override
	public String getUserOption(int moduleId, String parameterName) {
		Toast.makeText(this, 
				"模块:" + moduleId + "的参数:" + parameterName + "没有配置\n" + 
				"重载TestMainActivity.getUserOption()", Toast.LENGTH_SHORT).show();
		return null;
	}
	
	/**
	 * Zero tells onGranted to use the tapped module's own id as the UmId.
	 */
	@Override
	public int getUmId(){
		// for test
		return 0;
	}
	
	/**
	 * Null tells onGranted to use the tapped module's own name.
	 */
	@Override
	public String getModuleName(){
		// for test
		return null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ServiceEndpoint.get().setXTVer(getXTVer());
		ServiceEndpoint.get().setUICSXT(isUICSXT());

		// The mac is stored in the field before the adapter is created, because ModuleAdapter
		// reads it for every row.
		this.mac = getMac();
		macManager = MacManager.getInstance(this);
		macManager.setLibRes(mac.getLibRes());

		super.onCreate(savedInstanceState);
		getActionBar().setTitle("部件测试主界面");
		
		macManager.setUserOption(this);
		// Temporary document files are rooted under the app's private files directory.
		DocFileInfoLab.setRootGrp(getFilesDir() + "/GTMA/tmpdoc/");
		
		SysEnvInfo env = new SysEnvInfo();
		env.setDeviceId("test");
		env.setPassword(getTestPassword());
		env.setUserId(getTestUserId());
		env.setUserName(getTestUserName());
		macManager.setSysEnvInfo(env);
		
		IServiceTestData testData = getServiceTestData();
		if(testData != null) ServiceEndpoint.get().setServiceTest(testData);
		
		// The endpoint URL is set before testLogin, which invokes the login service right away.
		ServiceEndpoint.get().setEndpoint(getTestServerUrl());
		
		testLogin();
				
		listView = new ListView(this);
		listView.setAdapter(new ModuleAdapter());
		listView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				// 动态获取危险权限的代码
				String[] permissions = new String[]{
						Manifest.permission.READ_PHONE_STATE, 
						Manifest.permission.READ_EXTERNAL_STORAGE, 
						Manifest.permission.WRITE_EXTERNAL_STORAGE};
				// Permissions are requested on every tap. The module opens only in onGranted, and
				// a denial does nothing.
				requestPermissions(permissions, new OnPermissionCallback(){
					public void onGranted(){
						// The position is captured as final from the click so the asynchronous
						// grant callback can look up the same module.
						Module m = (Module)listView.getAdapter().getItem(position);
						MacIntent macInt = new MacIntent();
						macInt.setMdId(m.getId());
						// for test
						if (getUmId() == 0) macInt.setUmId(m.getId());
						else macInt.setUmId(getUmId());
						if (getModuleName() == null) macInt.setModuleName(m.getName());
						else macInt.setModuleName(getModuleName());
						
						startMacActivity(macInt);
					}
					public void onDenied(){}
				});
			}
		});
		this.setContentView(listView);
		
		// 获取屏幕像素宽度和高度,并设置ServiceEndpoint以便于在请求中使用
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The screen size in pixels is stored on the endpoint for later requests.
		ServiceEndpoint.get().setScreenPixels(dm.widthPixels, dm.heightPixels);
	}	
	
	/**
	 * Adapts mac.getModules() to the list, using the position as the item id.
	 */
	private class ModuleAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mac.getModules().size();
		}
		@Override
		public Object getItem(int position) {
			return mac.getModules().get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row layout is inflated only when no recycled view is offered. The layout and view
			// ids come from the activity's lib resources.
			if(convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				int id = BaseTestMainActivity.this.getLibRes().getLayoutListItemTestMainActivityResId();
				convertView = inflater.inflate(id, null);
			}
			Module m = (Module)this.getItem(position);
			
			ImageView iconImageView = (ImageView)convertView.findViewById(
					BaseTestMainActivity.this.getLibRes().getIconModuleTestMainActivityResId());
			// m.getIcon() is used as a drawable resource id.
			iconImageView.setImageDrawable(BaseTestMainActivity.this.getResources().getDrawable(m.getIcon()));
			TextView textView = (TextView)convertView.findViewById(
					BaseTestMainActivity.this.getLibRes().getTextModuleTestMainActivityResId());
			// Each label reads "id:name"; for example, module 12 named Mail shows "12:Mail".
			textView.setText(m.getId() + ":" + m.getName());
			
			return convertView;
		}
	}
}
