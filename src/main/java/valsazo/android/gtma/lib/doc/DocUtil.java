/*
 * Helps a fragment open the document attachments of a record, and first makes sure the helper apps
 * it needs are installed. view or edit put a group id, or an IDoc and permission bits, into the
 * shared DocFileInfoLab and load file infos through the fragment's service. The load callback
 * calls openDocs, which does one of three things: it reports that there is nothing to show, starts
 * the office app install, or launches DocActivity for a result. Each install method checks an
 * installed version code, downloads an APK into docPath on its own GtmaHandlerThread, and hands
 * the file to the system package installer.
 */
package valsazo.android.gtma.lib.doc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import valsazo.android.gtma.components.a_control.DocActivity;
import valsazo.android.gtma.components.a_control.DocFileInfoLab;
import valsazo.android.gtma.lib.net.GtmaHandlerThread;
import valsazo.android.gtma.lib.net.NetUtil;
import valsazo.android.gtma.lib.oacb.BaseFragment;
import valsazo.android.gtma.lib.util.StringUtil;

import java.io.File;

public class DocUtil {

	// 相机扫描新建文档的Action名
	public static final String CAMSCANNER_ACTION_NAME = "com.intsig.camscanner.NEW_DOC";

	// WPS Office应用程序包名
	public static final String WPS_OFFICE_PACKAGE_NAME = "cn.wps.moffice_eng";
	/**
	 * Looked up only when the package in WPS_OFFICE_PACKAGE_NAME is not installed; either package
	 * can pass the version check.
	 */
	public static final String WPS_OFFICE_PRO_PACKAGE_NAME = "com.kingsoft.moffice_pro";
	public static final String DWG_VIEWER_PACKAGE_NAME = "com.glodon.drawingexplorer";
	// 编辑中文档文件名的键名
	public static final String GTMA_EDITING_DOC_FILENAME = "gtma.editing.doc.filename";

	/**
	 * Creates docPath as a directory if it is not one yet and ignores whether mkdirs succeeds. It
	 * returns true for any installed version, because an absent package yields version code 0.
	 */
	public static boolean camScannerOK(Context context, String docPath) {

		File file = new File(docPath);
		if (!file.isDirectory()) {
			file.mkdirs();
		}
		return (getCamScannerVersionCode(context) > 0);

	}

	/**
	 * Same as camScannerOK, but for the package in DWG_VIEWER_PACKAGE_NAME.
	 */
	public static boolean dwgViewerOK(Context context, String docPath) {

		File file = new File(docPath);
		if (!file.isDirectory()) {
			file.mkdirs();
		}
		return (getDwgViewerVersionCode(context) > 0);
	}

