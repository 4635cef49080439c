/*
 * Keeps one shared record of the current document, the attachment list of its group and the user's
 * rights on it, and handles the local copies of those attachments. A caller sets the document with
 * setDoc, which empties the local folder and resets the old state, then takes the document's group
 * id. loadDocFileInfos then fetches the group's file list from the service, and setPermission
 * turns a bit mask into the add, edit and delete flags. uploadDocFile sends a file from the root
 * folder either as a new attachment or as a check-in over an existing one, updating the cached
 * list, the document's group id and its attachment count. The two viewImage methods show a local
 * picture, either through another app or scaled into an ImageView.
 */
package valsazo.android.gtma.components.a_control;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import valsazo.android.gtma.lib.doc.DocFileInfo;
import valsazo.android.gtma.lib.doc.DocUtil;
import valsazo.android.gtma.lib.doc.IDoc;
import valsazo.android.gtma.lib.doc.IDocEditable;
import valsazo.android.gtma.lib.doc.UploadFileResult;
import valsazo.android.gtma.lib.net.GtmaHandlerThread;
import valsazo.android.gtma.lib.oacb.IMacActivity;
import valsazo.android.gtma.lib.oacb.SysEnvInfo;
import valsazo.android.gtma.lib.service.ServiceCallback;
import valsazo.android.gtma.lib.service.ServiceClient;
import valsazo.android.gtma.lib.service.ServiceEndpoint;
import valsazo.android.gtma.lib.service.ServiceParams;
import valsazo.android.gtma.lib.service.ServiceResult;
import valsazo.android.gtma.lib.util.CtrlUtil;
import valsazo.android.gtma.lib.util.GTjson;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * 关联档案文件信息实验室
 */

public class DocFileInfoLab {
    /**
     * Created lazily by get() with no locking, and kept for the life of the process.
     */
    private static DocFileInfoLab instance;

    /**
     * Set from bits 1, 2 and 4 of the mask in setPermission and reset by clear(); the per-kind add
     * flags below take bits 8 through 0x80.
     */
    boolean addable = false;
    boolean editable = false;
    boolean deletable = false;
    private boolean addablePhoto, addableAudio, addableVideo, addablePick, addableScan;

    IDoc doc;
    /**
     * The same object as doc when it implements IDocEditable, otherwise null; the upload code
     * calls it without a null check, so uploading needs an editable document.
     */
    IDocEditable docEditable;

    /**
     * The cached attachment list of grpId. Null means not loaded, which isLoaded and isEmpty both
     * read.
     */
    ArrayList<DocFileInfo> docFileInfos;
    /**
     * Zero means the document has no attachment group yet: loading then skips the service, and a
     * first upload takes the group id the server returns.
     */
    int grpId;
    /**
     * Static, so it outlives document changes. Paths are built as rootGrp + fileName with no
     * separator added, so it must end with one.
     */
    static String rootGrp;

    public static DocFileInfoLab get() {
        if (instance == null)
            instance = new DocFileInfoLab();
        return instance;
    }

    public static void setRootGrp(String root) {
        rootGrp = root;
    }

    /**
     * Deletes the direct entries of the root folder, or creates the folder when it is not a
     * directory. grpId, docEditable and the per-kind add flags are left as they are; setDoc
     * overwrites the first two right after calling this.
     */
    public void clear() {
        this.doc = null;
        this.docFileInfos = null;
        addable = false;
        editable = false;
        deletable = false;

        //清空根目录下的文件，目录不存在时创建
        File file = new File(rootGrp);

        if (file.isDirectory()) {
            File[] arry = file.listFiles();
            if (arry != null)
                for (File childFile : arry) {
                    childFile.delete();
                }
        } else {
            file.mkdirs();
        }
    }

    public IDoc getDoc() {
        return doc;
    }

    public IDocEditable getDocEditable() {
        return docEditable;
    }

    public DocFileInfo getDocFileInfoByFileId(int fileId) {
        if (docFileInfos == null)
            return null;
        for (DocFileInfo f : docFileInfos)
            if (f.getFileId() == fileId)
                return f;
        return null;
    }

    /**
     * The name match ignores case, so upload treats "A.JPG" and "a.jpg" as the same attachment and
     * checks in over it. The first match wins.
     */
    public DocFileInfo getDocFileInfoByFileName(String fileName) {
        if (docFileInfos == null)
            return null;
        for (DocFileInfo f : docFileInfos)
            if (f.getFileName().equalsIgnoreCase(fileName))
                return f;
        return null;
    }

    /**
     * Creates an empty list when none is cached, which also makes isLoaded true for the current
     * group without any fetch.
     */
    public ArrayList<DocFileInfo> getDocFileInfos() {
        if (docFileInfos == null)
            docFileInfos = new ArrayList<>();
        return docFileInfos;
    }

    public int getGrpId() {
        return grpId;
    }

    public String getRootGrp() {
        return rootGrp;
    }

    public boolean isAddable() {
        return addable;
    }

    public boolean isAddable_audio() {
        return addableAudio;
    }

    public boolean isAddable_photo() {
        return addablePhoto;
    }

