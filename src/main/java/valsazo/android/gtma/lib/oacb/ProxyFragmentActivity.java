/*
 * Hosts an activity class loaded from an APK. onCreate hands the Intent to Proxy, which builds the
 * target and calls attach back on this activity. Nearly every lifecycle, menu, key and touch
 * callback is forwarded to the target before the super call. getAssets, getResources and getTheme
 * switch to the APK's objects only once isActionBarCreated is set, so super.onCreate and action
 * bar setup still see the host's own.
 */
package valsazo.android.gtma.lib.oacb;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;

import valsazo.android.gtma.lib.util.GTLog;

import io.reactivex.annotations.NonNull;

public class ProxyFragmentActivity extends FragmentActivity implements IProxy {
	private IMacActivity macActivity;
	private Proxy proxy;
	private boolean isActionBarCreated = false;

	public ProxyFragmentActivity(){
		// Proxy's constructor only stores the reference, so nothing touches the not yet attached
		// context.
		proxy = new Proxy(this);
	}
	
	@Override
	public void attach(IMacActivity macactivity, MacManager macManager) {
		macActivity = macactivity;
	}

	@Override
	public AssetManager getAssets(){
		// APK assets are returned only when all of these hold: a target exists, its
		// isLbsSupported() is false, Proxy has assets and the flag is set. Every other case gets
		// the host's assets.
		if(macActivity != null) {
			if(!macActivity.isLbsSupported()) {
				if(proxy.getAssets() != null) {
					if(isActionBarCreated) {
						return proxy.getAssets();
					}
				}
			}
		}
		return super.getAssets();
	}

	@Override
	public ClassLoader getClassLoader() {
		// Unlike resources, the class loader switches as soon as a target is attached, without
		// waiting for the flag.
		if(macActivity == null) return super.getClassLoader();
		return proxy.getClassLoader();
	}
	
	
	public IMacActivity getMacActivity() {
		return macActivity;
	}
	
	@Override
	public Resources getResources(){
		if(proxy.getResources() != null) {
			if(isActionBarCreated) {
				return proxy.getResources();
			}
		}
		return super.getResources();
	}
	
	@Override
	public Resources.Theme getTheme(){
		if(proxy.getTheme() != null) {
			if(isActionBarCreated) {
				return proxy.getTheme();
			}
		}
		return super.getTheme();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // For the void and menu callbacks below, the target runs first and super always follows,
        // so the host's own handling is never skipped.
        if (this.macActivity != null) macActivity.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
	
    @Override
    public void onBackPressed()
    {
        // The target cannot cancel the back press; super still runs after it.
        if (this.macActivity != null) macActivity.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
    	
    	boolean processlive = proxy.onCreate(getIntent());
    	
    	// A failed Proxy.onCreate passes null to super, so no saved state is restored into this
    	// activity.
    	super.onCreate(processlive ? savedInstanceState : null);
    	if(!processlive)
    		finish();//Process restart, don't create any objects with macpackage
    	else {
    		try {
    			// Created before the flag is set, so building the action bar reads the host's
    			// resources and theme; an exception here is only logged.
    			getActionBar();
    		}catch(Exception e) {
    			GTLog.write("gtma","ProxyFragmentActivity",e);
    		}
    		isActionBarCreated = true;
    		// From here on getResources and getTheme return the APK's versions, which the target's
    		// onCreate then uses.
    		proxy.launchTargetActivity(savedInstanceState);
			// Runs after the target's onCreate, so the home button stays disabled whatever the
			// target set.
			if (getActionBar() != null) getActionBar().setHomeButtonEnabled(false);
    	}
    }

 
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (this.macActivity != null) macActivity.onCreateOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu); 
    }

    @Override
    protected void onDestroy()
    {
        if (this.macActivity != null) macActivity.onDestroy();
        super.onDestroy(); 
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A true return from the target consumes the key and skips super; false falls through to
        // the host's handling.
        if ((this.macActivity != null) && (!macActivity.onKeyDown(keyCode, event)))
                return super.onKeyDown(keyCode, event);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if ((this.macActivity != null) && (!macActivity.onKeyUp(keyCode, event)))
          return super.onKeyUp(keyCode, event);
        return true; 
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu)
    {
        if (this.macActivity != null) macActivity.onMenuOpened(featureId, menu);
        // The target's result is ignored; only super's return value reaches the framework.
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    protected void onNewIntent(Intent newIntent)
    {
        if (this.macActivity != null) macActivity.onNewIntent(newIntent);
        super.onNewIntent(newIntent); 
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if (this.macActivity != null) macActivity.onOptionsItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        if (this.macActivity != null) macActivity.onPause();
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (this.macActivity != null) macActivity.onPrepareOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

	@SuppressLint("NewApi") @Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The target receives the same arrays that super sees.
		if (this.macActivity != null) macActivity.onRequestPermissionsResult(requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
    protected void onRestart(){
        if (this.macActivity != null) macActivity.onRestart();
        super.onRestart(); 
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if (this.macActivity != null) macActivity.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState); 
    }

    @Override
    protected void onResume()
    {
        if (this.macActivity != null) macActivity.onResume();
        super.onResume(); 
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // The target writes into outState before super saves the host's own state.
        if (this.macActivity != null) macActivity.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart()
    {
        if (this.macActivity != null) macActivity.onStart();
        super.onStart(); 
    }

    @Override
    protected void onStop()
    {
        if (this.macActivity != null) macActivity.onStop();
        super.onStop(); 
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touch events follow the same consume rule as key events.
        if ((this.macActivity != null) && (!macActivity.onTouchEvent(event)))
        return super.onTouchEvent(event);
        return true;
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs)
    {
    	if (this.macActivity != null) macActivity.onWindowAttributesChanged(attrs);
        super.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        if (this.macActivity != null) macActivity.onWindowFocusChanged(hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }
}
