package valsazo.android.gtma.lib.oacb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;

import valsazo.android.gtma.lib.service.ServiceClient;

/**
 * 宏模块窗口的标准接口声明，由于Activity自带类不能够抽象，因此我们所有的接口都先采用此接口，再由MacActivity进行接口继承
 * 
 *
 */
public interface IMacActivity {

	/**
	 * 获取用户Id
	 * @return
	 */
	int getUmId();

	/**
	 * 是否启用定位服务
	 * @return
	 */
	boolean isLbsSupported();

	/**
	 * 获取标题
	 * @return
	 */
	String getActionBarTitle();

	/**
	 * 绑定模块功能项相关属性
	 * @param macActivity
	 * @param macPackage
	 */
	void attach(Activity macActivity, MacPackage macPackage);
	
	/**
	 * 获取服务
	 * @return
	 */
	ServiceClient getService();
	
	/**
	 * 取得模块功能资源对象
	 * @return
	 */
	ILibRes getLibRes();
	
	/**
	 * 获取模块管理器
	 * @return
	 */
	MacManager getMacManager();

	


	/**
	 * Called when the activity is first created.
	 *
	 * @param savedInstanceState
	 */
	void onCreate(Bundle savedInstanceState);
	
	
	/**
	 * Activity declares this callback protected, as it does onRestoreInstanceState, onNewIntent,
	 * onStart, onRestart, onStop, onPause, onActivityResult and onDestroy. Interface methods are
	 * public, so an Activity subclass implementing this interface must override each of them as
	 * public.
	 */
	void onSaveInstanceState(Bundle outState);
	
	void onRestoreInstanceState(Bundle savedInstanceState);
	
	void onNewIntent(Intent intent);


	void onStart();


	void onRestart();


	void onStop();
	
	/**
	 * 功能组件有必要时可继承
	 */
	void onResume();
	boolean onPrepareOptionsMenu(Menu menu);

	void onPause();

	boolean onCreateOptionsMenu(Menu menu);
	
	boolean onOptionsItemSelected(MenuItem item);
	void onActivityResult(int requestCode, int resultCode, Intent data);
	boolean onKeyDown(int keyCode, KeyEvent event);
	boolean onKeyUp(int keyCode, KeyEvent event);
	

	
	/** Called when execution is suspended at the end of the life cycle of the activity */
	void onDestroy();
	
	boolean onMenuOpened(int featureId, Menu menu);
	/**
	 * This matches Activity's public method exactly, so an Activity subclass already satisfies it
	 * without overriding.
	 */
	void setRequestedOrientation(int requestedOrientation);
	boolean onTouchEvent(MotionEvent event);
	
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	
	void onBackPressed();

	/**
	 * Called when the window attributes have changed.
	 */
	void onWindowAttributesChanged(WindowManager.LayoutParams params);

	/**
	 * Called when the window of the activity gains or loses focus.
	 *
	 * @param hasFocus Whether the window of this activity has focus.
	 */
	void onWindowFocusChanged(boolean hasFocus);

}
