/*
 * Shows the attachment list held in DocFileInfoLab and lets the user add attachments by photo,
 * audio, video, file pick or document scan, and view, edit, check in or delete them through
 * background GtmaHandlerThread workers. Captured or picked files are first placed under the lab's
 * root folder and then go through uploadDocFile, whose callback appends the new entries and
 * refreshes the adapter. Viewing first makes sure there is a local copy whose length matches the
 * recorded size, downloading it if needed, and then dispatches by document type to an internal
 * viewer, the image editor or an external app. The opening* fields carry an open document across
 * the trip to another activity, so onResume and onActivityResult can decide whether to upload an
 * edited version, and clearOpeningFile must reset them afterwards. One ProgressDialog field is
 * reused by every network operation.
 */
package valsazo.android.gtma.components.a_control;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import valsazo.android.gtma.lib.doc.DocFileInfo;
import valsazo.android.gtma.lib.doc.DocUtil;
import valsazo.android.gtma.lib.doc.UploadFileResult;
import valsazo.android.gtma.lib.net.GtmaHandlerThread;
import valsazo.android.gtma.lib.oacb.BaseActivity;
import valsazo.android.gtma.lib.oacb.ILibRes;
import valsazo.android.gtma.lib.oacb.MacIntent;
import valsazo.android.gtma.lib.oacb.OnPermissionCallback;
import valsazo.android.gtma.lib.oacb.SysEnvInfo;
import valsazo.android.gtma.lib.service.ServiceEndpoint;
import valsazo.android.gtma.lib.util.DateTimeUtil;
import valsazo.android.gtma.lib.util.GTLog;
import valsazo.android.gtma.lib.util.GTjson;
import valsazo.android.gtma.lib.util.StringUtil;
import valsazo.android.gtma.lib.util.YesNo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DocActivity extends BaseActivity {
	protected ListView listView;
	/**
	 * The adapter reads straight from docFileInfoLab's list on every call, so any change to that
	 * list must be followed by notifyDataSetChanged.
	 */
	private BaseAdapter listAdapter;
	/**
	 * Request codes for startActivityForResult. onActivityResult handles REQUEST_TAKE_SCAN
	 * whatever the result code and handles the other codes only on RESULT_OK, except
	 * REQUEST_IMAGE_EDIT, which also handles RESULT_CANCELED.
	 */
	public static final int REQUEST_TAKE_PHOTO  = 1;
	public static final int REQUEST_TAKE_AUDIO  = 2;
	public static final int REQUEST_TAKE_VIDEO  = 3;
	public static final int REQUEST_TAKE_SCAN   = 4;
	public static final int REQUEST_DOC_PICK    = 5;
	public static final int REQUEST_IMAGE_EDIT  = 6;

	GTToolBar toolbar;
	/**
	 * Loads list thumbnails that have no local copy; it is started in onCreate and stopped in
	 * onDestroy.
	 */
	GtmaHandlerThread<ImageView> imageDownloader;
	/**
	 * Spinner dialog shared by upload, delete, download and check-in; each operation creates a new
	 * one and its callback dismisses it.
	 */
	ProgressDialog pBar;
	/**
	 * Time in milliseconds at which the scanner was launched; only PDFs modified after it count as
	 * new scans, and it is reset to 0 once the result is handled.
	 */
	long takeScanTime = 0;
	/**
	 * Set in onCreate and consumed once by onResume, which then opens the single document
	 * directly.
	 */
	boolean viewOnlyDocAtOnce = false;
	int uploadingCount = 0;  // 当uploadingCount=0时，关闭上传进度窗
	/**
	 * True while only the first file of a batch is uploading to obtain a group id for a new group;
	 * the upload callback then queues the rest.
	 */
	boolean isNewAndMultiFiles = false;
	
	DocFileInfoLab docFileInfoLab = DocFileInfoLab.get();
	int toLoad = 0;
	/**
	 * Name, relative to the lab's root folder, of the file a capture activity is writing; it is
	 * saved across recreation and cleared after upload.
	 */
	String newFileName;
	/**
	 * File id of the document handed to a viewer or editor, or -1 when there is none; onResume and
	 * onActivityResult use it to find the entry again.
	 */
	int openingFileId = -1;
	/**
	 * Last-modified time of the backup copy right after it was made; a different time on return
	 * means the document was saved.
	 */
	long openingFileTime = 0;
	boolean openingFileEditing = false;
	boolean openingFileImageEditing = false;
	/**
	 * Millisecond stamp embedded in the backup file name as "_" + stamp + name in the root folder;
	 * 0 when no backup was made.
	 */
	long bakOpeningFileTime = 0;
	
	WpsSaveReceiver wpsReceiver;
	/**
	 * Broadcast action the receiver listens for while the activity exists; the receiver only acts
	 * when targetPath is set.
	 */
	final String WPS_SAVE_ACTION = "cn.wps.moffice.file.save";

	/**
	 * Copies the file named by the broadcast's SavePath extra onto targetPath. doViewFile points
	 * targetPath at the backup copy when a document is opened for editing, and clearOpeningFile
	 * resets it to null.
	 */
	class WpsSaveReceiver extends BroadcastReceiver {
		String targetPath = null;
		@Override
		public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
			switch(action){
			case WPS_SAVE_ACTION:
				if (targetPath != null) {
			        String path = intent.getStringExtra("SavePath"); //保存路径
			        copyFile(path, targetPath);
				}
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		getIntent();
		
		setContentView(getLibRes().getLayoutDocActivityResId());

		// new Handler() binds to the looper of the calling thread, here the main thread that runs
		// onCreate, and is handed to the worker.
		imageDownloader = new GtmaHandlerThread<ImageView>(new Handler());
		imageDownloader.setDownloadImageListener(new GtmaHandlerThread.DownloadImageListener<ImageView>() {
			@Override
			public void onDownloadedImage(ImageView target, String imgFileName) {
				// A recycled row may now show a non-image item with its thumbnail view hidden, so
				// a late download is shown only if the view is still visible.
				if (target.getVisibility() == View.VISIBLE) {
					docFileInfoLab.viewImage(target, imgFileName);
				}
			}
		});
		imageDownloader.start();

        initToolbar();

      	listView = (ListView) findViewById(getLibRes().getListViewDocActivityResId());

      	listAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				// A null list is treated as empty.
				if (docFileInfoLab.getDocFileInfos() == null) {
					return 0;
				}
				return docFileInfoLab.getDocFileInfos().size();
			}

			@Override
			public Object getItem(int position) {
				return docFileInfoLab.getDocFileInfos().get(position);
			}

			@Override
			public long getItemId(int position) {
				// Ids are not used; every item reports 0.
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled, so bindItemView must set every child's state and listener
				// each time instead of relying on the inflated defaults.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(getLibRes().getLayoutListItemDocActivityResId(), null);
				}
				bindItemView(convertView, (DocFileInfo) getItem(position));
				return convertView;
			}
      	};
      	listView.setAdapter(listAdapter);
      	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				DocFileInfo docFileInfo = (DocFileInfo)listAdapter.getItem(pos);
				// A plain tap opens the document read-only.
				viewDocFile(docFileInfo, false);
			}      		
      	});
		
		that.getActionBar().setTitle("附件列表");
		
		// Auto-open happens only on a fresh start, not after recreation, and only when the one
		// document is not editable and not an image; the open itself waits for onResume.
		if (savedInstanceState == null && docFileInfoLab.isOnlyOneDocFile() && !docFileInfoLab.isEditable() &&
				docFileInfoLab.getDocFileInfos().get(0).getDocType() != DocFileInfo.DocType.IMAGE) {  // 图片类型不直接打开
			viewOnlyDocAtOnce = true;
		}
		
		// The receiver is registered for the activity's whole life and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(WPS_SAVE_ACTION);
		wpsReceiver = new WpsSaveReceiver();
	    registerReceiver(wpsReceiver, filter);
	}	
	
	private void initToolbar() {
        toolbar = (GTToolBar)findViewById(getLibRes().getToolBarDocActivityResId());

      	// Capture buttons are created only when adding is allowed, and each is then shown or
      	// hidden per capture kind below; without add permission the whole toolbar is hidden.
      	if (docFileInfoLab.isAddable()) {
        	GTToolButton button;

        	button = new GTToolButton(that);
          	button.setText("拍照");
          	button.setIcon(getLibRes().getIconCameraDocActivityResId());
          	button.setGtID("camera");
          	button.setCategory(0);
          	button.setDisplayMode(0);
          	button.setOnClickListener(new View.OnClickListener() {
          		public void onClick(View v) {
          	      	DocActivity.this.requestPermissions(new String[]{Manifest.permission.CAMERA},
          	      			new OnPermissionCallback(){
								@Override
								public void onDenied() {
									Toast.makeText(that, "APP需要您的相机权限，以便拍照作为附件", Toast.LENGTH_LONG).show();
								}
	
								@Override
								public void onGranted() {
          			          	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
          			          	// newFileName is set before launch because the camera returns no
          			          	// path; onActivityResult compresses and uploads this same file.
          			          	newFileName = getDocNewFilename(".jpg");  
          			          	// Android 7.0 及以上需通过 FileProvider 提供文件 Uri
          			          	intent.putExtra(MediaStore.EXTRA_OUTPUT, 
        			          		Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? 
        			          		  FileProvider.getUriForFile(that, getPackageName() + ".fileProvider", new File(docFileInfoLab.getRootGrp() + newFileName)) : 
        			          		  Uri.fromFile(new File(docFileInfoLab.getRootGrp() + newFileName)));
          			          	startActivityForResult(intent, REQUEST_TAKE_PHOTO);
								}	
	          	      	});
          		}
          	});
          	toolbar.addButton(button);

          	button = new GTToolButton(that);
          	button.setText("录音");
          	button.setIcon(getLibRes().getIconAudioRecordDocActivityResId());
          	button.setGtID("audio_record");
          	button.setCategory(0);
          	button.setDisplayMode(0);
          	button.setOnClickListener(new View.OnClickListener() {  
          		public void onClick(View v) {
          	      	DocActivity.this.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
          	      			new OnPermissionCallback(){
								@Override
								public void onDenied() {
									Toast.makeText(that, "APP需要您的录音权限，以便录音作为附件", Toast.LENGTH_LONG).show();
								}
	
								@Override
								public void onGranted() {
	          			      	Intent intent = new Intent();
	          			      	newFileName = getDocNewFilename(".aac"); 
	          			      	// The recorder activity gets the full path, while newFileName
	          			      	// keeps the root-relative name that uploadDocFile expects.
	          			      	intent.putExtra("gtma.doc.audio.filename", docFileInfoLab.getRootGrp() + newFileName);
          			        	intent.setClass(that, DocTakeAudioActivity.class);
         			        	that.startActivityForResult(intent, REQUEST_TAKE_AUDIO);
								}	
	          	      	});
          		}  
          	});
          	toolbar.addButton(button);

          	// REQUEST_TAKE_VIDEO
          	button = new GTToolButton(that);
          	button.setText("摄像");
          	button.setIcon(getLibRes().getIconVideoRecordDocActivityResId());
          	button.setGtID("video_record");
          	button.setCategory(0);
          	button.setDisplayMode(0);
          	button.setOnClickListener(new View.OnClickListener() {  
          		public void onClick(View v) {
          	      	DocActivity.this.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
          	      			new OnPermissionCallback(){
								@Override
								public void onDenied() {
									Toast.makeText(that, "APP需要您的相机和录音权限，以便录制视频作为附件", Toast.LENGTH_LONG).show();
								}
	
								@Override
								public void onGranted() {      	
	          			      	Intent intent = new Intent();
	          			      	newFileName = getDocNewFilename(".mp4"); 
	          			      	intent.putExtra("gtma.doc.video.filename", docFileInfoLab.getRootGrp() + newFileName);
	        			        intent.setClass(that, DocTakeVideoActivity.class);
	        			        that.startActivityForResult(intent, REQUEST_TAKE_VIDEO);
								}	
	          	      	});
          		}  
          	});
          	toolbar.addButton(button);

          	// REQUEST_DOC_PICK
          	button = new GTToolButton(that);
          	button.setText("文件");
          	button.setIcon(getLibRes().getIconFileDocActivityResId());
          	button.setGtID("document");
          	button.setCategory(0);
          	button.setDisplayMode(0);
          	button.setOnClickListener(new View.OnClickListener() {  
          		public void onClick(View v) {
          	      	DocActivity.this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
          	      			new OnPermissionCallback(){
								@Override
								public void onDenied() {
									Toast.makeText(that, "APP需要您的存储权限，以便选择手机上的文档作为附件", Toast.LENGTH_LONG).show();
								}
	
								@Override
								public void onGranted() {
	       			        	Intent intent = new Intent();
	       			        	intent.setClass(that, DocPickActivity.class);
	       			        	// The picker is limited to the document types the editable
	       			        	// settings allow, and it returns parallel path and name lists that
	       			        	// onActivityResult reads.
	       			        	intent.putExtra("PickDocTypes", docFileInfoLab.getDocEditable().getDocPickDocTypes());
	         			        that.startActivityForResult(intent, REQUEST_DOC_PICK);
								}	
	          	      	});
          		}  
          	});
          	toolbar.addButton(button);

          	// REQUEST_TAKE_SCAN
          	button = new GTToolButton(that);
          	button.setText("拍文档");
          	button.setIcon(getLibRes().getIconScanDocActivityResId());
          	button.setGtID("scan");
          	button.setCategory(0);
          	button.setDisplayMode(0);
          	button.setOnClickListener(new View.OnClickListener() {  
          		public void onClick(View v) {
          			// If the scanner app is not available, the button starts its install flow
          			// instead of scanning.
          			boolean ok = DocUtil.camScannerOK(that, docFileInfoLab.getRootGrp());
          			if (ok) {
						requestPermissions(new String[]{Manifest.permission.CAMERA},
								new OnPermissionCallback(){
									@Override
									public void onDenied() {
										Toast.makeText(that, "APP需要您的相机权限，以便拍摄文档作为附件", Toast.LENGTH_LONG).show();
									}

									@Override
									public void onGranted() {
										Intent intent = new Intent();
										intent.setAction("com.intsig.camscanner.NEW_DOC");
										// The launch time is recorded just before the scanner
										// starts, so onActivityResult can ignore PDFs that already
										// existed.
										takeScanTime = System.currentTimeMillis();
										that.startActivityForResult(intent, REQUEST_TAKE_SCAN);
									}
								});
          			} else {
          				DocUtil.installCamScanner(that, docFileInfoLab.getRootGrp());
          			}
          		}  
          	});
          	toolbar.addButton(button);
 
          	// Each button's visibility follows its own add flag, so the toolbar can show any
          	// subset of the five.
          	toolbar.setButtonVisible("camera", docFileInfoLab.isAddable_photo());
          	toolbar.setButtonVisible("audio_record", docFileInfoLab.isAddable_audio());
          	toolbar.setButtonVisible("video_record", docFileInfoLab.isAddable_video());
          	toolbar.setButtonVisible("document", docFileInfoLab.isAddable_pick());
          	toolbar.setButtonVisible("scan", docFileInfoLab.isAddable_scan());
          	toolbar.setVisibility(View.VISIBLE);
      	} else {
          	toolbar.setVisibility(View.GONE);
      	}
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// newFileName and takeScanTime are saved because the activity can be recreated while the
		// camera or scanner is in front, and onActivityResult needs both afterwards.
		bundle.putString("gtma.doc.newfilename", newFileName);
		bundle.putLong("gtma.doc.takescantime", takeScanTime);
	}

	@Override
	public void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		if (bundle != null) {
			newFileName = bundle.getString("gtma.doc.newfilename");
			takeScanTime = bundle.getLong("gtma.doc.takescantime");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// openingFileId != -1 means the user is back from a viewer or editor. Image editing is
		// skipped here because its outcome arrives through onActivityResult with
		// REQUEST_IMAGE_EDIT, which Android delivers before onResume.
		if (openingFileId != -1 && !openingFileImageEditing) {
			DocFileInfo docFileInfo = docFileInfoLab.getDocFileInfoByFileId(openingFileId); 
			if (docFileInfo.isEditableDocType() || bakOpeningFileTime != 0) {
				// Rebuilds the backup name from bakOpeningFileTime, the same way doViewFile made
				// it.
				File bakFile = new File(docFileInfoLab.getRootGrp() + "_" + bakOpeningFileTime + docFileInfo.getFileName());
				if (bakFile.isFile()) {
					// A backup whose modified time differs from the one recorded at open means the
					// editor saved, through the save broadcast copying onto it; the user then
					// decides whether to upload.
					if (openingFileEditing && bakFile.lastModified() != openingFileTime) {
						new YesNo(that).show("提示", "文档内容已修改，上传新版本吗?", 
								new YesNo.OnChoiceListener(){
									@Override
									public void onYes() {
										(new File(docFileInfoLab.getRootGrp() + docFileInfo.getFileName())).delete();
										// The edited backup replaces the cached original under its
										// real name, and checkInDocFile uploads that file.
										bakFile.renameTo(new File(docFileInfoLab.getRootGrp() + docFileInfo.getFileName()));
										checkInDocFile(docFileInfo);
									}

									@Override
									public void onNo() {
										bakFile.delete();  // 放弃修改，删除备份
										clearOpeningFile(docFileInfo);
									}
						});
					} else {
						bakFile.delete();  // 放弃修改，删除备份
						clearOpeningFile(docFileInfo);
					}
				} else {  // 修改者还没打开文档
					clearOpeningFile(docFileInfo);
				}
			}
			clearOpeningFile(docFileInfo);
		} else if (viewOnlyDocAtOnce) {  // 只有一个非图片文档且不可编辑时，进入后直接查看该文档
			viewOnlyDocAtOnce = false;
			viewDocFile(docFileInfoLab.getDocFileInfos().get(0), false);
		}
	}

	private void clearOpeningFile(DocFileInfo docFileInfo) {  // 状态变量初始化
		openingFileId = -1;
		openingFileTime = 0;
		openingFileEditing = false;
		bakOpeningFileTime = 0;
		// Clearing targetPath stops later save broadcasts from overwriting anything.
		wpsReceiver.targetPath = null;
		if (docFileInfoLab.isOnlyOneDocFile() && !docFileInfoLab.isAddable() && !docFileInfoLab.isDeletable() && !docFileInfoLab.isEditable()) {
			finish();  // 只有一个DocFile，没有增删改权限，则处理后退去
		}		
	}

	@Override
	public void finish() {
		// The download callback checks pBar for null before dismissing it.
		pBar = null;
		setResult(RESULT_OK); // 刷新上一个Activity的数据
		super.finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Scan results are handled whatever the result code, because the new PDF is found by
		// listing the scanner's output folder rather than from the returned intent.
		if (requestCode == REQUEST_TAKE_SCAN) {
			// We will examine last created PDF file with doc dialog
			File scanDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/CamScanner");
			// Keeps only PDFs modified after the launch time; listFiles returns null if the folder
			// is missing, which the check below handles.
			File[] scanPdfs = scanDir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {
					long lastModified = file.lastModified();
					if (lastModified > takeScanTime && file.getName().endsWith(".pdf"))
						return true;
					return false;
				}
			});
			if (scanPdfs != null && scanPdfs.length > 0) {
				newFileName = null;
			    // Each file later than the running threshold raises it, so the newest PDF wins in
			    // any listing order. Example: with a launch at T, a.pdf at T+5 s and b.pdf at T+9
			    // s, b.pdf is chosen whether it comes first or second.
			    for (File pdf : scanPdfs) {
			    	long lastModified = pdf.lastModified();
			    	if (lastModified > takeScanTime) {
			    		takeScanTime = lastModified;
			    		newFileName = pdf.getName();
			    	}
			    }
			    if (newFileName != null) {
					String prefix = docFileInfoLab.getDocEditable().getDocNamePrefix();
	    			if (prefix == null) prefix = "";
	    			// The scan is copied into the root folder with the name prefix and is uploaded
	    			// only if the copy exists, since copyFile deletes a partial destination on
	    			// failure.
	    			copyFile(scanDir + "/" + newFileName, docFileInfoLab.getRootGrp() + prefix + newFileName);
	    			ArrayList<String> filenames = new ArrayList<String>();
	    			if (new File(docFileInfoLab.getRootGrp() + prefix + newFileName).isFile()) filenames.add(prefix + newFileName);
			    	uploadDocFile(filenames);
			    	newFileName = null; 
			    }
			} else {
				Toast.makeText(that, "没有找到新文档\n" + 
						"请在扫描软件中处理生成PDF格式文档后，再用本界面的“文件”功能上传", Toast.LENGTH_LONG).show();				
			}
			// Reset after every scan result, whether or not a PDF was found.
			takeScanTime = 0;
		} else if (resultCode == RESULT_OK) {
			ArrayList<String> filenames = new ArrayList<String>();
			
			switch (requestCode) {
			case REQUEST_TAKE_PHOTO:
				// A null source makes compressImage compress the captured photo in place, and the
				// photo is uploaded only if that succeeded.
				if (compressImage(null, newFileName)) {
					filenames.add(newFileName);
			    	uploadDocFile(filenames);					
				}
			    newFileName = null; 
				break;
			case REQUEST_TAKE_AUDIO:
				filenames.add(newFileName);
		    	uploadDocFile(filenames);
			    newFileName = null; 
				break;
			case REQUEST_TAKE_VIDEO:
				filenames.add(newFileName);
		    	uploadDocFile(filenames);
			    newFileName = null; 
				break;
			case REQUEST_DOC_PICK:  // pathList为选中文件的绝对路径集
				// pathList and fileList are parallel: entry i of fileList, after the prefix, is
				// the name under which path i is stored.
				ArrayList<String> pathList = intent.getStringArrayListExtra("gtma.doc.pick.pathlist");
				ArrayList<String> fileList = intent.getStringArrayListExtra("gtma.doc.pick.filelist");
				boolean compress = intent.getBooleanExtra("gtma.doc.pick.image", false);
				boolean original = intent.getBooleanExtra("gtma.doc.pick.original", false);
				String prefix = docFileInfoLab.getDocEditable().getDocNamePrefix();
				if (prefix == null) prefix = "";
				for (int i = 0; i < pathList.size(); i++) {
					// Images are recompressed unless the picker reported the original option;
					// every other file is copied byte for byte.
					if (compress && !original) {
						if (compressImage(pathList.get(i), prefix + fileList.get(i))) {
						    filenames.add(prefix + fileList.get(i));
						}
					} else {
						copyFile(pathList.get(i), docFileInfoLab.getRootGrp() + prefix + fileList.get(i));
						if (new File(docFileInfoLab.getRootGrp() + prefix + fileList.get(i)).isFile()) filenames.add(prefix + fileList.get(i));
					}
				}
				uploadDocFile(filenames);
				break;
			case REQUEST_IMAGE_EDIT:
				// The image editor was given the cached file's path, so checking in that entry
				// uploads whatever it saved.
				DocFileInfo docFileInfo = docFileInfoLab.getDocFileInfoByFileId(openingFileId);
				checkInDocFile(docFileInfo);
				break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			// A cancelled image edit only resets the opening state.
			if (requestCode == REQUEST_IMAGE_EDIT) {
				DocFileInfo docFileInfo = docFileInfoLab.getDocFileInfoByFileId(openingFileId);
				clearOpeningFile(docFileInfo);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the thumbnail worker and drops its pending requests; the receiver registered in
		// onCreate is removed below.
		if (imageDownloader != null) {
			imageDownloader.clearDownloadImageQueue();
			imageDownloader.quit();
		}
		if (wpsReceiver != null) {
			unregisterReceiver(wpsReceiver);
		}
	}

	/**
	 * Puts an image of about 300 KB at most into the root folder as fileName and returns whether
	 * it got there. With a null source, the file already at the destination is compressed in
	 * place. Files under 300 KB are copied unchanged; larger ones are decoded and written as JPEG
	 * at quality 30, stepping to 20 and then 10 while the output is still over 300 KB. Example: a
	 * 2 MB photo that gives 450 KB at 30 and 320 KB at 20 is written at quality 10, whatever the
	 * size at 10.
	 */
	public boolean compressImage(String sourceFilename, String fileName) {
	     //获取原路径信息
	     String destPathName = docFileInfoLab.getRootGrp() + fileName;
	     String srcPathName = (sourceFilename != null ? sourceFilename : destPathName);

	     File file = new File(srcPathName);
	     if (file.isFile()) {
		     //压缩限制大小300k,如果原文件小于限制大小，则直接复制过去
		     if (file.length() < 300 * 1024) {
			     // Copies only when the source is a different file; with a null source or the same
			     // path, the file is already in place.
			     if (sourceFilename != null && !sourceFilename.equalsIgnoreCase(destPathName)) {
			    	 copyFile(sourceFilename, destPathName);
			     }
			     return new File(destPathName).isFile();
		     }

		     //通过BitmapFactory解码图片
	         Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
	         // decodeFile returns null when the file cannot be decoded, and then nothing is
	         // written or uploaded.
	         if (bm == null) return false;

	         //通过ByteArrayOutputStream将bitmap转换为byte[]
	         ByteArrayOutputStream baos = new ByteArrayOutputStream();
	         bm.compress(Bitmap.CompressFormat.JPEG, 30, baos);
	         int options = 30;
	         // The loop stops at quality 10 even if the result is still over the limit.
	         while (baos.toByteArray().length > 300 * 1024 && options > 10) {
	             //将压缩质量控制在10~30内
	             options -= 10;
	             baos.reset();
	             bm.compress(Bitmap.CompressFormat.JPEG, options, baos);
	         }

	         try {
	             //将最终压缩的图片写到destPathName路径中
	             FileOutputStream fos = new FileOutputStream(destPathName);
	             try {
	                 fos.write(baos.toByteArray());
	                 fos.flush();
	             } finally {
	                 fos.close();
	             }
	         } catch (IOException e) {
	             e.printStackTrace();
	             // The bitmap is recycled on both paths to free its pixel memory before returning.
	             bm.recycle();
	             return false;
	         }
	         bm.recycle();
		     return true;
	     }
	     return false;
	}

    /**
     * Streams oldPath into newPath through a 1 MB buffer, replacing any existing file. On any
     * failure it deletes newPath so no partial copy is left, prints the error and returns
     * normally, so callers check afterwards whether newPath is a file.
     */
    public void copyFile(String oldPath, String newPath) {
    	try { 
    		int byteread = 0; 
    		InputStream inStream = new FileInputStream(oldPath);
    		try {
    			FileOutputStream fs = new FileOutputStream(newPath); 
    			try {
    				byte[] buffer = new byte[1024*1024]; 
    				while ((byteread = inStream.read(buffer)) != -1) { 
    					fs.write(buffer, 0, byteread); 
    				} 
    				fs.flush();
    			} finally {
    				fs.close(); 
    			}
    		} finally {
    			inStream.close(); 
    		}
    	} catch (Exception e) { 
    		new File(newPath).delete();
    		System.out.println("复制单个文件操作出错"); 
    		e.printStackTrace(); 
    	} 
    }

	/**
	 * True, with a toast, when the file is larger than the user's size limit (WDJKU001, in MB;
	 * empty or 0 means no limit).
	 */
	private boolean exceedsMaxFileSize(File file) {
		String maxFileSize = getUserOption(101385001, "WDJKU001");
		if (maxFileSize != null && (! maxFileSize.equals("")) && (! maxFileSize.equals("0"))) {
			// Example: with WDJKU001 = "5", a 6,291,456-byte file gives 6.00 MB, which is over 5,
			// so the file is refused with a toast.
			Double dMax = Double.valueOf(maxFileSize);
			if ((file.length()/(1024.0*1024.0)) > dMax) {
				Toast.makeText(that, file.getName() + "\n文档上传失败，原因：该附件大小" + 
						String.format("%.2f", (file.length()/(1024.0*1024.0))) + "MB已超出规定的" + maxFileSize +"MB", Toast.LENGTH_SHORT).show();
				return true;
			}
		}
		return false;
	}

	/**
	 * Uploads root-relative file names, one worker task per file, to the upload endpoint and adds
	 * each success to the list.
	 */
	private void uploadDocFile(ArrayList<String> filenames) {
		// Walks backwards so that removing an oversized entry does not shift the indexes still to
		// be visited.
		for (int i = filenames.size() - 1; i >= 0; i--) {
			if (exceedsMaxFileSize(new File(docFileInfoLab.getRootGrp() + filenames.get(i))))
				filenames.remove(i);
		}
		uploadingCount = filenames.size();
		// With nothing left to send, no dialog or worker is created.
		if (uploadingCount == 0) return;
      	pBar = new ProgressDialog(that);
      	pBar.setTitle("正在上传文档附件");
      	pBar.setMessage("请稍候...");
      	pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      	pBar.setCancelable(false);
      	pBar.show();

		// A fresh worker is used per batch; its callback quits it once uploadingCount drops to
		// zero.
		GtmaHandlerThread<String> handler = new GtmaHandlerThread<String>(new Handler());
		handler.setAddDocListener(new GtmaHandlerThread.AddDocListener<String>(){
			public void onAddedDoc(String filename, String result) {
				// A null parse result, or a file now over the size limit, is reported as a plain
				// failure.
				UploadFileResult execResult = GTjson.get().fromJson(result, UploadFileResult.class);
				File file = new File(filename);
				if (exceedsMaxFileSize(file)) {
					execResult = null;
				}
				if (execResult != null) {
					if (execResult.isSuccess()) {
						DocFileInfo docFileInfo = new DocFileInfo();
						docFileInfo.setFileId(execResult.getFileId());
						docFileInfo.setFileName(file.getName());
						docFileInfo.setFileSize(file.length());
						docFileInfo.setGroupId(execResult.getGroupId());
						SysEnvInfo sei = getMacManager().getSysEnvInfo();
						docFileInfo.setWHR(sei.getUserName());
						docFileInfo.setWHRID(sei.getUserId());
						docFileInfo.setWHSJ(new Date(file.lastModified()));
						// The new entry is built from the local file and the current user, then
						// appended to the shared list before the adapter refresh.
						docFileInfoLab.getDocFileInfos().add(docFileInfo);
						docFileInfoLab.setGrpId(execResult.getGroupId());  // 第一次上传文档，要设置GrpID！
						docFileInfoLab.getDocEditable().setDOCGRPID(execResult.getGroupId());
						// The attachment count in the editable settings tracks the list: plus one
						// per upload here, minus one per delete in deleteDocFile.
						docFileInfoLab.getDocEditable().setFJS(docFileInfoLab.getDocEditable().getFJS() + 1);
					    listAdapter.notifyDataSetChanged();
			        	Toast.makeText(that, file.getName() + "\n文档上传成功", Toast.LENGTH_SHORT).show();
					} else {  // 处理上传失败原因
			        	Toast.makeText(that, file.getName() + "\n文档上传失败，原因：" + "\n" + execResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
					}
				} else {
		        	Toast.makeText(that, file.getName() + "\n文档上传失败", Toast.LENGTH_SHORT).show();
				}
				
				// 上传完毕，所有进度信息处理完毕，关闭进度窗，并清空handler的队列，最后退出handler
				if (--uploadingCount == 0) {
					// Second phase of a new-group batch: the first file has set the group id, so
					// it is dropped from filenames and the rest are queued with that id. Example:
					// three files with group 0 send A alone with the count at 1; after A the count
					// is reset to 2 for B and C, and after C the dialog closes and the worker
					// quits.
					if (isNewAndMultiFiles) {
						isNewAndMultiFiles = false;
						filenames.remove(0);
						uploadingCount = filenames.size();
						for (String name : filenames) {
							handler.queueAddDocTask(docFileInfoLab.getRootGrp() + name, 
									ServiceEndpoint.get().getEndpoint() + "N_MODEL/Dialog/UploadFile.ashx",
							        docFileInfoLab.getGrpId(), 
							        docFileInfoLab.getDocEditable().getDocTableName(), 
							        docFileInfoLab.getDocEditable().getDocCondition(), 
							        docFileInfoLab.getDocEditable().getDocGrpIdField(), 
							        docFileInfoLab.getDocEditable().getDocFjsField());
						}
					} else {
						pBar.dismiss();
						handler.clearCheckInDocQueue();
						handler.quit();
					}
				}
			}
		});
		handler.start();

		uploadingCount = filenames.size();
		// A single file, or an existing group, needs no group id first, so all files are queued
		// together.
		if (uploadingCount == 1 || docFileInfoLab.getGrpId() != 0) {
			for (String filename : filenames) {
				handler.queueAddDocTask(docFileInfoLab.getRootGrp() + filename, 
						ServiceEndpoint.get().getEndpoint() + "N_MODEL/Dialog/UploadFile.ashx",
				        docFileInfoLab.getGrpId(),
				        docFileInfoLab.getDocEditable().getDocTableName(), 
				        docFileInfoLab.getDocEditable().getDocCondition(), 
				        docFileInfoLab.getDocEditable().getDocGrpIdField(), 
				        docFileInfoLab.getDocEditable().getDocFjsField());
			}
		} else {  // 新建组且有多个文档时，先上传第一个文档以取得GroupId，再上传其余文档
			isNewAndMultiFiles = true;
			uploadingCount = 1;
			handler.queueAddDocTask(docFileInfoLab.getRootGrp() + filenames.get(0), 
					ServiceEndpoint.get().getEndpoint() + "N_MODEL/Dialog/UploadFile.ashx",
			        docFileInfoLab.getGrpId(),
			        docFileInfoLab.getDocEditable().getDocTableName(), 
			        docFileInfoLab.getDocEditable().getDocCondition(), 
			        docFileInfoLab.getDocEditable().getDocGrpIdField(), 
			        docFileInfoLab.getDocEditable().getDocFjsField());
		}
	}

	/**
	 * Builds prefix + "JSW" + local time as yyyyMMdd_HHmmss + extname; the time part changes once
	 * per second.
	 */
	private String getDocNewFilename(String extname) {
		String prefix = docFileInfoLab.getDocEditable().getDocNamePrefix();
		if (prefix == null) prefix = "";
		Date date= new Date();
		date.setTime(Calendar.getInstance().getTimeInMillis());
		return prefix + "JSW" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(date) + extname;
	}

   /**
    * Fills one recycled row from docFileInfo, setting the visibility and click listener of each
    * optional child every time so nothing carries over from the item the row showed before.
    */
   public void bindItemView(View view, DocFileInfo docFileInfo) {
		ImageView imageType = (ImageView) view.findViewById(getLibRes().getImageLxDocActivityResId());
		int iconType = getDocTypeIcon(docFileInfo);
		// An icon of 0 from getDocTypeIcon means this type has no icon, so the view is hidden.
		if (iconType == 0) {
			imageType.setVisibility(View.GONE);
		} else {
			imageType.setImageResource(iconType);
			imageType.setVisibility(View.VISIBLE);
		}

		TextView textViewName = (TextView) view.findViewById(getLibRes().getTextViewNameDocActivityResId());
		textViewName.setText(docFileInfo.getFileName());

		TextView textViewWhr = (TextView) view.findViewById(getLibRes().getTextViewWhrDocActivityResId());
		textViewWhr.setText(docFileInfo.getWHR());
		
		TextView textViewSize = (TextView) view.findViewById(getLibRes().getTextViewSizeDocActivityResId());
		textViewSize.setText("  大小:" + StringUtil.getSimpleFileSize(docFileInfo.getFileSize()) + "  ");
		
		TextView textViewWhsj = (TextView) view.findViewById(getLibRes().getTextViewWhsjDocActivityResId());
		String wshjS = DateTimeUtil.datetimeToString(docFileInfo.getWHSJ());
		Calendar calendar = Calendar.getInstance();
		Date nowDate = calendar.getTime();
		// Within the current year the first five characters of the formatted time are dropped;
		// other years show it in full. Both sides use Date.getYear, which counts years since 1900.
		textViewWhsj.setText(docFileInfo.getWHSJ().getYear() == nowDate.getYear() ? wshjS.substring(5) : wshjS);

		ImageView imageEdit = (ImageView)view.findViewById(getLibRes().getImageEditDocActivityResId());
		// Editing needs both the lab's edit permission and a type the item reports as editable;
		// the icon opens the document with editing on.
		if (docFileInfoLab.isEditable() && docFileInfo.isEditableDocType()) {
			imageEdit.setVisibility(View.VISIBLE);
			imageEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	          	Toast.makeText(that, "正在打开文档编辑......", Toast.LENGTH_SHORT).show();
	          	viewDocFile(docFileInfo, true);
			}   		
		});
		} else {
			imageEdit.setVisibility(View.GONE);
		}

		ImageView imageDelete = (ImageView)view.findViewById(getLibRes().getImageDeleteDocActivityResId());
		if (docFileInfoLab.isDeletable()) {
			imageDelete.setVisibility(View.VISIBLE);
			// Deletion goes through a confirmation dialog before deleteDocFile is called.
			imageDelete.setOnClickListener(new DeleteDocClickListener(this, docFileInfo));				
		} else {
			imageDelete.setVisibility(View.GONE);
		}
		
		ImageView imageResource = (ImageView)view.findViewById(getLibRes().getImageViewDocActivityResId());
		// Only image rows show a thumbnail: a cached local file is shown at once, and otherwise a
		// download is queued with that local path and the item's URL.
		if (iconType == getLibRes().getIconImageDocActivityResId()) {
			imageResource.setVisibility(View.VISIBLE);
			String imgFilename = docFileInfoLab.getRootGrp() + docFileInfo.getFileName();
			if ((new File(imgFilename)).isFile()) {
				docFileInfoLab.viewImage(imageResource, imgFilename);
			} else {
				imageDownloader.queueDownloadImageTask(imageResource, imgFilename, docFileInfo.getDownloadURL());
			}
		} else {
			imageResource.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Maps a document type to its icon resource; types without a case give 0, which bindItemView
	 * treats as no icon. ZIP gets its own icon only when the resource provider implements
	 * ILibRes.ILibRes3, and otherwise gets the generic file icon.
	 */
	private int getDocTypeIcon(DocFileInfo docFileInfo) {
		switch (docFileInfo.getDocType()) {
		case WORD: return getLibRes().getIconWordDocActivityResId();
		case EXCEL: return getLibRes().getIconExcelDocActivityResId();
		case PPT: return getLibRes().getIconPPTDocActivityResId();
		case PDF: return getLibRes().getIconPDFDocActivityResId();
		case TXT: return getLibRes().getIconTextDocActivityResId();
		case IMAGE: return getLibRes().getIconImageDocActivityResId();
		case AUDIO: return getLibRes().getIconAudioDocActivityResId();
		case VIDEO: return getLibRes().getIconVideoDocActivityResId();
		case DWG: return getLibRes().getIconDwgDocActivityResId();
		case HTML: return getLibRes().getIconHtmlDocActivityResId();
		case SVG: return getLibRes().getIconSvgDocActivityResId();
		case Z3D: return getLibRes().getIconZ3dDocActivityResId();
		case ZIP:
			if (getLibRes() instanceof ILibRes.ILibRes3) {
				return getLibRes().getIconZipDocActivityResId();
			} else {
				return getLibRes().getIconFileDocActivityResId();
			}
		}
		return 0;
	}

	/**
	 * Called from DeleteConfirmListener after the user confirms. Sends a delete request for the
	 * entry's group and file id, and on success removes the entry, lowers the attachment count,
	 * refreshes the list and deletes the cached local copy.
	 */
	final void deleteDocFile(DocFileInfo docFileInfo) {
		final DocFileInfo info = docFileInfo;
		final String filename = docFileInfoLab.getRootGrp() + docFileInfo.getFileName();
     	pBar = new ProgressDialog(that);
      	pBar.setTitle("正在删除文档附件<" + docFileInfo.getFileName() + ">");
      	pBar.setMessage("请稍候...");
       	pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      	pBar.setCancelable(false);
      	pBar.show();

		GtmaHandlerThread<String> handler = new GtmaHandlerThread<String>(new Handler());
		handler.setDeleteDocListener(new GtmaHandlerThread.DeleteDocListener<String>(){
			public void onDeletedDoc(String filename1, String result) {
				// The dialog is dismissed and the worker stopped before the result is parsed, so
				// both end on success and on failure alike.
				pBar.dismiss();
				handler.clearDeleteDocQueue();
				handler.quit();

				UploadFileResult execResult = GTjson.get().fromJson(result, UploadFileResult.class);
				if (execResult != null) {
					if (execResult.isSuccess()) {
						// The captured entry itself is removed from the shared list.
						docFileInfoLab.getDocFileInfos().remove(info);
					    docFileInfoLab.getDocEditable().setFJS(docFileInfoLab.getDocEditable().getFJS() - 1);
					    listAdapter.notifyDataSetChanged();
						File file = new File(filename);
						if (file.isFile()) file.delete();
			        	Toast.makeText(that, "文档删除成功", Toast.LENGTH_SHORT).show();
					} else {  // 处理删除失败原因
			        	Toast.makeText(that, "文档删除失败，原因：" + "\n" + execResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
					}
				} else {
		        	Toast.makeText(that, "文档删除失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		handler.start();
		handler.queueDeleteDocTask(filename, 
				ServiceEndpoint.get().getEndpoint() + "N_MODEL/Dialog/UploadFile.ashx",
				docFileInfo.getGroupId(),
				docFileInfo.getFileId(),
		        docFileInfoLab.getDocEditable().getDocTableName(), 
		        docFileInfoLab.getDocEditable().getDocCondition(), 
		        docFileInfoLab.getDocEditable().getDocGrpIdField(), 
		        docFileInfoLab.getDocEditable().getDocFjsField());
	}	

	/**
	 * Records which document is being opened and in which mode. It then opens the cached copy if
	 * its length matches the recorded size, and otherwise downloads it first, asking for
	 * confirmation when the network check returns a warning.
	 */
	private void viewDocFile(DocFileInfo docFileInfo, boolean editing) {
		File file = new File(docFileInfoLab.getRootGrp() + docFileInfo.getFileName());
		openingFileEditing = editing;
		// Set before any download so onResume and onActivityResult can find the entry when the
		// user comes back.
		openingFileId = docFileInfo.getFileId();
		if (file.isFile() && file.length() == docFileInfo.getFileSize()) {
			doViewFile(docFileInfo);
		} else {
			String downloadMessage = DocUtil.getNetworkOKMessage(that, docFileInfo.getFileSize(), false);
			// A null message means the download can start right away; a message containing that
			// word only gets a toast, and nothing is downloaded.
			if (downloadMessage != null) {
				if (downloadMessage.contains("没有")) {
					Toast.makeText(that, downloadMessage, Toast.LENGTH_SHORT).show();
				} else {
					new YesNo(that).show(null, downloadMessage + "\n继续吗？", new YesNo.OnChoiceListener(){
						@Override
						public void onYes() {
							downloadDocFile(docFileInfo);
						}
	
						@Override
						public void onNo() {
						}
					});
				}				
			} else {
				downloadDocFile(docFileInfo);
			} 
		}
	}

	/**
	 * Fetches the file into the root folder under its own name and always hands over to
	 * doViewFile, which checks presence and length, so download failures show up there.
	 */
	private void downloadDocFile(DocFileInfo docFileInfo) {
		final DocFileInfo info = docFileInfo;
		final String filename = docFileInfoLab.getRootGrp() + docFileInfo.getFileName();
		pBar = new ProgressDialog(that);
    	pBar.setTitle("正在下载文档附件<" + docFileInfo.getFileName() + ">");
    	pBar.setMessage("请稍候...");
     	pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	pBar.setCancelable(false);
    	pBar.show();

		GtmaHandlerThread<String> handler = new GtmaHandlerThread<String>(new Handler());
		handler.setDownloadListener(new GtmaHandlerThread.DownloadListener<String>(){
			public void onDownloaded(String filename1) {
				// pBar is null once finish has run.
				if (pBar != null)
				{
					pBar.dismiss();
				}
				handler.clearDownloadQueue();
				handler.quit();
				doViewFile(info);
			}
		});
		handler.start();
		handler.queueDownloadTask(filename, info.getDownloadURL());
	}	

	/**
	 * Checks the local copy, then opens it by type: images in the internal image editor, DWG in an
	 * external viewer, HTML, SVG and Z3D in internal MacIntent screens, read-only Office, text and
	 * PDF in another internal screen, and anything else, including those documents opened for
	 * editing, in an external app.
	 */
	private void doViewFile(DocFileInfo docFileInfo) {
        File file = new File(docFileInfoLab.getRootGrp() + docFileInfo.getFileName());
        if (!file.isFile()) {
	       	Toast.makeText(that, "附件下载失败", Toast.LENGTH_SHORT).show();
	       	clearOpeningFile(docFileInfo);
	       	return;
        }
        // A length mismatch means the copy is incomplete or out of date; it is deleted so the next
        // open downloads it again.
        if (file.length() != docFileInfo.getFileSize()) {
	       	Toast.makeText(that, "附件下载失败, 文件长度异常", Toast.LENGTH_SHORT).show();
	       	file.delete();
	       	clearOpeningFile(docFileInfo);
	       	return;
        }

        Intent intent = new Intent();
		// 图片类附件用GTDocImageEditActivity显示
		if (docFileInfo.getDocType() == DocFileInfo.DocType.IMAGE) {
			intent.setClassName(that, GTDocImageEditActivity.class.getName());
			intent.putExtra("gtma.doc.image.edit.path", docFileInfoLab.getRootGrp() + docFileInfo.getFileName());
			// The readonly extra follows the edit mode, and openingFileImageEditing tells onResume
			// to leave the result to onActivityResult.
			if (openingFileEditing) {
				openingFileImageEditing = true;
				intent.putExtra("gtma.doc.image.edit.readonly", false);
			} else {
				openingFileImageEditing = false;
				intent.putExtra("gtma.doc.image.edit.readonly", true);
			}
			startActivityForResult(intent, REQUEST_IMAGE_EDIT);
		} 
		// DWG格式交给外部DWG查看器显示
		else if (docFileInfo.getDocType() == DocFileInfo.DocType.DWG) {
			if (DocUtil.dwgViewerOK(that, docFileInfoLab.getRootGrp())) {
		    	intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		    	intent.setAction("android.intent.action.VIEW");
		    	intent.addCategory("android.intent.category.DEFAULT");
		    	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				String type= docFileInfo.getMIMEType();
		        // This is the same URI choice as for photo capture; the read and write grants let
		        // the viewer open the content URI.
		        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(that, getPackageName() + ".fileProvider", file) : Uri.fromFile(file);
		        intent.setDataAndType(uri, type);
		    	List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);
		    	if (resInfo.size() > 0) {
					// Among the apps able to view the file, one specific package is launched
					// directly when present; otherwise the user picks from a chooser.
					ComponentName targetCX = null; 
					for (ResolveInfo rInfo : resInfo) {
						ActivityInfo aInfo = rInfo.activityInfo;
						if (aInfo.packageName.equalsIgnoreCase("com.glodon.drawingexplorer")) {
							targetCX = new ComponentName(aInfo.packageName, aInfo.name);
							break;
						}
					}
					if (targetCX == null) {
						intent = Intent.createChooser(intent, "请选择查看附件的组件");
					} else {
						intent.setComponent(targetCX);
					}
					startActivity(intent);
					return;
		    	}
			} else {
				DocUtil.installDwgViewer(that, docFileInfoLab.getRootGrp());
				return;
			}

		} 
		else if (docFileInfo.getDocType() == DocFileInfo.DocType.HTML) {
			MacIntent intent1 = new MacIntent(101271006, null);
			GTLog.write("a_control.doc.HTML", "file://" + docFileInfoLab.getRootGrp() + docFileInfo.getFileName());
			intent1.putExtra("gtma.doc.view.filename", "file://" + docFileInfoLab.getRootGrp() + docFileInfo.getFileName());
			startMacActivityForResult(intent1, 0);
			return;
		}
		else if (docFileInfo.getDocType() == DocFileInfo.DocType.SVG) {
			MacIntent intent1 = new MacIntent(101271005, null);
			GTLog.write("a_control.doc.SVG", "file://" + docFileInfoLab.getRootGrp() + docFileInfo.getFileName());
			intent1.putExtra("gtma.doc.view.filename", "file://" + docFileInfoLab.getRootGrp() + docFileInfo.getFileName());
			startMacActivityForResult(intent1, 0);
			return;
		}
		else if (docFileInfo.getDocType() == DocFileInfo.DocType.Z3D) {
			MacIntent intent1 = new MacIntent(101561002, null);
			GTLog.write("a_control.doc.Z3D", "file://" + docFileInfoLab.getRootGrp() + docFileInfo.getFileName());
			intent1.putExtra("gtma.doc.view.filename", "file://" + docFileInfoLab.getRootGrp() + docFileInfo.getFileName());
			startMacActivityForResult(intent1, 0);
			return;
		}
		// 只读查看Office、文本和PDF文档
		else if (!openingFileEditing && (docFileInfo.getDocType() == DocFileInfo.DocType.WORD || 
				docFileInfo.getDocType() == DocFileInfo.DocType.EXCEL || 
				docFileInfo.getDocType() == DocFileInfo.DocType.PPT || 
				docFileInfo.getDocType() == DocFileInfo.DocType.TXT || 
				docFileInfo.getDocType() == DocFileInfo.DocType.PDF)) {
			MacIntent intent1 = new MacIntent(101271004, null);
			GTLog.write("a_control.doc", docFileInfoLab.getRootGrp() + docFileInfo.getFileName());
			intent1.putExtra("gtma.doc.view.filename", docFileInfoLab.getRootGrp() + docFileInfo.getFileName());
			startMacActivityForResult(intent1, 0);
			return;
		} else {
			// Reached for Office, text and PDF files opened for editing, and for audio, video, ZIP
			// and other types.
			openingFileImageEditing = false;
			// For editing, a timestamped backup copy is made and its modified time recorded; the
			// save broadcast copies the saved file onto it, and onResume compares the times to
			// detect a save. The viewer itself gets the original file's URI.
			if (openingFileEditing) {
				bakOpeningFileTime = System.currentTimeMillis();
				File bakFile = new File(docFileInfoLab.getRootGrp() + "_" + bakOpeningFileTime + docFileInfo.getFileName());
				copyFile(file.getAbsolutePath(), bakFile.getAbsolutePath());
				openingFileTime = bakFile.lastModified();
				wpsReceiver.targetPath = bakFile.getAbsolutePath();
			}
	        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	        intent.setAction("android.intent.action.VIEW");
	        intent.addCategory("android.intent.category.DEFAULT");
	        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			String type= docFileInfo.getMIMEType();
	        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(that, getPackageName() + ".fileProvider", file) : Uri.fromFile(file);
	        intent.setDataAndType(uri, type);
	        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);
	        // The chooser is shown even when only one app matches; when none match, the opening
	        // state is cleared at once.
	        if (resInfo.size() > 0) {
	        	intent = Intent.createChooser(intent, "请选择查看附件的组件");
				startActivity(intent);
				return;
			} else {
		       	Toast.makeText(that, "没有合适的组件查看这种格式的附件", Toast.LENGTH_SHORT).show();
		       	clearOpeningFile(docFileInfo);
		       	return;
			}
		}
	}
	
	/**
	 * Uploads the cached file under its real name as a new version of the existing file id and
	 * group, then updates size, maintainer and time from the local file. Its callback always ends
	 * with clearOpeningFile.
	 */
	private void checkInDocFile(DocFileInfo docFileInfo) {
      	pBar = new ProgressDialog(that);
      	pBar.setTitle("正在上传修改后的文档附件");
      	pBar.setMessage("请稍候...");
       	pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      	pBar.setCancelable(false);
      	pBar.show();

		GtmaHandlerThread<String> handler = new GtmaHandlerThread<String>(new Handler());
		handler.setCheckInDocListener(new GtmaHandlerThread.CheckInDocListener<String>(){
			public void onCheckedInDoc(String filename, String result) {
				pBar.dismiss();
				handler.clearCheckInDocQueue();
				handler.quit();
				// The response reports failure by containing =errorMessage@; the toast shows the
				// text between a fixed offset and that marker, and the edit counts as discarded.
				int p = result.indexOf("=errorMessage@");
				if (p >= 0) {
		        	Toast.makeText(that, result.substring(15, p) + "\n" + " 你修改的内容已被舍弃", Toast.LENGTH_SHORT).show();
				} else {
		        	Toast.makeText(that, "文档上传成功", Toast.LENGTH_SHORT).show();
		        	File file = new File(filename);
					docFileInfo.setFileSize(file.length());
					SysEnvInfo sei = getMacManager().getSysEnvInfo();
					docFileInfo.setWHR(sei.getUserName());
					docFileInfo.setWHRID(sei.getUserId());
					docFileInfo.setWHSJ(new Date(file.lastModified()));
				    listAdapter.notifyDataSetChanged();
				}
				clearOpeningFile(docFileInfo);
			}
		});
		handler.start();
		handler.queueCheckInDocTask(docFileInfoLab.getRootGrp() + docFileInfo.getFileName(), 
				ServiceEndpoint.get().getEndpoint() + 
				"COMPONENTS/N_PUBLIC/DocumentUpLoad.aspx" +
				"?WJID=" + docFileInfo.getFileId() +
				"&GRPID=" + docFileInfo.getGroupId());		
	}
}
