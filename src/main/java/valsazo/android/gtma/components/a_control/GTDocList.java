/*
 * Shows the attachments of one document group as a list, and opens an attachment when its preview
 * button is tapped, downloading it first when needed. Each row has an icon, a name, a size and a
 * preview button. view() loads the file list through a non-blocking service call, and a successful
 * result refreshes the inner adapter, which reads the shared docFileList field. A tap goes to
 * openOrDownload, which opens the copy in tmpDir when its length matches the expected size.
 * Otherwise downloadAndOpen fetches the file on a handler thread and then calls openDocument.
 * openDocument checks the copy again and sends it, by document type, to an in-app viewer or to a
 * system app, through the activity that view() stores.
 */
package valsazo.android.gtma.components.a_control;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import valsazo.android.gtma.lib.doc.DocFileInfo;
import valsazo.android.gtma.lib.doc.DocFileInfo.DocType;
import valsazo.android.gtma.lib.doc.DocUtil;
import valsazo.android.gtma.lib.net.GtmaHandlerThread;
import valsazo.android.gtma.lib.oacb.BaseActivity;
import valsazo.android.gtma.lib.oacb.ILibRes;
import valsazo.android.gtma.lib.oacb.MacIntent;
import valsazo.android.gtma.lib.service.ServiceCallback;
import valsazo.android.gtma.lib.service.ServiceParams;
import valsazo.android.gtma.lib.service.ServiceResult;
import valsazo.android.gtma.lib.util.CtrlUtil;
import valsazo.android.gtma.lib.util.GTLog;
import valsazo.android.gtma.lib.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 关联文档展示与附件下载、预览、编辑
 *
 */
