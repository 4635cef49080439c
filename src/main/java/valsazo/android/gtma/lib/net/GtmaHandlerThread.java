/*
 * Runs file-server jobs one at a time on its own background looper: file download, image download,
 * and document add, check-in and delete. Each result is reported through the handler the caller
 * supplies. A queue method stores the job's parameters in pendingParams under its token, then
 * posts a message carrying that token. MessageHandler dispatches by message kind to the matching
 * worker, which reads the parameters, makes the blocking HTTP call and posts a Runnable to
 * callbackHandler that removes the token and calls the listener. start() must be called before any
 * queue or clear method, because the worker handler is built from getLooper().
 */
package valsazo.android.gtma.lib.net;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import valsazo.android.gtma.lib.service.ServiceParams;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Token is the key for a job's parameters and is handed back to the listener. The download, add,
 * check-in and delete workers cast it to String and use it as the local file path, so those jobs
 * need String tokens.
 */
public class GtmaHandlerThread<Token> extends HandlerThread
{

	/**
	 * Fires once the download call returns, whether or not the file was written, because
	 * HttpGet.download reports no error; the listener has to check the file itself.
	 */
	public interface DownloadListener<Token>
	{
		void onDownloaded(Token token);
	}

	/**
	 * sendResult here and in the next two listeners is the server's response body, or an empty
	 * string when the request failed.
	 */
	public interface CheckInDocListener<Token>
	{
		void onCheckedInDoc(Token token, String sendResult);
	}

	public interface AddDocListener<Token>
	{
		void onAddedDoc(Token token, String sendResult);
	}

	public interface DeleteDocListener<Token>
	{
		void onDeletedDoc(Token token, String sendResult);
	}

	/**
	 * fileName is the local path the image was written to, taken from the job's parameters rather
	 * than from the token.
	 */
	public interface DownloadImageListener<Token>
	{
		void onDownloadedImage(Token token, String fileName);
	}

