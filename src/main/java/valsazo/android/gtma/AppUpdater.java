/*
 * Keeps the files in the app-private GTMA/bin directory in step with a file list fetched from a
 * remote service, and starts installing the downloaded package when its version differs from the
 * installed one. checkForUpdates starts the flow. It merges the remote list with a scan of local
 * .mfc files and tags each entry same, toAdd, toUpd or toDel. If anything differs, downloadUpdates
 * deletes stale files and queues downloads on a handler thread. When the last download finishes,
 * checkGtmaVersion compares versions, then the app is relaunched and its process killed. The
 * pendingDownloads counter and the progress dialog are shared between the queuing loop and the
 * download callback.
 */
package valsazo.android.gtma;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.google.gson.reflect.TypeToken;

import app.identity.AppEntrySupport;

import valsazo.android.gtma.lib.net.GtmaHandlerThread;
import valsazo.android.gtma.lib.service.ServiceCallback;
import valsazo.android.gtma.lib.service.ServiceClient;
import valsazo.android.gtma.lib.service.ServiceEndpoint;
import valsazo.android.gtma.lib.service.ServiceParams;
import valsazo.android.gtma.lib.service.ServiceResult;
import valsazo.android.gtma.lib.util.GTLog;
import valsazo.android.gtma.lib.util.MD5;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class AppUpdater {
    /**
     * Absolute bin directory path ending in a slash, so file names are appended to it directly.
     */
    String binDir;
    Activity activity;
    /**
     * Downloads still outstanding: raised while tasks are queued and lowered in the download
     * callback, and the finish step runs only when it reaches zero.
     */
    int pendingDownloads = 0;
    ServiceClient serviceClient;
    ProgressDialog progressDialog;
    /**
     * Set to true when the download list contains GTMA.apk, compared ignoring case.
     */
    boolean apkUpdating = false;

    public AppUpdater(Activity activity, ServiceClient serviceClient) {
        this.activity = activity;
        this.serviceClient = serviceClient;
        // Built from getFilesDir, so the directory sits in app-private storage; scanLocalFiles
        // creates it when it is missing.
        binDir = activity.getFilesDir() + "/GTMA/bin/";
    }

    private void checkGtmaVersion(ArrayList<UpdateInfo> files) {
        // Returns early, with no version check, when AppEntrySupport reports a debug-signed build.
        if (AppEntrySupport.isDebugSigned(activity)) {
            return;
        }
        // no update when the host is unknown or is this server
        if (ServiceEndpoint.get().getHost() == null || ServiceEndpoint.get().getHost().contains("203.0.113.1")) {
            return;
        }
        //1. Read new version from GTMA.mfc file
        PackageInfo packageInfo = activity.getPackageManager().getPackageArchiveInfo(binDir + "GTMA.mfc", 0);
        if (packageInfo == null) {
            GTLog.write("gtma.Update", "fail to get packageInfo of bin/GTMA.mfc");
            return;
        }
        //2. Read current version of the installed package
        int currentVersionCode = -1;
        String currentVersionName = null;
        try {
            PackageInfo currPackageInfo = activity.getPackageManager().getPackageInfo("valsazo.android.gtma", 0);
            currentVersionCode = currPackageInfo.versionCode;
            currentVersionName = currPackageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //3. compare the version. if version differs, update apk
        int packageVersionCode = packageInfo.versionCode;
        String newVersionName = packageInfo.versionName;
        // Both the version code and the name (ignoring case) must match to skip the update; e.g.
        // installed 12/"2.1" against archive 13/"2.1" takes the install branch.
        if (currentVersionCode == packageVersionCode && currentVersionName.equalsIgnoreCase(newVersionName)) {
            GTLog.write("gtma.Update", "No need to update GTMA.apk:" + currentVersionName);
        } else {
            doNothing();
            // remove all VPN connection before update
            VpnManager.getInstance().logoutVpn(
                    activity,
                    ServerManager.getInstance(activity).getDefaultServer());
            GTLog.write("gtma.Update", "Start to update GTMA.apk. " + currentVersionName + " upgrade to " + newVersionName);
            // installApk kills the process after starting the installer, unless it returns early
            // to ask for the install permission.
            installApk();
        }

    }

    /**
     * Download all the files that need changing
     */
    private void downloadUpdates(final ArrayList<UpdateInfo> fileList) {
        doNothing();
        GTLog.write("gtma.Update", "Network OK, Start software update");
        // The spinner cannot be dismissed by touching outside; it stays up until the last download
        // completes or nothing was queued.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("正在下载资源");
        progressDialog.setMessage("请稍候...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        GTLog.write("gtma.Update", "Network OK, Start software update, after show progress dialog");
        // new Handler() binds to the calling thread's looper, so this method must run on a thread
        // that has one.
        final GtmaHandlerThread<String> handlerThread = new GtmaHandlerThread<>(new Handler());
        handlerThread.setDownloadListener(new GtmaHandlerThread.DownloadListener<String>() {
            @Override
            public void onDownloaded(String s) {
                // Runs once per completed download; at zero every queued file is in place, so the
                // queue is cleared, the thread stopped, the retry count reset and the package
                // version checked.
                pendingDownloads--;
                GTLog.write("gtma.Update", "download completed " + s);
                if (pendingDownloads == 0) {
                    progressDialog.cancel();
                    handlerThread.clearDownloadQueue();
                    handlerThread.quit();
                    GTLog.write("gtma.Update", "download tasks all completed, check GTMA update ");
                    AppEntrySupport.resetUpdateRetryTimes(activity);
                    checkGtmaVersion(fileList);

                    // Reached only if checkGtmaVersion did not end the process itself; relaunches
                    // FrameworkActivity in a new task and then kills this process so the app
                    // starts fresh.
                    Intent intent = new Intent();
                    intent.setClass(activity, FrameworkActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    GTLog.write("gtma.Update", "to kill and restart APP");
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
        handlerThread.start();
        // The counter is reset before queuing so a count left from an earlier run does not carry
        // into this one.
        pendingDownloads = 0;
        for (UpdateInfo finfo : fileList) {
            String action = finfo.getAction();
            // Entries to be downloaded are checked against the bin directory first; a name such as
            // "../x.mfc" resolves outside it and is skipped without being counted.
            if ((action.equals("toAdd") || action.equals("toUpd")) && resolveInBinDir(finfo.getMfcFilename()) == null) {
                GTLog.write("gtma.Update", "skip file outside bin directory " + finfo.getMfcFilename());
                continue;
            }
            //step1.delete oldfile if needed
            if (action.equals("toDel")) {
                // toDel entries come from scanLocalFiles, where the filename is already the local
                // .mfc name.
                File oldFile = new File(binDir + finfo.getFilename());
                GTLog.write("gtma.Update", "to delete local file " + oldFile.getName());
                boolean deleted = oldFile.delete();
                GTLog.write("gtma.Update", "delete local file " + oldFile.getName() + (deleted ? " OK" : " Failed"));
            }
            if (action.equals("toUpd")) {
                // For toUpd the stale local copy, stored under its mfc name, is removed before the
                // new copy is queued.
                File oldFile = new File(binDir + finfo.getMfcFilename());
                GTLog.write("gtma.Update", "to delete local file " + oldFile.getName());
                boolean deleted = oldFile.delete();
                GTLog.write("gtma.Update", "delete local file " + oldFile.getName() + (deleted ? " OK":" Failed"));
            }

            //step2.add download task
            if (((finfo.getAction().equals("toAdd")) ||
                    (finfo.getAction().equals("toUpd")))) {
                // Incremented before the task is queued, so each completion finds itself already
                // counted.
                pendingDownloads++;
                if (finfo.getFilename().equalsIgnoreCase("GTMA.apk")) {
                    apkUpdating = true;
                }
                GTLog.write("gtma.Update", "add download task " + finfo.getFilename() + "-" + finfo.getAction());
                // Saved locally under the mfc name but fetched from the endpoint's N_ANDROID path
                // using the server filename.
                handlerThread.queueDownloadTask(binDir + finfo.getMfcFilename(), ServiceEndpoint.get().getEndpoint() + "N_ANDROID/" + finfo.getFilename());


            }
        }
        // With nothing queued no callback will fire, so the dialog and thread are closed here; no
        // version check or restart happens in that case.
        if( pendingDownloads == 0){
            GTLog.write("gtma.Update", "no file need to download");
            progressDialog.cancel();
            handlerThread.quit();
        }
    }

    /*
    * 检查本地文件
    * */
    private ArrayList<UpdateInfo> scanLocalFiles() {
        // Every local .mfc file starts as toDel with its MD5; mergeFileLists later replaces
        // matched ones with remote entries, and only unmatched files keep toDel.
        ArrayList<UpdateInfo> fileList = new ArrayList<UpdateInfo>();
        File binDirectory = new File(binDir);
        if (binDirectory.isDirectory()) {
            File[] mfcFiles = binDirectory.listFiles(new FilenameFilter() {
                @SuppressLint("DefaultLocale")
                public boolean accept(File dir, String name) {
                    // Lower-casing makes the extension test case-insensitive, so "A.MFC" is
                    // included.
                    String filename = name.toLowerCase();
                    return filename.endsWith(".mfc");
                }
            });
            // listFiles returns null on an I/O error, which yields an empty list.
            if (mfcFiles != null) {
                for (File mfc : mfcFiles) {
                    UpdateInfo fileInfo = new UpdateInfo();
                    fileInfo.setFilename(mfc.getName());
                    fileInfo.setMd5Hash(MD5.fileToMD5(mfc));
                    fileInfo.setAction("toDel");
                    fileList.add(fileInfo);
                }
            }
        }else{
            // A missing directory is created and reported as holding no files.
            binDirectory.mkdirs();
        }
        return fileList;
    }

    /**
     * has local any files out of synced with server
     */
    private boolean isSynced(ArrayList<UpdateInfo> fileList) {
        // An empty list counts as synced; any entry not tagged same, including local-only toDel
        // entries, makes the result false, and every such entry is logged.
        boolean result = true;
        for (UpdateInfo fileInfo : fileList) {
            if (!fileInfo.getAction().equals("same")) {
                GTLog.write("gtma.Update", fileInfo.getFilename() + "---" + fileInfo.getAction());
                result = false;
            }
        }
        GTLog.write("gtma.Update", "isSynced " + result);
        return result;
    }

    /*
    * 比较本地和服务器文件的Hash值,获取Filelist
    * */
    private ArrayList<UpdateInfo> mergeFileLists(ArrayList<UpdateInfo> remoteList, ArrayList<UpdateInfo> localList) {
        //check whether remote file & local file is synced
        //markup remoteList, default is toAdd
        for (UpdateInfo item : remoteList) {
            // Every remote entry starts as toAdd and keeps that tag unless a local file with the
            // same mfc name is found.
            item.setAction("toAdd");
        }
        for (UpdateInfo fileInfo : localList) {
            boolean notFound = true;
            for (UpdateInfo remoteFileInfo : remoteList.toArray(new UpdateInfo[0])) {
                // Names match ignoring case and the first match wins; the MD5 then picks the tag,
                // e.g. remote "a.mfc" AB12 against local "A.MFC" ab12 gives same.
                if (remoteFileInfo.getMfcFilename().equalsIgnoreCase(fileInfo.getFilename())) {
                    notFound = false;
                    if (remoteFileInfo.getMd5Hash().equalsIgnoreCase(fileInfo.getMd5Hash())) {
                        remoteFileInfo.setAction("same");
                    } else {
                        remoteFileInfo.setAction("toUpd");
                    }
                    break;
                }
            }
            // Local files the server does not list are appended with their toDel tag; the result
            // is remoteList itself, changed in place.
            if (notFound) {
                remoteList.add(fileInfo);
            }
        }
        return remoteList;
    }

    @SuppressLint("InlinedApi")
    private void requestInstallPermission(){
        // Opens the system screen where the user lets this package install unknown apps; the
        // result returns to the activity with request code 10086.
        Uri packageUri = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,packageUri);
        activity.startActivityForResult(intent, 10086);
    }

    private void doNothing() {
    }

    /**
     * Accepts null and only logs a failed close, so each close in a finally block runs even if an
     * earlier one fails.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            GTLog.write("gtma.Update", "close stream failed", e);
        }
    }

    /**
     * Canonicalising resolves ".." and symbolic links; the target counts as inside only if its
     * path starts with the base path plus a separator. So "../x" under .../GTMA/bin resolves to
     * .../GTMA/x and yields null, as does a null name or a path error.
     */
    private File resolveInBinDir(String name) {
        if (name == null) {
            return null;
        }
        try {
            File base = new File(binDir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            if (target.getPath().startsWith(base.getPath() + File.separator)) {
                return target;
            }
        } catch (IOException e) {
            GTLog.write("gtma.Update", "resolve file path failed " + name, e);
        }
        return null;
    }

    /**
     * Requests the client file list without blocking; scanning, merging and either downloading or
     * checking the version all happen in the callback.
     */
    public void checkForUpdates() {
        ServiceParams params = new ServiceParams();
        params.put("clientType", "A");
        serviceClient.invokeNonBlocking("N_MISPROAS", 100209004, "GetFileList", params, new ServiceCallback() {
            @Override
            public void onServiceResult(String function, int id, String errorMessage, ServiceResult result) {
                // A failed call is ignored, so no update runs this time and no retry is scheduled
                // here.
                if (result.isSuccess()) {
                    // The TypeToken keeps the ArrayList<UpdateInfo> element type for Gson at
                    // runtime.
                    Type type = new TypeToken<ArrayList<UpdateInfo>>() {
                    }.getType();
                    ArrayList<UpdateInfo> remoteFileList = (ArrayList<UpdateInfo>) result.getValue(type);
                    //1. Get local file list
                    ArrayList<UpdateInfo> localFileList = scanLocalFiles();
                    //2. Compare the file list, get updated list
                    ArrayList<UpdateInfo> fileList = mergeFileLists(remoteFileList, localFileList);
                    //3. Download files
                    if (isSynced(fileList)) {
                        // When already in sync only the retry counter is reset and the installed
                        // version checked; the process ends only if an install is started.
                        AppEntrySupport.resetUpdateRetryTimes(activity);
                        checkGtmaVersion(fileList);
                    } else {
                        downloadUpdates(fileList);
                    }

                }
            }
        });
    }


    /**
     * Launches the package installer for the downloaded archive and then kills this process. For
     * one device brand and model the archive is first copied to GTMA.apk and that copy is
     * installed; elsewhere GTMA.mfc is passed directly.
     */
    @SuppressLint("NewApi")
    public void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = null;


        // For the listed brand or model any old GTMA.apk is deleted and the .mfc is copied to a
        // file with an .apk extension.
        if (Build.BRAND.equalsIgnoreCase("OnePlus") || Build.MODEL.equalsIgnoreCase("YW08")) {
            GTLog.write("gtma.Update", "Brand is OnePlus" + " or YW08");
            File File_APK = new File(binDir, "GTMA.apk");
            if(File_APK.exists() && File_APK.isFile()){
                GTLog.write("gtma.Update", "Delete GTMA.apk file");
                File_APK.delete();

            }
            File mfcFile = new File(binDir,"GTMA.mfc");
            File apkFile = new File(binDir,"GTMA.apk");
            FileInputStream fis = null;
            FileOutputStream fos = null;
            FileChannel fcin = null;
            FileChannel fcout = null;
            try {
                fis = new FileInputStream(mfcFile);
                fos = new FileOutputStream(apkFile);
                fcin = fis.getChannel();
                fcout = fos.getChannel();
                // 将fcin的内容复制到fcout
                fcin.transferTo(0, fcin.size(), fcout);
            } catch (IOException e) {
                // A failed copy is only logged; installation still goes ahead with whatever
                // GTMA.apk now holds.
                GTLog.write("gtma.Update", "copy GTMA.mfc to GTMA.apk failed", e);
            } finally {
                // 最后记得关闭文件流
                closeQuietly(fis);
                closeQuietly(fcin);
                closeQuietly(fos);
                closeQuietly(fcout);
            }

            try {
                // 修改文件权限为777，可读，可写，可执行
                String cmd = "chmod 777 " + binDir + "/GTMA.apk";
                Runtime.getRuntime().exec(cmd);

            } catch (IOException exception) {
                GTLog.write("gtma.Update", "modify file permission failed", exception);

            }
            file = new File(binDir, "GTMA.apk");
        } else {
            file = new File(binDir, "GTMA.mfc");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            GTLog.write("gtma.Update", "Build.version:" + Build.VERSION.SDK_INT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Uri contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");


            // On API 26 and above for that brand, if the install permission is missing, the
            // settings screen is opened and the method returns without starting the installer or
            // killing the process.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                if (Build.BRAND.equalsIgnoreCase("OnePlus")) {
                    boolean hasInstallPermission = activity.getPackageManager().canRequestPackageInstalls();
                    GTLog.write("gtma.Update", "Has install permission:" + hasInstallPermission);
                    if (!hasInstallPermission) {
                        requestInstallPermission();
                        return;
                    }
                }

            }

        } else {
            // Below API 24 a plain file URI is given to the installer.
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        activity.startActivity(intent);

        // The process ends right after the installer starts, so callers get no control back on
        // this path.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
