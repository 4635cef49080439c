/*
 * Sends JSON POST requests to remote AjaxService endpoints from an Android screen and hands the
 * results back through ServiceCallback. invoke and invokeNonBlocking both go through dispatch. For
 * blocking calls, dispatch allows only one call at a time using the busy flag and the progress
 * dialog, writes the UmId into the params, then starts a ServiceCallTask. The task builds the URL,
 * makes the request off the UI thread and maps the HTTP status or exception to a ServiceResult.
 * onPostExecute passes it to notifyResult, which clears busy and then forwards successes, or shows
 * toasts, retry prompts or alerts for failures.
 */
package valsazo.android.gtma.lib.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import valsazo.android.gtma.lib.oacb.BaseActivity;
import valsazo.android.gtma.lib.oacb.IMacActivity;
import valsazo.android.gtma.lib.oacb.ProxyFragmentActivity;
import valsazo.android.gtma.lib.util.GTLog;
import valsazo.android.gtma.lib.util.GTjson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 服务调用客户端对象
 * 由于服务调用使用了异步调用的方式，因此界面中需要通过回调接口实现数据返回处理
 */
public class ServiceClient {
	
	/**
	 * Holds one call's arguments so the background request and the UI-thread result handling see
	 * the same values.
	 */
	private class ServiceCallTask extends AsyncTask<Void, Void, ServiceResult> {
		private ServiceCallback callback;
		private boolean nonBlocking;
		private ServiceParams params;
		private String method;
		private String service;
		private int retries;
		private int version;
		/**
		 * Set by buildUrl only when the service has a non-GT alias prefix; otherwise it stays null
		 * and is passed to the cookie calls as null.
		 */
		private String serverAlias;

