/*
 * Hosts every BaseService in the MacManager's service map inside one Android service and forwards
 * each lifecycle callback to all of them in the map's iteration order. onCreate attaches each
 * hosted service to this host, runs its onCreate, and then arms an alarm that restarts this
 * service with a WAKE_UP command about five minutes later. In onStartCommand, a WAKE_UP command
 * re-arms that alarm and passes the intent to every hosted service. Any other command goes only to
 * the service whose map key is the decimal form of the umid extra.
 */
package valsazo.android.gtma.lib.oacb;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import valsazo.android.gtma.lib.base.BaseService;
import valsazo.android.gtma.lib.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProxyService extends Service {
	/**
	 * Set in onCreate and read by every later callback; Android always calls onCreate before the
	 * others, so they use it without a null check.
	 */
	MacManager macManager;
	
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("gtma.service", "Service onCreate BEGIN");
		macManager = MacManager.getInstance(getApplication());
		Iterator<Map.Entry<String, BaseService>> iter = macManager.getServices().entrySet().iterator();
		String key;
		BaseService service;
		while (iter.hasNext()){
			Map.Entry<String, BaseService> item = iter.next();
			key = item.getKey();
			Log.d("gtma.service", "Service onCreate begin:"+key);
			service = item.getValue();
			// Each hosted service gets this host attached before its own onCreate runs, so it can
			// use the host during creation.
			service.attach(this);
			service.onCreate();
			Log.d("gtma.service", "Service onCreate end:"+key);			
		}
		// Arming the alarm here starts the wake-up cycle; each WAKE_UP received in onStartCommand
		// arms the next one.
		scheduleWakeUp();
		Log.d("gtma.service", "Service onCreate END");
	}
	
	// 5分钟后通过闹钟再次唤醒本服务
	@SuppressLint("NewApi")
	private void scheduleWakeUp(){
		Intent i = new Intent(this, this.getClass());
		i.putExtra("gtma.service.command", "WAKE_UP");
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
		// AlarmManager replaces the pending alarm instead of adding another.
		PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		// 300000 ms is five minutes on the elapsed-realtime clock, which keeps counting while the
		// device sleeps; the WAKEUP type wakes the device when it fires.
		long triggerAtMillis = SystemClock.elapsedRealtime() + 300000L;	
		int type = AlarmManager.ELAPSED_REALTIME_WAKEUP;
		// From API 23 the alarm is exact and may fire while the device idles in Doze; older
		// releases use setWindow with a 120000 ms window, so delivery falls between five and seven
		// minutes from now.
		if (Build.VERSION.SDK_INT >= 23){
			am.setExactAndAllowWhileIdle(type, triggerAtMillis, pi);
			Log.e("gtma.service", "setExactAndAllowWhileIdle");
		}
		else{
			am.setWindow(type, triggerAtMillis, 120000L, pi);
			Log.e("gtma.service", "setWindow");
		}
	}
	
	@Override
	public void onLowMemory() {
		Iterator<Map.Entry<String, BaseService>> iter = macManager.getServices().entrySet().iterator();
		String key;
		BaseService service;
		while (iter.hasNext()){
			Map.Entry<String, BaseService> item = iter.next();
			key = item.getKey();
			Log.d("gtma.service", "Service onLowMemory begin:"+key);
			service = item.getValue();
			service.onLowMemory();
			Log.d("gtma.service", "Service onLowMemory end:"+key);			
		}
		super.onLowMemory();
	}
	
	@Override
	public void onTrimMemory(int level) {
		Log.d("gtma.service", "Service onTrimMemory LEVEL:"+level);
		Iterator<Map.Entry<String, BaseService>> iter = macManager.getServices().entrySet().iterator();
		String key;
		BaseService service;
		while (iter.hasNext()){
			Map.Entry<String, BaseService> item = iter.next();
			key = item.getKey();
			Log.d("gtma.service", "Service onTrimMemory begin:"+key);
			service = item.getValue();
			service.onTrimMemory(level);
			Log.d("gtma.service", "Service onTrimMemory end:"+key);			
		}
		super.onTrimMemory(level);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("gtma.service", "Service Host onStartCommand begin");
		Iterator<Map.Entry<String, BaseService>> iter;
		String key;
		BaseService service;
		HashMap<String, BaseService> services = macManager.getServices();
		// A sticky restart by the system delivers a null intent; then, and also when extras or the
		// command are missing, no hosted service is called.
		if (intent != null){
			if (intent.getExtras() != null){
				String command = intent.getExtras().getString("gtma.service.command");
				if (StringUtil.isEmpty(command)){
					Log.d("gtma.service", "Service command is empty!");
				}
				else{
					if (command.equals("WAKE_UP")){
						scheduleWakeUp();
						iter = services.entrySet().iterator();		
						while (iter.hasNext()){
							Map.Entry<String, BaseService> item = iter.next();
							key = item.getKey();
							Log.d("gtma.service", "Service wake up begin:"+key);
							service = item.getValue();
							service.attach(this);
							service.onStartCommand(intent, flags, startId);
							Log.d("gtma.service", "Service wake up end:"+key);			
						}
					}
					else{
						// getInt returns 0 when the extra is absent, so 0 means no target; umid 42
						// selects the entry keyed "42", and a key not in the map is ignored.
						int umid = intent.getExtras().getInt("gtma.service.umid");
						if (umid != 0){
							service = services.get(String.valueOf(umid));
							if (service != null){
								Log.d("gtma.service", "Service onStartCommand begin:"+command+"--"+umid);
								service.attach(this);
								service.onStartCommand(intent, flags, startId);
								Log.d("gtma.service", "Service onStartCommand end:"+command+"--"+umid);
							}
						}
					}
				}
			}
		}
		Log.d("gtma.service", "Service Host onStartCommand end");
		// START_STICKY asks the system to recreate the service after it is killed, which is when
		// the null-intent case above applies.
		return Service.START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		Iterator<Map.Entry<String, BaseService>> iter = macManager.getServices().entrySet().iterator();
		String key;
		BaseService service;
		while (iter.hasNext()){
			Map.Entry<String, BaseService> item = iter.next();
			key = item.getKey();
			Log.d("gtma.service", "Service onDestroy begin:"+key);
			service = item.getValue();
			service.onDestroy();
			Log.d("gtma.service", "Service onDestroy end:"+key);			
		}
		super.onDestroy();
	}
}