	private static void launchCamScannerApk(Context context, String docPath) {

		// The file is resolved as a child of docPath, but installCamScanner downloads to docPath
		// plus the name by plain concatenation. docPath must therefore end with a path separator
		// for both to name the same file.
		File file = new File(docPath, "CamScanner.apk");
		// A missing file, or one of 1024 bytes or less, counts as a failed download and only
		// produces a toast.
		if (file.isFile() && file.exists() && file.length() > 1024) {
			Intent i = new Intent(android.content.Intent.ACTION_VIEW);
			// NEW_TASK lets startActivity work even when context is not an activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri data = null;
			// From Android N a file Uri handed to another app is rejected. The APK is therefore
			// shared through the FileProvider registered as the package name plus ".fileProvider",
			// with read and write grants; older versions get a plain file Uri.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				data = FileProvider.getUriForFile(context,
						context.getPackageName() + ".fileProvider", file);
			} else {
				data = Uri.fromFile(file);
			}
			i.setDataAndType(
					data,
					"application/vnd.android.package-archive");
			context.startActivity(i);
		} else {
			Toast.makeText(context, "组件下载失败，请检查Internet网络连接", Toast.LENGTH_LONG)
					.show();
		}

	}

	private static void launchDwgViewerApk(Context context, String docPath) {

		// Same flow as launchCamScannerApk, for DWGViewer.apk.
		File file = new File(docPath, "DWGViewer.apk");
		if (file.isFile() && file.exists() && file.length() > 1024) {
			Intent i = new Intent(android.content.Intent.ACTION_VIEW);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri data = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				data = FileProvider.getUriForFile(context,
						context.getPackageName() + ".fileProvider", file);
			} else {
				data = Uri.fromFile(file);
			}
			i.setDataAndType(
					data,
					"application/vnd.android.package-archive");
			context.startActivity(i);
		} else {
			Toast.makeText(context, "组件下载失败，请检查Internet网络连接", Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Supplies the service for loading and the activity for toasts and launches, and receives
	 * DocActivity's result.
	 */
	private BaseFragment fragment;
	/**
	 * Shared instance from DocFileInfoLab.get(); openDocs reads whatever the load methods put into
	 * it.
	 */
	private DocFileInfoLab docFileInfoLab;

	public DocUtil(BaseFragment fragment) {

		docFileInfoLab = DocFileInfoLab.get();
		this.fragment = fragment;
	}

	/**
	 * Returns null when no warning is needed. Mobile data warns above 5*1024*1024 = 5,242,880
	 * bytes and WIFI above 52,428,800 bytes, so an 8 MB file warns on mobile data but gets null on
	 * WIFI. Type 0 always yields the no-network message, and any other type returns null.
	 */
	public static String getNetworkOKMessage(Context context, long fileLength,
			boolean uploading) {

		String message = null;
		int networkType = NetUtil.getNetWorkType(context);

		// 网络类型: 0 无网络, 1 数据网络, 2 WIFI
		if (networkType == 1 && fileLength > 5
				* 1024 * 1024) {
			message = "正在使用数据网络，" + (uploading ? "上传" : "下载")
					+ StringUtil.getSimpleFileSize(fileLength)
					+ "需要较长时间和消耗数据流量\n建议在WIFI环境下处理大附件";
		}
		if (networkType == 2 && fileLength > 5 * 10
				* 1024 * 1024) {
			message = "正在使用WIFI网络，" + (uploading ? "上传" : "下载")
					+ StringUtil.getSimpleFileSize(fileLength) + "需要较长时间";
		}
		if (networkType == 0) {
			message = "当前没有可用的网络";
		}
		return message;

	}

	/**
	 * The caught exception is the not-installed case, which ends up returning 0.
	 */
	private static int getCamScannerVersionCode(Context context) {
		PackageInfo pi = null;
		try {
			pi = context.getPackageManager().getPackageInfo(
					"com.intsig.camscanner", 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (pi == null)
			return 0;

		return pi.versionCode;
	}

	/**
	 * 配置文档扫描所需组件
	 */
	public static void installCamScanner(final Context context,
			final String docPath) {

		if (camScannerOK(context, docPath)) {
			return;
		}
		Toast.makeText(context,
				"文档扫描处理组件(30.8M)没有安装或者版本太低\n\n正在下载安装最新版本...",
				Toast.LENGTH_LONG).show();
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one, such as the main thread.
		final GtmaHandlerThread<String> downloader = new GtmaHandlerThread<>(
				new Handler());
		downloader.setDownloadListener(new GtmaHandlerThread.DownloadListener<String>() {

			@Override
			public void onDownloaded(String data) {

				// Once the APK arrives, the queue is cleared and this call's thread is quit before
				// the installer opens, so every install call uses its own short-lived thread.
				downloader.clearDownloadQueue();
				downloader.quit();
				launchCamScannerApk(context, docPath);
			}
		});
		downloader.start();
		downloader.queueDownloadTask(docPath + "CamScanner.apk",
				"http://m.vendor.example/download/CamScanner.apk");
	}

	/**
	 * 配置DWG图纸查看所需组件
	 */
	public static void installDwgViewer(final Context context,
			final String docPath) {

		// Returns early when any version is installed, so nothing is downloaded.
		if (dwgViewerOK(context, docPath)) {
			return;
		}
		Toast.makeText(context,
				"DWG图纸查看组件(15M)没有安装或者版本太低\n\n正在下载安装最新版本...", Toast.LENGTH_LONG)
				.show();
		final GtmaHandlerThread<String> downloader = new GtmaHandlerThread<>(
				new Handler());
		downloader.setDownloadListener(new GtmaHandlerThread.DownloadListener<String>() {

			@Override
			public void onDownloaded(String data) {

				downloader.clearDownloadQueue();
				downloader.quit();
				launchDwgViewerApk(context, docPath);
			}
		});
		downloader.start();
		downloader.queueDownloadTask(docPath + "DWGViewer.apk",
				"http://m.vendor.example/download/DWGViewer.apk");
	}

	private static int getDwgViewerVersionCode(Context context) {
		PackageInfo pi = null;
		try {
			pi = context.getPackageManager().getPackageInfo(
					DWG_VIEWER_PACKAGE_NAME, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (pi == null)
			return 0;
		return pi.versionCode;
	}

	/**
	 * Tries WPS_OFFICE_PACKAGE_NAME first and falls back to WPS_OFFICE_PRO_PACKAGE_NAME only when
	 * it is missing; 0 means neither is installed.
	 */
	private int getWpsOfficeVersionCode(Context context) {

		PackageInfo pi = null;
		try {
			pi = context.getPackageManager().getPackageInfo(
					WPS_OFFICE_PACKAGE_NAME, 0);
		} catch (PackageManager.NameNotFoundException e) {

			try {
				pi = context.getPackageManager().getPackageInfo(
						WPS_OFFICE_PRO_PACKAGE_NAME, 0);
			} catch (PackageManager.NameNotFoundException e2) {
			}

		}
		if (pi == null)
			return 0;

		return pi.versionCode;
	}

	/**
	 * Clears the shared lab first so file infos from an earlier group do not carry over. Only an
	 * edit request sets PERMISSION_EDIT, and openDocs runs from the load callback.
	 */
	private void loadDocFiles(int grpId, boolean forEdit) {

		docFileInfoLab.clear();
		docFileInfoLab.setGrpId(grpId);
		if (forEdit) {
			docFileInfoLab.setPermission(IDoc.PERMISSION_EDIT);
		}
		docFileInfoLab
				.loadDocFileInfos(
						fragment.getService(),
						new OnAfterLoadDocFileInfosListener() {

							@Override
							public void onAfterLoadDocFileInfos() {

								openDocs();
							}
						});

	}

	private void openDocs() {

		// Stops with a toast only when there is nothing to show and nothing may be added; an empty
		// group that allows adding still opens.
		if (docFileInfoLab.isEmpty() && !docFileInfoLab.isAddable()) {
			Toast.makeText(getActivity(), "文档附件不存在", Toast.LENGTH_LONG).show();
			return;
		}

		// The lab's root group path doubles as the download directory. If the office app is
		// missing or older than version code 136, the download starts and the attachments are not
		// opened, so the user must ask again after installing.
		if (!wpsOfficeOK(getActivity(), docFileInfoLab.getRootGrp())) {
			installWpsOffice(getActivity(), docFileInfoLab.getRootGrp());
			return;
		}
		// 如果有文档附件并且配置组件OK 进入文档附件管理
		Intent i = new Intent();
		i.setClass(getActivity(), DocActivity.class);
		// Started through the fragment so that the result for REQUEST_DOC_ATTACH comes back to the
		// fragment.
		fragment.startActivityForResult(i, IDoc.REQUEST_DOC_ATTACH);

	}

	/**
	 * 编辑DOC_GRPID附件
	 * 
	 * @param grpId
	 *            编辑附件GRPID
	 */
	public void edit(int grpId) {

		loadDocFiles(grpId, true);
	}

	private FragmentActivity getActivity() {
		return fragment.getActivity();
	}

	/**
	 * 配置Office所需组件
	 */
	public void installWpsOffice(final Context context, final String docPath) {

		if (wpsOfficeOK(context, docPath)) {
			return;
		}
		// An instance method, because this toast and the installer launch use the fragment's
		// activity.
		Toast.makeText(getActivity(),
				"文档附件处理组件(20MB)没有安装或者版本太低\n\n正在下载安装最新版本...",
				Toast.LENGTH_LONG).show();
		final GtmaHandlerThread<String> downloader = new GtmaHandlerThread<>(
				new Handler());
		downloader.setDownloadListener(new GtmaHandlerThread.DownloadListener<String>() {

			@Override
			public void onDownloaded(String data) {

				downloader.clearDownloadQueue();
				downloader.quit();
				launchWpsOfficeApk(context, docPath);
			}
		});
		downloader.start();
		downloader.queueDownloadTask(docPath + "WPSOffice.apk",
				"http://m.vendor.example/download/WPSOffice.apk");
	}

	private void launchWpsOfficeApk(Context context, String docPath) {

		File file = new File(docPath, "WPSOffice.apk");
		if (file.isFile() && file.exists() && file.length() > 1024) {
			Intent i = new Intent(android.content.Intent.ACTION_VIEW);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri data = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				data = FileProvider.getUriForFile(context,
						context.getPackageName() + ".fileProvider", file);
			} else {
				data = Uri.fromFile(file);
			}
			i.setDataAndType(
					data,
					"application/vnd.android.package-archive");
			// Unlike the static launch methods, this starts the installer from the fragment's
			// activity rather than from context.
			getActivity().startActivity(i);
		} else {
			Toast.makeText(context, "组件下载失败，请检查Internet网络连接", Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * 查看DOC_GRPID附件
	 * 
	 * @param grpId
	 *            查看附件GRPID
	 */
	public void view(int grpId) {

		loadDocFiles(grpId, false);
	}

	/**
	 * 检查Office是否安装
	 */
	public boolean wpsOfficeOK(Context context, String docPath) {

		File file = new File(docPath);
		if (!file.isDirectory()) {
			file.mkdirs();
		}

		// Version code 136 is the lowest accepted, so an older app, or none (0), fails. Like
		// camScannerOK, it also creates docPath.
		return (getWpsOfficeVersionCode(context) >= 136);

	}

	/**
	 * 查看现有文档附件
	 * 
	 * @param doc
	 *            文档模板实例
	 */
	public void view(IDoc doc) {

		// PERMISSION_VIEW is 0, so no add, delete or edit bit is set.
		view(doc, IDoc.PERMISSION_VIEW);
	}

	/**
	 * 编辑现有文档附件
	 * 
	 * @param doc
	 *            文档模板实例
	 * @param optionalPermission
	 *            可选权限 IDoc.PERMISSION...的组合
	 */
	public void view(IDoc doc, int optionalPermission) {

		// Unlike loadDocFiles, this does not clear the lab; the IDoc and permission bits are set
		// on the shared instance, and loading again ends in openDocs.
		docFileInfoLab.setDoc(doc);
		docFileInfoLab.setPermission(optionalPermission);
		docFileInfoLab
				.loadDocFileInfos(
						fragment.getService(),
						new OnAfterLoadDocFileInfosListener() {

							@Override
							public void onAfterLoadDocFileInfos() {

								openDocs();
							}
						});
	}

	/**
	 * 监听附件数量是否变化
	 * 
	 */
	public interface OnDocCountChangeListener {

		void onDocCountChanged();

	}

	/**
	 * 文档附件信息加载完成后的回调
	 */
	public interface OnAfterLoadDocFileInfosListener {

		void onAfterLoadDocFileInfos();

	}

}