		ServiceCallTask(String service, int version, String method, ServiceParams params, ServiceCallback callback, int retries, boolean nonBlocking) {
			this.service = service;
			this.version = version;
			this.method = method;
			this.params = params;
			this.callback = callback;
			this.nonBlocking = nonBlocking;
			this.retries = retries;
		}
		/**
		 * Service "X:Foo", version 2, method "Get" gives X's endpoint +
		 * "AjaxService/Foo/2.ashx/Get". With no colon, or more than one, the whole string is the
		 * name and the default endpoint is used.
		 */
		private String buildUrl() {
			String u = serviceEndpoint.getEndpoint();
			String name = service;
			if (service == null) service = "";
			String[] sv = service.split(":"); //分离服务地址别名和服务接口名称
			if (sv.length == 2) {
				// The GT alias maps to a fixed base address and leaves serverAlias null.
				if (sv[0].equals("GT"))
					u = "https://oa.vendor.example/";
				else {
					serverAlias = sv[0];
					u = serviceEndpoint.getEndpoint(serverAlias); 	//从服务地址别名获取真实服务器地址
				}
				name = sv[1];
			}
			u += "AjaxService/" + name + "/" + version + ".ashx/" +
					method; //在服务URL前加入必要的格式串
			return u;
		}
		@Override
		protected ServiceResult doInBackground(Void... puling) {
			//支持服务调用测试接口
			IServiceTestData serviceTest = serviceEndpoint.getServiceTest();
			// A non-null test result is returned as a success with no network traffic; null falls
			// through to the real call.
			if (serviceTest != null) {
				Log.d(TAG, "call ServiceTest " + service + " " + version + " " + method);
				Object t = serviceTest.getTestData(service, version, method, params);
				if (t != null) return new ServiceResult(t);
			}
			
			// Only the default endpoint is checked here, even when an alias selects another
			// server.
			if (serviceEndpoint.getEndpoint() == null) return new ServiceResult(false, SERVICE_NO_URL);
			//除了指定调用外，默认调用Server Endpoint
			String u = buildUrl();
			try {
				URL url = new URL(u);
				Log.e(TAG, "call service URL:" + u);
				//建立服务连接
	    		HttpURLConnection urlc = (HttpURLConnection)url.openConnection();
				try {
		            urlc.setDoOutput(true);
		            urlc.setDoInput(true);
		            urlc.setUseCaches(false);
		            urlc.setRequestMethod("POST");
		            urlc.setConnectTimeout(0);
	    			urlc.setConnectTimeout(100000);
		            // Non-blocking calls stop waiting for the response after 15 s, blocking ones
		            // after 150 s.
		            if (nonBlocking) {
		            	urlc.setReadTimeout(15000);
		            } else {
		            	//单次服务调用超时时间较长
		            	urlc.setReadTimeout(150000);
		            }
		            //处理参数串
		    		byte[] data = params.getBytes();
		    		// For this one version value the request body isn't logged and no stored
		    		// cookies are attached; every other version gets both.
		    		if (version != 100208057) {
			            Log.i(TAG, "call URL " + u + "\n Params:" + new String(data));
					//对于一般的服务调用给出连带的Cookie
			    		serviceEndpoint.setCookie(serverAlias, urlc); //将服务器端连带的Cookie带入请求中
		    		}
		            //设置请求Header
		            urlc.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		            urlc.setRequestProperty("Content-Length", String.valueOf(data.length));
		            
		            //写入参数
		            OutputStream out = urlc.getOutputStream();
					out.write(data);
					out.flush();

		            //实际发起服务调用
					urlc.connect();
					//根据返回状态代码分析后续动作
		            int resCode = urlc.getResponseCode();
		            InputStream is = null;
		            // Non-200 responses are read from the error stream; if that stream is null,
		            // the status message is used as the result instead.
		            if (resCode == HttpURLConnection.HTTP_OK) {
		            	is = urlc.getInputStream(); //正常情况
					} else {
				      //执行出现错误，则读取错误流
				      is = urlc.getErrorStream();
					}
		            
		            String result;
		            if (is != null) {
		            	//有返回内容，则从流中读取出来
			            byte[] buffer = new byte[1024];
			            ByteArrayOutputStream bout = new ByteArrayOutputStream();
					    int l;
					    // Copies the body in 1024-byte chunks until end of stream; toString then
					    // decodes it with the platform default charset.
					    while ((l = is.read(buffer)) != -1) {  
					    	bout.write(buffer, 0, l);
			            }
					    bout.close();
			            result = bout.toString();
		            } else {
		            	//没有返回内容则直接取返回消息
		            	result = urlc.getResponseMessage();
		            }
		            Log.e(TAG, "Service Result: " + result);

		            // Cookies are saved only after a 200, so failed responses never change the
		            // stored session.
		            if (resCode == HttpURLConnection.HTTP_OK) {
		            	//表示调用成功，需要已经保存返回的cookie
		        		serviceEndpoint.saveCookie(serverAlias, context, urlc);
		        		return new ServiceResult(true, result);
					}
		            
		            if (resCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
			        	//服务器发生内部错误则将返回值视为错误信息
		        		GTLog.write(TAG, "service internal error result:" + result);
		        		// A body that starts with { is parsed as WebServiceError and its message
		        		// is appended to the internal-error prefix; any other body is appended as
		        		// it is.
		        		if (result != null && result.startsWith("{")) {
		        			WebServiceError se = GTjson.get().fromJson(result, WebServiceError.class);
		        			return new ServiceResult(false, SERVICE_HTTP_INTERNAL_ERROR + se.getMessage());
		        		} else
		        			return new ServiceResult(false, SERVICE_HTTP_INTERNAL_ERROR + result);
		            }
		            
		            //服务器更新时的特殊错误值
		            if (resCode == HttpURLConnection.HTTP_UNAVAILABLE) {
		            	GTLog.write(TAG, "service unavailable result:" + result);
		            	return new ServiceResult(false, SERVICE_HTTP_UNAVAILABLE);
		            }

		            GTLog.write(TAG, "service BAD result:" + result);
		            // Any other status gives the prefix plus the code, e.g. 404 yields
		            // SERVICE_HTTP_NOT_OK followed by 404.
		            return new ServiceResult(false, SERVICE_HTTP_NOT_OK + urlc.getResponseCode()); 
				} catch(SecurityException se) {
					GTLog.write(TAG, "service result:" + se.getMessage());
					// The finally block below disconnects on every return path, including the
					// early returns above.
					return new ServiceResult(false, SERVICE_NO_PERMISSION); 
				} finally {
		            //关闭连接
		            urlc.disconnect();
		        }
			} catch (MalformedURLException mex) {
				String logMessage = mex.getMessage();
				GTLog.write(TAG, "service result:" + logMessage);
				return new ServiceResult(false, SERVICE_BAD_URL);
	    	} catch (IOException ex) {
	    		//通信错误
	    		ex.printStackTrace();
	    		GTLog.write(TAG, "network error for call:" + u + "\n" + ex.getMessage());
	    		// IO failures return exactly SERVICE_NO_NETWORK, the one message notifyResult
	    		// treats as retryable.
	    		return new ServiceResult(false, SERVICE_NO_NETWORK);
	    	}
		}
		