	class MessageHandler extends Handler
	{
		public MessageHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			// msg.obj is the token put in by the queue methods; the cast is unchecked because the
			// type parameter is erased.
			Token token = (Token) msg.obj;
			switch (msg.what)
			{
				case DOWNLOAD:
					download(token);
					break;
				case CHECKIN_DOC:
					checkInDoc(token);
					break;
				case ADD_DOC:
					addDoc(token);
					break;
				case DELETE_DOC:
					deleteDoc(token);
					break;
				case DOWNLOAD_IMAGE:
					downloadImage(token);
					break;
			}
		}
	}

	/**
	 * Listeners may be null; each callback checks before calling, so a job with no listener still
	 * runs and still clears its parameters.
	 */
	DownloadListener<Token> downloadListener;
	CheckInDocListener<Token> checkInDocListener;
	AddDocListener<Token> addDocListener;
	DeleteDocListener<Token> deleteDocListener;
	DownloadImageListener<Token> downloadImageListener;
	/**
	 * 当前线程的消息处理器
	 */
	Handler messageHandler = null;
	/**
	 * 将当前任务添到主线程消息队列
	 */
	Handler callbackHandler;
	/**
	 * Keyed by token alone, so queuing the same token again, of any kind, replaces the earlier
	 * parameters, and a worker reads whichever entry is current. The map is synchronized because
	 * the queue methods write it from their caller's thread, the workers read it on this thread
	 * and the callbacks remove from it on callbackHandler's thread.
	 */
	Map<Token, ServiceParams> pendingParams = Collections
			.synchronizedMap(new HashMap<Token, ServiceParams>());
	/**
	 * 下载文件
	 */
	static final int DOWNLOAD = 1;
	/**
	 * 文件签入
	 */
	static final int CHECKIN_DOC = 2;
	/**
	 * 新增文件
	 */
	static final int ADD_DOC = 3;
	/**
	 * 删除文件
	 */
	static final int DELETE_DOC = 4;
	/**
	 * 下载图片
	 */
	static final int DOWNLOAD_IMAGE = 5;

	/**
	 * The thread is named "GtmaHandler"; callbackHandler must be non-null, since every job that
	 * finishes posts to it.
	 */
	public GtmaHandlerThread(Handler callbackHandler)
	{
		super("GtmaHandler");
		this.callbackHandler = callbackHandler;
	}

	/**
	 * Creates the handler lazily on this thread's looper. HandlerThread.getLooper() returns null
	 * before start() and blocks until the looper is ready after it.
	 */
	private Handler messageHandler()
	{
		if (this.messageHandler == null)
		{
			messageHandler = new MessageHandler(this.getLooper());
		}
		return messageHandler;
	}

	// 重要：此方法是在后台线程中运行
	private void addDoc(final Token token)
	{
		// A token already removed by clearQueue or by an earlier callback has no parameters, so
		// the job is skipped without any callback.
		ServiceParams params = pendingParams.get(token);
		if(params == null)
			return;
		final String url = params.getString("URL");
		final int docGrpId = params.getInt("GRPID");
		final String tableName = params.getString("TableName");
		final String condition = params.getString("Condition");
		final String docGrpIdFieldName = params.getString("DocGrpIdFieldName");
		final String fjsFieldName = params.getString("FjsFieldName");
		// With no URL the job ends without a request or callback, and its parameters stay in
		// pendingParams.
		if(url == null)
			return;
		// Blocking upload on this thread; the token is the local file path.
		final String result = new HttpAddDoc().addDocForm((String) token,url,docGrpId,tableName,condition,docGrpIdFieldName,fjsFieldName);
		callbackHandler.post(new Runnable() {				
				@Override
				public void run() {
					// Removal runs on the callback thread just before the listener, so the
					// listener already sees the token gone.
					pendingParams.remove(token);
					if (addDocListener != null)
						addDocListener.onAddedDoc(token, result);					
				}
		});
	}

	// 重要：此方法是在后台线程中运行
	private void checkInDoc(final Token token)
	{
		ServiceParams params = pendingParams.get(token);
		if(params == null)
			return;
		final String url = params.getString("URL");
		if(url == null)
			return;
		final String result = new HttpCheckInDoc().checkInDocForm((String) token,url);
		callbackHandler.post(new Runnable() {				
				@Override
				public void run() {
					pendingParams.remove(token);
					if (checkInDocListener != null)
						checkInDocListener.onCheckedInDoc(token, result);					
				}
		});
	}

	// 重要：此方法是在后台线程中运行
	private void deleteDoc(final Token token)
	{
		ServiceParams params = pendingParams.get(token);
		if(params == null)
			return;
		final String url = params.getString("URL");
		final int docGrpId = params.getInt("GRPID");
		final int wjId = params.getInt("WJID");
		final String tableName = params.getString("TableName");
		final String condition = params.getString("Condition");
		final String docGrpIdFieldName = params.getString("DocGrpIdFieldName");
		final String fjsFieldName = params.getString("FjsFieldName");
		// A zero group id or file id ends the job the same way as a missing URL: no request, no
		// callback.
		if(url == null || docGrpId == 0 || wjId == 0)
			return;
		final String result = new HttpDeleteDoc().deleteDocForm((String) token,url,docGrpId,wjId,tableName,condition,docGrpIdFieldName,fjsFieldName);
		callbackHandler.post(new Runnable() {				
				@Override
				public void run() {
					pendingParams.remove(token);
					if (deleteDocListener != null)
						deleteDocListener.onDeletedDoc(token, result);					
				}
		});
	}
	// 重要：此方法是在后台线程中运行
	private void downloadImage(final Token token)
	{
		final ServiceParams params = pendingParams.get(token);
		if(params == null)
			return;
		final String url = params.getString("URL");
		if(url == null)
			return;
		final String fileName = params.getString("FileName");
		if(fileName == null)
			return;
		// Writes to the FileName path, so the token here need not be a String.
		new HttpGet().download(fileName, url);
		this.callbackHandler.post(new Runnable() {				
				@Override
				public void run() {
					ServiceParams pendingParam = pendingParams.get(token);
					// Identity check. If the token was queued again while this image downloaded,
					// the map now holds a new ServiceParams object, so this result is dropped and
					// only the newer job reports. Example: queue T for a.png, then T for b.png;
					// a.png's callback finds b's parameters and returns.
					if(pendingParam != params)
						return;					
					pendingParams.remove(token);
					if (downloadImageListener != null)
						downloadImageListener.onDownloadedImage(token, fileName);					
				}
		});		
	}
	// 重要：此方法是在后台线程中运行
	private void download(final Token token)
	{
		final ServiceParams params = pendingParams.get(token);
		if(params == null)
			return;
		final String url = params.getString("URL");
		if(url == null)
			return;
		// The token itself is the destination path.
		new HttpGet().download((String) token,url);
		this.callbackHandler.post(new Runnable() {				
				@Override
				public void run() {
					// Reports only if the token is still pending with the same URL. A re-queue
					// with a different URL leaves the entry for the newer job; one with the same
					// URL is reported and removed here.
					ServiceParams pendingParam = pendingParams.get(token);
					if(pendingParam == null)
						return;
					if(pendingParam.getString("URL") == null)
						return;
					if(!pendingParam.getString("URL").equals(url))
						return;
					pendingParams.remove(token);
					if (downloadListener != null)
						downloadListener.onDownloaded(token);					
				}
		});		
	}

	/**
	 * Removes pending messages of one kind and only the parameters of the tokens they carry, so
	 * queued tasks of other kinds still run.
	 */
	private void clearQueue(int what)
	{
		Handler handler = messageHandler();
		// Iterating a synchronized map's key set needs the map's own lock held by hand.
		synchronized (pendingParams)
		{
			Iterator<Token> it = pendingParams.keySet().iterator();
			while (it.hasNext())
			{
				// hasMessages(what, object) matches the message kind and the token by identity.
				// Example: A queued as DOWNLOAD and B as ADD_DOC; clearing DOWNLOAD drops A's
				// parameters and keeps B's. A job already taken off the queue has no pending
				// message, so it keeps its parameters and reports as usual.
				if (handler.hasMessages(what, it.next()))
					it.remove();
			}
		}
		// Messages are removed only after the scan, since the scan finds the tokens by their
		// still-pending messages.
		handler.removeMessages(what);
	}

	public void clearAddDocQueue()
	{
		clearQueue(GtmaHandlerThread.ADD_DOC);
	}

	public void clearCheckInDocQueue()
	{
		clearQueue(GtmaHandlerThread.CHECKIN_DOC);
	}

	public void clearDeleteDocQueue()
	{
		clearQueue(GtmaHandlerThread.DELETE_DOC);
	}

	public void clearDownloadImageQueue()
	{
		clearQueue(GtmaHandlerThread.DOWNLOAD_IMAGE);
	}

	public void clearDownloadQueue()
	{
		clearQueue(GtmaHandlerThread.DOWNLOAD);
	}

	/**
	 * The four table fields are stored only when condition is non-null, and HttpAddDoc sends them
	 * only when condition is also not the text "null".
	 */
	public void queueAddDocTask(Token token, String url,int docGrpId,
			String tableName,String condition,String docGrpIdFieldName,String fjsFieldName)
	{
		ServiceParams params = new ServiceParams();
		params.put("URL",url);
		params.put("GRPID",docGrpId);
		if(condition != null){
			params.put("TableName",tableName);
			params.put("Condition",condition);
			params.put("DocGrpIdFieldName",docGrpIdFieldName);
			params.put("FjsFieldName",fjsFieldName);
		}
		// Parameters are stored before the message is sent, so the worker finds them when the
		// message arrives.
		pendingParams.put(token, params);
		messageHandler().obtainMessage(GtmaHandlerThread.ADD_DOC, token)
				.sendToTarget();
	}

	public void queueCheckInDocTask(Token token,String url)
	{
		ServiceParams params = new ServiceParams();
		params.put("URL",url);		
		pendingParams.put(token, params);
		messageHandler().obtainMessage(GtmaHandlerThread.CHECKIN_DOC, token)
				.sendToTarget();
	}

	/**
	 * docGrpId and wjId must be non-zero, or the worker drops the job.
	 */
	public void queueDeleteDocTask(Token token, String url, int docGrpId,
			int wjId, String tableName,String condition,String docGrpIdFieldName,String fjsFieldName)
	{
		ServiceParams params = new ServiceParams();
		params.put("URL",url);
		params.put("GRPID",docGrpId);
		params.put("WJID",wjId);
		if(condition != null){
			params.put("TableName",tableName);
			params.put("Condition",condition);
			params.put("DocGrpIdFieldName",docGrpIdFieldName);
			params.put("FjsFieldName",fjsFieldName);
		}
		pendingParams.put(token, params);
		messageHandler().obtainMessage(GtmaHandlerThread.DELETE_DOC, token)
				.sendToTarget();
	}

	/**
	 * fileName is the local destination; the token serves only as the key and as the listener
	 * argument.
	 */
	public void queueDownloadImageTask(Token token, String fileName, String url)
	{
		ServiceParams params = new ServiceParams();
		params.put("URL",url);
		params.put("FileName",fileName);
		pendingParams.put(token, params);
		messageHandler().obtainMessage(GtmaHandlerThread.DOWNLOAD_IMAGE, token)
				.sendToTarget();
	}

	public void queueDownloadTask(Token token, String url)
	{
		ServiceParams params = new ServiceParams();
		params.put("URL",url);		
		pendingParams.put(token, params);
		messageHandler().obtainMessage(GtmaHandlerThread.DOWNLOAD, token)
				.sendToTarget();
	}

	/**
	 * The setters are plain field writes; a listener set after a job's callback has run misses
	 * that result.
	 */
	public void setAddDocListener(AddDocListener<Token> addDocListener)
	{
		this.addDocListener = addDocListener;
	}

	public void setCheckInDocListener(CheckInDocListener<Token> checkInDocListener)
	{
		this.checkInDocListener = checkInDocListener;
	}

	public void setDeleteDocListener(DeleteDocListener<Token> deleteDocListener)
	{
		this.deleteDocListener = deleteDocListener;
	}

	public void setDownloadImageListener(
			DownloadImageListener<Token> downloadImageListener)
	{
		this.downloadImageListener = downloadImageListener;
	}

	public void setDownloadListener(DownloadListener<Token> downloadListener)
	{
		this.downloadListener = downloadListener;
	}
}
