/*
 * Installs itself as the process-wide uncaught-exception handler, logs each crash through GTLog,
 * shows a toast from a helper thread, waits, then passes the crash to the handler that was
 * installed before it or kills the process. sendLog is a separate path: it zlib-compresses and
 * Base64-encodes the GTLog contents and uploads them with device and version details. The log is
 * cleared only when the service reports success. init must run first, because it stores the
 * Context that sendLog, getMacVersionText and the toasts use.
 */
package valsazo.android.gtma;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import app.identity.AppEntrySupport;
import valsazo.android.gtma.lib.oacb.MacManager;
import valsazo.android.gtma.lib.oacb.MacVersionInfo;
import valsazo.android.gtma.lib.service.BoolResult;
import valsazo.android.gtma.lib.service.ServiceCallback;
import valsazo.android.gtma.lib.service.ServiceClient;
import valsazo.android.gtma.lib.service.ServiceEndpoint;
import valsazo.android.gtma.lib.service.ServiceParams;
import valsazo.android.gtma.lib.service.ServiceResult;
import valsazo.android.gtma.lib.util.GTLog;
import valsazo.android.gtma.lib.util.ZLibUtil;

import java.util.ArrayList;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误日志
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "a";
	
	//系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler defaultHandler;
    
	private Context context;
	
    //CrashHandler实例
    private static CrashHandler instance = new CrashHandler();
    /** 保证只有一个CrashHandler实例 */
    private CrashHandler(){}
    public static CrashHandler getInstance(){
    	return instance;
    }
    
    /**
     * Builds one line per entry from the name, " Build.", the version code and the timestamp in
     * parentheses. For name X, code 12 and timestamp T the line is "X Build.12(T)"; an empty list
     * gives an empty string.
     */
    private String getMacVersionText(){
    	ArrayList<MacVersionInfo> mvs = MacManager.getInstance(context).getMacVersions();
    	StringBuffer sb = new StringBuffer();
    	for(MacVersionInfo mv : mvs) {
    		sb.append(mv.getName());
    		sb.append(" Build.");
    		sb.append(mv.getVersionCode());
    		sb.append("(");
    		sb.append(mv.getTimeStamp());
    		sb.append(")\n");
    	}
    	return sb.toString();
    }

	/**
     * 初始化
     */
    public void init(Context context) {
    	this.context = context;
        // The previous handler is saved before this one replaces it, so uncaughtException can
        // still delegate to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();//获取系统默认的UncaughtException处理器
        Thread.setDefaultUncaughtExceptionHandler(this);//设置该CrashHandler为程序的默认处理器
        
    }
    
	public void sendLog(ServiceClient client) {
    	GTLog.getSystemLog(TAG);
    	byte[] data2 = GTLog.read().getBytes();
    	byte[] data = ZLibUtil.compress(data2);  
    	
    	// Base64.DEFAULT wraps its output into lines, so the LOG parameter contains line breaks.
    	String base64LogText = new String(Base64.encode(data, Base64.DEFAULT));

		ServiceParams params = new ServiceParams();
		params.put("XTID", ServiceEndpoint.get().getXTID());
		// Product ID depends on the server version: XTVer 8 gives "GTIPS8-AND", and any other
		// value gives "GTIPSA-AND".
		params.put("PRDID", "GTIPS"+(ServiceEndpoint.get().getXTVer()==8?"8":"A")+"-AND");
		params.put("USERNAME", MacManager.getInstance(context).getSysEnvInfo().getUserName());

		params.put("MANUFACTURER", Build.MANUFACTURER);
		params.put("MODEL", Build.MODEL);
		
		params.put("FINGERPRINT", Build.FINGERPRINT);
		params.put("OSVERSION", Build.VERSION.RELEASE);
		params.put("MACVERSION", this.getMacVersionText());
		
		params.put("LOG", base64LogText);
		
		client.invoke("GT:N_MISPRO", 100208057, "AppLog", params, new ServiceCallback(){
			@Override
			public void onServiceResult(String actionName, int resultCode,
					String resultMsg, ServiceResult result) {
				// Success is checked twice, first for the call itself and then for the service's
				// BoolResult. Only when both succeed is the log cleared, so a failed upload keeps
				// it for another try.
				if(result.isSuccess()) {
					BoolResult br = result.getValue(BoolResult.class);
					if(br.getSuccess()) {
						GTLog.clear();
						GTLog.write(TAG, "Log sent successed and cleared");
						Toast.makeText(context, "错误日志已成功发送", Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(context, "错误日志发送失败:\n"+br.getErrorMessage(), Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(context, "错误日志发送失败:\n"+result.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
			}				
		});
    }
    
    @Override
	public void uncaughtException(final Thread thread, final Throwable throwable) {
        //收集异常信息并记录日志
        final String message = GTLog.write(TAG, "APP异常", throwable);
        boolean isDebug = AppEntrySupport.isDebugSigned(context);
        
        /* 显示异常信息 */
        new Thread() {
            @Override
            public void run() {
                // A toast needs a Looper on the thread that shows it, so this new thread prepares
                // one. loop() keeps the thread alive, letting the toast display while the crashing
                // thread sleeps.
                Looper.prepare();
                if (isDebug) {
                	Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }else {
	            	if(throwable instanceof SecurityException) {
	                	Toast.makeText(context, "应用权限不足，即将退出，请到系统设置界面进行应用授权", Toast.LENGTH_LONG).show();
	            	}else {
	            		Toast.makeText(context, "很抱歉，APP运行出现异常，即将退出", Toast.LENGTH_LONG).show();
	            	}
                }
                Looper.loop();
            }
        }.start();
        
        // The delay gives the toast time to appear before the process ends: 3000 ms normally, or
        // 15000 ms for a debug-signed build so the full message can be read.
        long stopDelay = 3000;
        if (isDebug) {
        	stopDelay = 15000;
        }

        try {
            //等待，不要太快结束程序
			Thread.sleep(stopDelay);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

        // Delegating lets the earlier handler finish the crash; when there is none, the process is
        // killed here.
        if (defaultHandler != null) {
            //如果有系统默认的处理器，则由系统进行处理
            defaultHandler.uncaughtException(thread, throwable);
        } else {
            //否则，自己关闭程序
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }
}