    public boolean isAddable_pick() {
        return addablePick;
    }

    public boolean isAddable_scan() {
        return addableScan;
    }

    public boolean isAddable_video() {
        return addableVideo;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isEmpty() {
        return docFileInfos == null || docFileInfos.size() == 0;
    }

    public boolean isLoaded(int grpId) {
        return this.grpId == grpId && docFileInfos != null;
    }

    public boolean isOnlyOneDocFile() {
        return docFileInfos != null && docFileInfos.size() == 1;
    }

    /**
     * With no group there is nothing to fetch, and the listener fires at once. Otherwise the call
     * returns at once and the callback replaces the list only on success. The listener is called
     * either way, so it must not assume the list changed.
     */
    public void loadDocFileInfos(ServiceClient client, DocUtil.OnAfterLoadDocFileInfosListener listener) {
        if (grpId != 0) {
            ServiceParams p = new ServiceParams();
            p.put("groupId", grpId);
            client.invokeNonBlocking("N_WDJK", 100212001, "GetFilesInfoOnlyAttach", p, new ServiceCallback() {
                @Override
                public void onServiceResult(String app, int module, String method, ServiceResult result) {
                    if (result.isSuccess()) {
                        ArrayList<DocFileInfo> fileInfos = (ArrayList<DocFileInfo>) result.getValue(new TypeToken<ArrayList<DocFileInfo>>() {
                        }.getType());
                        setDocFileInfos(fileInfos);
                    }
                    if (listener != null) {
                        listener.onAfterLoadDocFileInfos();
                    }
                }
            });
        } else if (listener != null) {
            listener.onAfterLoadDocFileInfos();
        }
    }

    /**
     * Acts only when the document is a different object, so passing the same one keeps the cached
     * list and the local files. A new document must be non-null, because its group id is read.
     */
    public void setDoc(IDoc doc) {
        if (this.doc != doc) {
            this.clear();
            this.doc = doc;
            if (doc instanceof IDocEditable) {
                docEditable = (IDocEditable) doc;
            } else {
                docEditable = null;
            }

            setGrpId(doc.getDOCGRPID());
        }
    }

    public void setDocFileInfos(ArrayList<DocFileInfo> docFileInfos) {
        this.docFileInfos = docFileInfos;
    }

    public void setGrpId(int grpId) {
        this.grpId = grpId;
    }

    /**
     * Without an editable document all eight flags are cleared, whatever the mask. Example: flags
     * 0x0B (1+2+8) gives addable, editable and addablePhoto, and leaves deletable and the other
     * kinds false.
     */
    public void setPermission(int flags) {
        if (doc == null || !(doc instanceof IDocEditable)) {
            addable = false;
            editable = false;
            deletable = false;

            addablePhoto = false;
            addableAudio = false;
            addableVideo = false;
            addablePick = false;
            addableScan = false;
        } else {
            addable = (flags & 1) != 0;
            editable = (flags & 2) != 0;
            deletable = (flags & 4) != 0;

            addablePhoto = (flags & 8) != 0;
            addableAudio = (flags & 0x10) != 0;
            addableVideo = (flags & 0x20) != 0;
            addablePick = (flags & 0x40) != 0;
            addableScan = (flags & 0x80) != 0;
        }
    }

    /**
     * 上传文件
     * */
    public void uploadDocFile(final Context context, final String fileName, final DocUtil.OnDocCountChangeListener listener) {
        // The Handler is built on the calling thread's Looper, so this method must run on a thread
        // that has one, such as the UI thread. Each upload gets its own worker, which is quit in
        // the callback.
        final GtmaHandlerThread thread = new GtmaHandlerThread(new Handler());
        // A name already in the cached list means a check-in over that file; otherwise the file is
        // uploaded as a new attachment.
        DocFileInfo docFileInfo = getDocFileInfoByFileName(fileName);
        if (docFileInfo == null) {
            //上传文件(新增)
            thread.setAddDocListener(new GtmaHandlerThread.AddDocListener<String>() {
                @Override
                public void onAddedDoc(String docPath, String response) {
                    // The worker serves just this one task, so its queue is cleared and it is
                    // stopped before the response is handled.
                    thread.clearCheckInDocQueue();
                    thread.quit();

                    UploadFileResult result = GTjson.get().fromJson(response, UploadFileResult.class);
                    File file = new File(docPath);
                    // A response that does not parse gives only a failure toast and no listener
                    // call. A parsed one notifies the listener whether it succeeded or not.
                    if (result != null) {
                        if (result.isSuccess()) {
                            DocFileInfo docFileInfo1 = new DocFileInfo();
                            docFileInfo1.setFileId(result.getFileId());
                            docFileInfo1.setFileName(file.getName());
                            docFileInfo1.setFileSize(file.length());
                            docFileInfo1.setGroupId(result.getGroupId());

                            if (context instanceof IMacActivity) {
                                SysEnvInfo sysEnvInfo = ((IMacActivity) context).getMacManager().getSysEnvInfo();
                                docFileInfo1.setWHR(sysEnvInfo.getUserName());
                                docFileInfo1.setWHRID(sysEnvInfo.getUserId());
                            }
                            docFileInfo1.setWHSJ(new Date(file.lastModified()));

                            // On success the new entry joins the cached list. The group id the
                            // server returned is stored on both the lab and the document, and the
                            // attachment count goes up by one. This is how a document that started
                            // with grpId 0 gets its group.
                            getDocFileInfos().add(docFileInfo1);

                            setGrpId(result.getGroupId());
                            getDocEditable().setDOCGRPID(result.getGroupId());
                            getDocEditable().setFJS(getDocEditable().getFJS() + 1);

                            Toast.makeText(context, file.getName() + "\n文档上传成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, file.getName() + "\n文档上传失败，原因：\n" + result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        }

                        if (listener != null)
                            listener.onDocCountChanged();
                    } else {
                        Toast.makeText(context, file.getName() + "\n文档上传失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            thread.start();

            String url = ServiceEndpoint.get().getEndpoint() + "N_MODEL/Dialog/UploadFile.ashx";
            // The local path is the root folder plus the file name. The current group id (possibly
            // 0) and the document's table, condition and field names are sent with it.
            thread.queueAddDocTask(
                    getRootGrp() + fileName,
                    url,
                    getGrpId(),
                    getDocEditable().getDocTableName(),
                    getDocEditable().getDocCondition(),
                    getDocEditable().getDocGrpIdField(),
                    getDocEditable().getDocFjsField());
        } else {
            //签入文档(替换已有文件)
            thread.setCheckInDocListener(new GtmaHandlerThread.CheckInDocListener<String>() {
                @Override
                public void onCheckedInDoc(String docPath, String response) {
                    thread.clearCheckInDocQueue();
                    thread.quit();

                    // A response containing the marker means failure, and the text from index 15
                    // up to the marker is shown. On success the existing entry's size, maintainer
                    // and time are refreshed in place; the list length, the count and the listener
                    // are untouched.
                    int pos = response.indexOf("=errorMessage@");
                    if (pos >= 0) {
                        // 签入失败
                        Toast.makeText(context,
                                response.substring(15, pos) + "\n " + "你修改的内容已被舍弃",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "文档上传成功", Toast.LENGTH_SHORT).show();
                        File file = new File(docPath);
                        docFileInfo.setFileSize(file.length());
                        if (context instanceof IMacActivity) {
                            SysEnvInfo sysEnvInfo = ((IMacActivity) context).getMacManager().getSysEnvInfo();
                            docFileInfo.setWHR(sysEnvInfo.getUserName());
                            docFileInfo.setWHRID(sysEnvInfo.getUserId());
                        }
                        docFileInfo.setWHSJ(new Date(file.lastModified()));
                    }
                }
            });

            thread.start();

            // The URL carries the existing file id and group id as query parameters.
            String url = ServiceEndpoint.get().getEndpoint() +
                    "COMPONENTS/N_PUBLIC/DocumentUpLoad.aspx?WJID=" + docFileInfo.getFileId() +
                    "&GRPID=" + docFileInfo.getGroupId();
            thread.queueCheckInDocTask(
                    getRootGrp() + docFileInfo.getFileName(),
                    url);
        }
    }

    public void viewImage(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // FLAG_ACTIVITY_NEW_TASK lets the intent start even from a context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        File file = new File(path);
        // A uri of the app's FileProvider lets the viewer read the private copy; a file uri would
        // throw FileUriExposedException.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file), "image/*");
        // The authority above is the package name plus ".fileProvider" and must match the app's
        // declared provider. Without this read grant the viewer could not open the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context = CtrlUtil.getActivity(context);
        context.startActivity(intent);
    }

    public void viewImage(ImageView imageView, String path) {
        ServiceEndpoint endpoint = ServiceEndpoint.get();
        int width = endpoint.getScreenWidthPixels();
        int height = endpoint.getScreenHeightPixels();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the picture's size is read and no bitmap is built.
        BitmapFactory.decodeFile(path, opts);

        int picWidth = opts.outWidth; //图片的宽
        int picHeight = opts.outHeight; // 图片的高

        // The factor is the picture's shorter side over the matching screen side. Example: a
        // 4000x3000 picture on a 1080x1920 screen is wider than high, so num = round(3000/1920) =
        // 2 and it is decoded at 2000x1500. A result of 0 or 1 decodes at full size.
        int num = 1;
        if (picHeight > height || picWidth > width) {
            if (picWidth > picHeight) {
                num = Math.round(picHeight / (float) height);
            } else {
                num = Math.round(picWidth / (float) width);
            }
        }

        BitmapFactory.Options sampleOpts = new BitmapFactory.Options();
        sampleOpts.inSampleSize = num;
        imageView.setImageBitmap(BitmapFactory.decodeFile(path, sampleOpts));
    }

    /**
     * Sets the document and starts a load with no listener, returning before the list arrives.
     * When the document is the same one, its cached list is kept, but the fetch still runs if it
     * has a group.
     */
    public static DocFileInfoLab get(ServiceClient client, IDoc doc) {
        DocFileInfoLab lab = DocFileInfoLab.get();
        lab.setDoc(doc);
        lab.loadDocFileInfos(client, null);
        return lab;
    }
}