public class GTDocList extends ListView{
	/**
	 * Group whose list was last requested. 0 means no group, and view() compares new ids against
	 * this to skip reloads.
	 */
	int  currentGroupId = 0;
	Context context;
	/**
	 * Set only by view(). Every viewer launch in openDocument goes through this activity, so
	 * view() must run before any preview tap.
	 */
	BaseActivity activity;
	/**
	 * Null until the first successful service result. Each reload replaces the whole list instead
	 * of editing it.
	 */
	ArrayList<DocFileInfo> docFileList;
	/**
	 * Builds every row in code from docFileList and the row position. It ignores the recycled view
	 * argument, so each call creates a new row.
	 */
	BaseAdapter adapter = new BaseAdapter(){
		@Override
		public int getCount() {
			// Before any load finishes the count is 0, so the list shows no rows.
			if (docFileList == null)  {
				return 0;
			}
			return docFileList.size();
		}

		@Override
		public Object getItem(int index) {
			if (docFileList == null) {
				return  new DocFileInfo();
			}
			return docFileList.get(index);
		}

		@Override
		public long getItemId(int arg0) {
			
			return 0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			LinearLayout linearLayout;
			linearLayout = new LinearLayout(context);
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setBackgroundColor(Color.parseColor("#f4f3f3"));
			
			ImageView imageView = new ImageView(context);
			// The icon is a fixed 110 by 110 pixels with a 10 pixel left margin, and is not scaled
			// by density.
			LinearLayout.LayoutParams art4_laypar1 = new LinearLayout.LayoutParams( 110,110);
			art4_laypar1.gravity = Gravity.CENTER;
			art4_laypar1.leftMargin = 10;
			imageView.setLayoutParams(art4_laypar1);		
	    	imageView.setImageResource(getIconResId(docFileList.get(position)));
	    	linearLayout.addView(imageView);
	    	
	    	LinearLayout llTextTmp = new LinearLayout(context);
			LinearLayout.LayoutParams art4_laypar11 = new LinearLayout.LayoutParams(	LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			art4_laypar11.gravity = Gravity.CENTER;
			// Weight 1 lets the text column take the width left between the icon and the button.
			art4_laypar11.weight = 1;
			llTextTmp.setLayoutParams(art4_laypar11);
			llTextTmp.setOrientation(LinearLayout.VERTICAL);
	    	linearLayout.addView(llTextTmp);
			
	    	TextView DocNameTV = new TextView(context);
	    	DocNameTV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,	LinearLayout.LayoutParams.WRAP_CONTENT));
			DocNameTV.setTextSize(15);
			DocNameTV.setText(docFileList.get(position).getFileName());
			llTextTmp.addView(DocNameTV);
			
			TextView fileSizeTV = new TextView(context);
			fileSizeTV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,	LinearLayout.LayoutParams.WRAP_CONTENT));
			fileSizeTV.setTextColor(Color.parseColor("#949494"));
			fileSizeTV.setTextSize(12);
			fileSizeTV.setText(StringUtil.getSimpleFileSize(docFileList.get(position).getFileSize()) + " ");
			llTextTmp.addView(fileSizeTV);
			
			final Button btnPreview = new Button(context);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();  
			float deno = dm.density; 
			// The button size is 60 by 35 density-independent units, and its text is 12 of them.
			// On a screen with density 2.0 that gives 120 by 70 pixels and 24 pixel text.
			LinearLayout.LayoutParams art4_laypar2 = new LinearLayout.LayoutParams((int)(60 * deno), (int)(35 * deno));
			art4_laypar2.gravity = Gravity.CENTER;
			art4_laypar2.setMargins(20, 0, 20, 0);
			btnPreview.setLayoutParams(art4_laypar2);
			btnPreview.setTextColor(Color.parseColor("#626060"));
			btnPreview.setTextSize(TypedValue.COMPLEX_UNIT_PX ,deno * 12);
			btnPreview.setText("预览");
			

            // 设置圆角矩形
            float[] outerRadii = {20, 20, 20, 20, 20, 20, 20, 20};
            RectF inset = new RectF(100,100,50,50);
            // Eight radii give every corner an x and y radius of 20 pixels. With no inset and no
            // inner radii, the drawable fills a rounded rectangle.
            Shape roundRect = new RoundRectShape(outerRadii,null,null);
            ShapeDrawable bgShap = new ShapeDrawable(roundRect);
            bgShap.getPaint().setColor(Color.parseColor("#c7c6c6"));
            bgShap.getPaint().setStyle(Paint.Style.FILL);
            btnPreview.setBackground(bgShap);
			
			
			linearLayout.addView(btnPreview);	
			// position is final and captured by each listener, so every button opens the file of
			// its own row.
			btnPreview.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View arg0) {
					openOrDownload(docFileList.get(position), false);
				}
			});
			return linearLayout;
		}
	};
	
	/**
	 * Local cache for attachments under the app's internal files directory. Every local path is
	 * tmpDir plus the bare file name, so two attachments with the same name share one cached file.
	 */
	final String tmpDir;
	public GTDocList(Context context) {
		this(context, null);
	}

	public GTDocList(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	@SuppressLint("NewApi")
	public GTDocList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		tmpDir = context.getFilesDir() + "/GTMA/tmpdoc/";
		LinearLayout.LayoutParams laypar2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		laypar2.gravity = Gravity.CENTER;
		setLayoutParams(laypar2);	
		setDividerHeight(3);
		setBackground(null);
		setPadding(0, 0, 0, 0);

		// The adapter is attached once here. Later loads only replace docFileList and call
		// notifyDataSetChanged.
		setAdapter(adapter);
	}
	
	/**
	 * An AT_MOST spec with a very large height makes the list measure every row instead of one
	 * screen's worth, so it can sit inside a scrolling parent and still show every attachment. The
	 * shift by 2 keeps the size inside the bits that MeasureSpec leaves free beside its two mode
	 * bits.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 让列表按全部内容的高度展开
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
	
	/**
	 * 显示并加载某group的附件列表
	 * @param groupId
	 * @param activity
	 * @param forceReload
	 */
	public void view(int groupId , BaseActivity activity,Boolean forceReload){
		// Stored before any branch, so a hidden or unchanged list still has an activity for later
		// previews.
		this.activity = activity;
		if (groupId == 0 ) {  //如果groupID是0，则隐藏
			GTDocList.this.setVisibility(GONE);
		}else{
			// Because || short-circuits, forceReload is only unboxed when groupId equals
			// currentGroupId. In that case a null forceReload throws.
			if ((groupId != currentGroupId) || forceReload) { //如果当前组名与现有的组名不同则重新加载。
				GTDocList.this.setVisibility(VISIBLE);
				ServiceParams params = new ServiceParams();
				params.put("groupId", groupId);
				// The rows are filled in later by the callback. A failed result leaves the
				// previous rows on screen.
				CtrlUtil.getService(context).invokeNonBlocking("N_WDJK", 100212001, "GetFilesInfoOnlyAttach", params,
						new ServiceCallback() {
							@Override
							public void onServiceResult(String pkgName, int viewID,
									String serviceName, ServiceResult result) {
								if (result.isSuccess()) {
									// The Gson TypeToken gives the generic type, so the value is
									// turned into DocFileInfo objects. The result replaces the
									// list that the adapter reads.
									docFileList = (ArrayList<DocFileInfo>) result.getValue(new TypeToken<ArrayList<DocFileInfo>>() {}.getType());
									adapter.notifyDataSetChanged();
								}
							}
						});
			}
		}
		// Updated even when the list is hidden. For example, view(5), then view(0), then view(5)
		// reloads on the third call, because currentGroupId is 0 by then.
		currentGroupId = groupId;
	}


	/**
	 * A cached copy is reused only when its length equals the expected size. A partial or stale
	 * file with the same name is downloaded again.
	 */
	private void  openOrDownload(DocFileInfo docFile , boolean cover) {
		File file = new File(tmpDir + docFile.getFileName());	
		// A file name with path parts such as ../ could resolve outside tmpDir. Such names are
		// refused before any read or download.
		if (!isInTmpDir(file)) {
			Toast.makeText(context,"附件下载失败", Toast.LENGTH_SHORT).show();
			return;
		}
		if (file.isFile() && file.length() == docFile.getFileSize()) {
			//判断文件是否存在，并且文件大小与实际附件大小一致
			GTLog.write("A_CONTROL", "file.isFile");
			openDocument(docFile);
		}else{
			GTLog.write("A_CONTROL", "file.isnotFile");
			downloadAndOpen(docFile);
		}
		
	}


	/**
	 * Runs both directly and after a download, so it checks the file again itself. A wrong length
	 * deletes the file, so the next tap downloads it again.
	 */
	private void openDocument(DocFileInfo docFile) { 
		//判断文件是否下载完全
		File file = new File(tmpDir + docFile.getFileName());
		if (!isInTmpDir(file) || !file.isFile()) { //说明文件没下载成功
			Toast.makeText(context,"附件下载失败", Toast.LENGTH_SHORT).show();
			return;
		}
		if (file.length() != docFile.getFileSize()) { //说明文件长度异常
			Toast.makeText(context,"附件下载失败, 文件长度异常", Toast.LENGTH_SHORT).show();
			file.delete();
			return;
		}
		
		Intent intent = new Intent();
		// Images open read-only in the in-app image editor, which gets the plain file path and is
		// started for a result with request code 0.
		if (docFile.getDocType() == DocType.IMAGE) {//如果是图片
            intent.setClassName(context, GTDocImageEditActivity.class.getName());
            intent.putExtra("gtma.doc.image.edit.path",tmpDir + docFile.getFileName());
            intent.putExtra("gtma.doc.image.edit.readonly", true);
            GTLog.write("A_CONTROL","浏览图片文件");
            activity.that.startActivityForResult(intent, 0);
            return;
		}else if( docFile.getDocType() == DocType.DWG){//如果是DWG文件
			// DWG files need an outside viewer. When DocUtil reports that the viewer is not ready,
			// installing it is started instead of opening the file.
			if(DocUtil.dwgViewerOK(context, tmpDir)){//判断CAD组件是否存在
				intent.addFlags(0x00200000);
				intent.setAction("android.intent.action.VIEW");
		        intent.addCategory("android.intent.category.DEFAULT");
		        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		        String type = docFile.getMIMEType();
		        
		        Uri uri;
		        if (Build.VERSION.SDK_INT >= 24) {//兼容Android7.0
		        	uri = FileProvider.getUriForFile(activity,"valsazo.android.gtma.fileProvider",file); 
		        }else{
		        	uri = Uri.fromFile(file);
		        }
		        intent.setDataAndType(uri, type);
				PackageManager packageManager = context.getPackageManager();
				List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
				if (resolveInfoList.size() > 0 ) {
					ComponentName componentName = null;
					// Among the resolved viewers, one particular package is chosen and targeted
					// directly. If it is not present, the user picks a viewer from a chooser.
					for (ResolveInfo resolveInfo : resolveInfoList) {
						if (resolveInfo.activityInfo.packageName.equalsIgnoreCase("com.glodon.drawingexplorer")) {
							componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
							break;
						}
					}
					if (componentName == null) {
						intent = Intent.createChooser(intent, "请选择查看附件的组件");
					}else{
						intent.setComponent(componentName);
					}
					activity.that.startActivity(intent);
					return;
				}
			} else{
				DocUtil.installDwgViewer(context, tmpDir);
				return;
			}
		}else if (docFile.getDocType() == DocType.HTML) {
			MacIntent mintent = new MacIntent(101271006, null);
			GTLog.write("a_control.doc.HTML", "file://" + tmpDir + docFile.getFileName());
    		mintent.putExtra("gtma.doc.view.filename", "file://" + tmpDir + docFile.getFileName());
			activity.startMacActivityForResult(mintent, 0);
			return;
		}
		else if (docFile.getDocType() == DocType.SVG) {
			MacIntent mintent = new MacIntent(101271005, null);
			GTLog.write("a_control.doc.SVG", "file://" + tmpDir + docFile.getFileName());
    		mintent.putExtra("gtma.doc.view.filename", "file://" + tmpDir + docFile.getFileName());
			activity.startMacActivityForResult(mintent, 0);
			return;
		}
		else if (docFile.getDocType() == DocType.Z3D) {
			MacIntent mintent = new MacIntent(101561002, null);
			GTLog.write("a_control.doc.Z3D", "file://" + tmpDir + docFile.getFileName());
    		mintent.putExtra("gtma.doc.view.filename", "file://" + tmpDir + docFile.getFileName());
			activity.startMacActivityForResult(mintent, 0);
			return;
		}
		else if (docFile.getDocType() == DocType.WORD || 
				 docFile.getDocType() == DocType.EXCEL || 
				 docFile.getDocType() == DocType.PPT || 
				 docFile.getDocType() == DocType.TXT   ||
				 docFile.getDocType() == DocType.PDF ) {
			
			
			MacIntent mintent = new MacIntent(101271004, null);
			GTLog.write("a_control.doc", tmpDir + docFile.getFileName());
    		mintent.putExtra("gtma.doc.view.filename", tmpDir + docFile.getFileName());
			activity.startMacActivityForResult(mintent, 0);
			return;
		}
		else{
			//其他类型交给系统中可打开该格式的组件
			intent.addFlags(0x00200000);
			// Any other type goes to a system app that handles its MIME type, always through a
			// chooser. If no app is found, a toast is shown instead.
			intent.setAction("android.intent.action.VIEW");
	        intent.addCategory("android.intent.category.DEFAULT");
	        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	        String type = docFile.getMIMEType();
	        
	        Uri uri;
	        if (Build.VERSION.SDK_INT >= 24) {//兼容Android7.0
	        	uri = FileProvider.getUriForFile(activity,"valsazo.android.gtma.fileProvider",file); 
	        }else{
	        	uri = Uri.fromFile(file);
	        }
	        intent.setDataAndType(uri, type);
			PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
			if (resolveInfoList.size() > 0 ) {
				intent = Intent.createChooser(intent, "请选择查看附件的组件");
				activity.that.startActivity(intent);
				return;
			}else{
				Toast.makeText(context,"没有合适的组件查看这种格式的附件", Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}
	
	/**
	 * 判断文件是否位于附件临时目录内
	 * @param file 附件文件
	 */
	private boolean isInTmpDir(File file) {
		try {
			// Compares canonical paths, so ../ segments and symbolic links are resolved first. The
			// added separator stops a sibling such as tmpdoc2 from matching tmpdoc. For example,
			// tmpDir + "../x" becomes .../GTMA/x, which lacks the prefix, so the result is false.
			// An empty name resolves to tmpDir itself, which also gives false.
			String base = new File(tmpDir).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// If a canonical path cannot be built, the file is treated as outside tmpDir.
			return false;
		}
	}

	/**
	 * 下载并打开该文档
	 * @param docFile 文档的 valsazo.android.gtma.lib.doc.DocFileInfo
	 */
	private void downloadAndOpen(final DocFileInfo docFile) {
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle("正在下载文档附件<" + docFile.getFileName() + ">");
		dialog.setMessage("请稍候...");
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The dialog cannot be cancelled, so the user waits until onDownloaded dismisses it.
		dialog.setCancelable(false);
		dialog.show();
		// new Handler() binds to the looper of the thread that calls this method.
		final GtmaHandlerThread<String> handlerThread = new GtmaHandlerThread<String>(new Handler());
		handlerThread.setDownloadListener(new GtmaHandlerThread.DownloadListener<String>() {
            @Override
            public void onDownloaded(String string) {
            	if (dialog != null) {
        			dialog.dismiss();
        		}
                // The queue is cleared and the thread quits after one file, so every download gets
                // its own thread.
                handlerThread.clearDownloadQueue();
                handlerThread.quit();
                // openDocument checks existence and length again, so a failed or short download
                // ends in a toast instead of opening a partial file.
                openDocument(docFile);
            }
        });
		handlerThread.start();
		// The directory is created before the task is queued. The target path is the same tmpDir
		// path that openDocument reads.
		new File(tmpDir).mkdirs();
		handlerThread.queueDownloadTask(tmpDir + docFile.getFileName(), docFile.getDownloadURL());
		
		
	}
	
	/**
	 * 获取文档附件图标资源ID
	 * @param docFile 文档的 valsazo.android.gtma.lib.doc.DocFileInfo
	 */
	private int getIconResId(DocFileInfo docFile){
		// A null doc type would make this switch throw.
		DocType type = docFile.getDocType();
		switch (type) {
		case WORD:
			return CtrlUtil.getLibRes(context).getIconWordDocActivityResId();
		case EXCEL:
			return CtrlUtil.getLibRes(context).getIconExcelDocActivityResId();
		case PPT:
			return CtrlUtil.getLibRes(context).getIconPPTDocActivityResId();
		case PDF:
			return CtrlUtil.getLibRes(context).getIconPDFDocActivityResId();
		case TXT:
			return CtrlUtil.getLibRes(context).getIconTextDocActivityResId();
		case IMAGE:
			return CtrlUtil.getLibRes(context).getIconImageDocActivityResId();
		case AUDIO:
			return CtrlUtil.getLibRes(context).getIconAudioDocActivityResId();
		case VIDEO:
			return CtrlUtil.getLibRes(context).getIconVideoDocActivityResId();
		case DWG:
			return CtrlUtil.getLibRes(context).getIconDwgDocActivityResId();
		case HTML:
			return CtrlUtil.getLibRes(context).getIconHtmlDocActivityResId();
		case SVG:
			return CtrlUtil.getLibRes(context).getIconSvgDocActivityResId();
		case Z3D:
			return CtrlUtil.getLibRes(context).getIconZ3dDocActivityResId();
		case ZIP:
			// ZIP gets its own icon only when the resource provider implements ILibRes3. Otherwise
			// it falls back to the generic file icon.
			if (CtrlUtil.getLibRes(context) instanceof ILibRes.ILibRes3) {
				return CtrlUtil.getLibRes(context).getIconZipDocActivityResId();
			}
			return CtrlUtil.getLibRes(context).getIconFileDocActivityResId();
		default:
			// Types not listed return 0, and setImageResource(0) shows no image.
			return 0;
		}
		
	}
}