		@Override
		protected void onPostExecute(ServiceResult serviceResult) {
			// Runs on the UI thread, so notifyResult may show dialogs and toasts.
			notifyResult(service, version, method, params, callback, retries, nonBlocking, serviceResult);
		} 
		
	}
	
	
	private static final String TAG = "gtma.lib.ServiceClient";
	
	public static final String SERVICE_BAD_JSON = "返回结果的数据格式无法识别.";
	public static final String SERVICE_BAD_URL = "服务器主机地址配置格式错误.";
	/**
	 * This and the next constant are prefixes; detail text is appended after them.
	 */
	public static final String SERVICE_HTTP_INTERNAL_ERROR = "服务器内部错误：";
	public static final String SERVICE_HTTP_NOT_OK = "服务器响应状态错误： ";
	public static final String SERVICE_HTTP_UNAVAILABLE = "服务器正在更新系统，暂时不能访问.";
	public static final String SERVICE_NO_URL = "服务器主机地址没有配置.";
	/**
	 * notifyResult compares against this with equals to choose the retry path, so it is always
	 * returned unchanged.
	 */
	public static final String SERVICE_NO_NETWORK = "网络资源访问失败.";
	public static final String SERVICE_NO_PERMISSION = "应用程序没有网络访问权限，请重新安装.";
	
	private Context context; //与ServiceClient绑定的界面对象
	private AlertDialog alertDialog; //显示异常错误时专用对话框
	private int umId = Integer.MIN_VALUE; //表示尚未读取记录操作日志的UmId
	private ProgressDialog progressDialog;
	private ServiceEndpoint serviceEndpoint;
	
	private String xtid; //当前页面的XTID
	private boolean busy; //正在执行服务操作参数
	
	/**
	 * Binds the context, builds the non-cancelable progress dialog that setBusy toggles, and takes
	 * the endpoint from ServiceEndpoint.get().
	 */
	public ServiceClient(Context context) {
		if (this.context != context) {
			this.context = context;
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("正在读取数据...");
			progressDialog.setCancelable(false);
		}
		serviceEndpoint = ServiceEndpoint.get();
	}

