/*
 * Defines an Android service whose lifecycle callbacks only log their name under the tag "sd" and
 * otherwise defer to the framework defaults; it offers no binding and does no work of its own.
 */
package com.garneza.sslvpn.lib;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public final class BaseMonitor extends Service
{
    
    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
    	 Log.i("sd", "dump");
		super.dump(fd, writer, args);
	}

	@Override
 public IBinder onBind(Intent intent) 
 {
     Log.i("sd", "onBind");
	 // Returning null means clients cannot bind to this service.
	 return null;
 }
 
 @Override
 public void onConfigurationChanged(Configuration newConfig) {
 	Log.i("sd", "onConfigurationChanged");
	super.onConfigurationChanged(newConfig);
 }

 @Override
 public void onCreate() 
 {
     Log.i("sd", "onCreate");
 	super.onCreate();
 }

 @Override
 public void onDestroy() 
 {
     Log.i("sd", "onDestroy");
 	super.onDestroy();
 }

 @Override
 public int onStartCommand(Intent intent, int flags, int startId) 
 {
     Log.i("sd", "onStartCommand");
	 // Asks the system to restart the service and resend the last intent if its process is killed
	 // before stopSelf is called for this start; the superclass method is not called here.
	 return START_REDELIVER_INTENT;
 }

 @SuppressLint("NewApi")
 @Override
 public void onTrimMemory(int level) 
 {
     Log.i("sd", "onTrimMemory");
 	super.onTrimMemory(level);
 }

}