    private void notifyResult(final String service, final int version, final String method, final ServiceParams params, final ServiceCallback callback,
    		final int retries, final boolean nonBlocking, final ServiceResult result) {
    	// dispatch sets busy for blocking calls, so it is cleared here before any callback or
    	// dialog, letting a retry dispatch again.
    	if (!nonBlocking) setBusy(false);
		// With no callback, neither the result nor any error is shown.
		if (callback != null) {
			//调用成功时则直接调用回调处理
			if (result.isSuccess())
				callback.onServiceResult(service, version, method, result);
			else {
				//调用出现异常时统一处理
	        	final String errorMessage = result.getErrorMessage();
	        	
	        	if(errorMessage.equals(SERVICE_NO_NETWORK)){
	        		//返回无网络访问的特殊处理
               		if (nonBlocking) {
               			Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
               		} else 
               		if (retries <= 0) {
               			alertDialog = new AlertDialog.Builder(context)
	        			.setMessage(errorMessage)
	        			.setTitle("提醒")
	        			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
	        			.setPositiveButton("重试", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// A retry from the dialog starts over with zero automatic retries.
								invoke(service, version, method, params, callback);
							}
						})
	        			.setCancelable(false).create();
               			alertDialog.show();
               		} else {
               			Toast.makeText(context, errorMessage + "正在重试...", Toast.LENGTH_SHORT).show();
						invoke(service, version, method, params, callback, retries - 1);
		        	}
	        	} else {
               		if (nonBlocking) {
               			Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
		        	} else {
			        	alertDialog = new AlertDialog.Builder(context)
	        			.setMessage(errorMessage)
	        			.setTitle("提醒")
	        			.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// If the message contains the session-expired text, the main
								// framework activity is started with NEW_TASK and CLEAR_TOP, then
								// the current process is killed.
								if(errorMessage.contains("未登录或登录信息已过期")){
									Intent intent = new Intent();
				        			intent.setClassName("valsazo.android.gtma", "valsazo.android.gtma.FrameworkActivity");
				        			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        			context.startActivity(intent);
				        			GTLog.write(TAG, "session invalid, to kill and restart APP");
				        			android.os.Process.killProcess(android.os.Process.myPid());
								}
							}
						})
	        			.setCancelable(false).create();
			        	alertDialog.show();
	        		}
	        	}
			}
		}
	}
	
	/**
	 * 从绑定的Activity或是ProxyFragmentActivity读取日志记录的UmId值
	 */
	private int resolveUmId() {
		// MIN_VALUE means not yet read; if neither host type yields a value it stays MIN_VALUE,
		// and the lookup runs again on the next call.
		if (umId == Integer.MIN_VALUE) {
		if (context instanceof ProxyFragmentActivity) {
			ProxyFragmentActivity pa = (ProxyFragmentActivity)context;
			IMacActivity actx = pa.getMacActivity();
			if (actx != null) {
				umId = actx.getUmId();
			}
		} else
		if (context instanceof BaseActivity) {
			BaseActivity a = (BaseActivity)context;
			umId = a.getUmId();
		}
		}
		return umId;
	}
	
	private void dispatch(final String service, final int version, final String method, final ServiceParams params, final ServiceCallback callback,
			final int retries, boolean nonBlocking) {
		if (!nonBlocking) {
			// Blocking calls run one at a time; while one is in flight, a new one only shows a
			// busy alert and is dropped.
			if (isBusy()) {
				alertDialog = new AlertDialog.Builder(context)
        			.setMessage("服务器正忙，请稍后重试...")
        			.setTitle("提醒")
        			.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
        			.setCancelable(false).create();
				alertDialog.show();
				return; //正忙时不允许继续向下进行
			} else
				setBusy(true);
		}
		//正式调用
		params.put("-RefUmId", resolveUmId());
		new ServiceCallTask(service, version, method, params, callback, retries, nonBlocking).execute();
	}
	
	/**
	 * Dismisses both dialogs but leaves the busy flag unchanged.
	 */
	public void clean(){
		if(progressDialog != null)
			progressDialog.dismiss();
		if(alertDialog != null)
			alertDialog.dismiss();
	}
	
	/**
	 * 获取当前界面的对象标志
	 */
	public String getXTID(){
		return xtid;
	}
	
	public void invoke(String service, int version, String method, ServiceCallback callback) {
		invoke(service, version, method, new ServiceParams(), callback);
	}

	/**
	 * 非阻塞调用服务名称，非阻塞服务不受约束，总是立即调用，并允许多次调用
	 * 不建议在回调中激活非阻塞服务
	 * 
	 * @param service
	 * @param version
	 * @param method
	 * @param callback
	 */
	public void invokeNonBlocking(String service, int version, String method, ServiceCallback callback) {
		invokeNonBlocking(service, version, method, new ServiceParams(), callback);
	}
	
	public boolean isBusy(){
		return busy;
	}
	
	public void setBusy(boolean busy){
		this.busy = busy; 
		// The progress dialog follows the flag: it is shown on true and cancelled on false.
		if (busy) progressDialog.show(); else progressDialog.cancel();
	}
	
	/**
	 * 设置新的XTID
	 * @param xtid
	 */
	public void setXTID(String xtid){
		this.xtid = xtid;
	}

	/**
	 * 使用指定参数执行服务调用
	 * @param params
	 */
	public void invoke(String service, int version, String method, ServiceParams params, ServiceCallback callback) {
		// Blocking call with no automatic retries.
		dispatch(service, version, method, params, callback, 0, false);
	}

	public void invokeNonBlocking(String service, int version, String method, ServiceParams params, ServiceCallback callback) {
		// Non-blocking: skips the busy check and progress dialog, and reports errors only as
		// toasts.
		dispatch(service, version, method, params, callback, 0, true);
	}

	/**
	 * 执行指定重试次数和参数构造的服务调用
	 * @param retries
	 * @param params
	 */
	public void invoke(String service, int version, String method, ServiceParams params, ServiceCallback callback, int retries) {
		// Blocking call that repeats network failures up to retries more times before asking the
		// user.
		dispatch(service, version, method, params, callback, retries, false);
	}

}
