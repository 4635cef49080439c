/*
 * Shows a document's attachments in a list and opens, downloads, uploads and deletes them against
 * the service endpoint, keeping local copies under the root group directory of the DocFileInfoLab
 * singleton. The list adapter reads the lab's DocFileInfo list directly, so a successful delete
 * edits that list and refreshes the adapter, while a successful upload appends to it and calls the
 * caller's AfterDataChange. The capture methods start another activity for a result and remember
 * the new file name, and the matching *_callback must later run on the same instance to upload it.
 * Each upload, download and delete runs on its own GtmaHandlerThread behind a non-cancelable
 * dialog kept in pBar. Viewing picks an in-app screen or an external app by document type and
 * tracks the open file in the openingFile* fields until clearOpeningFile resets them.
 */
package valsazo.android.gtma.components.a_control;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

import valsazo.android.gtma.lib.base.InfoLab;
import valsazo.android.gtma.lib.doc.DocFileInfo;
import valsazo.android.gtma.lib.doc.DocUtil;
import valsazo.android.gtma.lib.doc.IDoc;
import valsazo.android.gtma.lib.doc.UploadFileResult;
import valsazo.android.gtma.lib.net.GtmaHandlerThread;
import valsazo.android.gtma.lib.oacb.BaseActivity;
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DocFileUtil extends BaseActivity {

    /**
     * Built over docFileInfoLab.getDocFileInfos() rather than doc_list, so any change to the lab's
     * list shows after notifyDataSetChanged.
     */
    private BaseAdapter listAdapter;
    protected ListView listView;
    /**
     * Set only by getFJ, to the same list object the lab holds, not a copy made here.
     */
    public ArrayList<DocFileInfo> doc_list;
    long takeScanTime = 0;
    boolean viewOnlyDocAtOnce = false;
    /**
     * Holds whichever progress dialog was shown last; upload, download and delete each overwrite
     * it, and finish() sets it to null.
     */
    ProgressDialog pBar;
    /**
     * Responses still awaited in the current upload round; each response decrements it, and
     * reaching zero either ends the batch or starts the second round.
     */
    int uploadingCount = 0;
    /**
     * True while the first of several files is uploaded alone to obtain a new group id; the rest
     * are queued only after its response.
     */
    boolean isNewAndMultiFiles = false;
    /**
     * Shared singleton; getFJ fetches it again before loading, so both paths use the same lab.
     */
    DocFileInfoLab docFileInfoLab = DocFileInfoLab.get();
    /**
     * Loads list thumbnails; created in onCreate and stopped in onDestroy, so bindItemView can
     * queue downloads only between the two.
     */
    GtmaHandlerThread<ImageView> imageDownloader;

    /**
     * Name relative to the root group of the file a capture activity is writing; kept in the saved
     * state so it survives recreation while the capture screen is in front.
     */
    String newFileName;
    /**
     * Full path of the same file as newFileName, set by each capture method before the capture
     * activity starts.
     */
    public String FileName;
    /**
     * Set by uploadDocFile: FileId and DOCGRPID from the last successful upload response, FJS to
     * the number of files queued in the batch.
     */
    public float FileId;
    public float FJS;
    public float DOCGRPID;


    /**
     * Request codes used with the caller activity's startActivityForResult; that activity's result
     * handling must match them and call the matching *_callback.
     */
    public static final int REQUEST_TAKE_PHOTO = 11;
    public static final int REQUEST_TAKE_AUDIO = 12;
    public static final int REQUEST_TAKE_VIDEO = 13;
    public static final int REQUEST_TAKE_SCAN = 14;
    public static final int REQUEST_DOC_PICK = 15;
    public static final int REQUEST_IMAGE_EDIT = 16;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(getLibRes().getLayoutDocActivityResId());
        // The Handler is created here, in onCreate on the main thread, and handed to the worker
        // thread.
        imageDownloader = new GtmaHandlerThread<>(new Handler());
        imageDownloader.setDownloadImageListener(new GtmaHandlerThread.DownloadImageListener<ImageView>() {
            @Override
            public void onDownloadedImage(ImageView view, String filePath) {
                // A row whose file is no longer an image sets this view to GONE when rebound, so a
                // late download is not drawn into it.
                if (view.getVisibility() == View.VISIBLE)
                    docFileInfoLab.viewImage(view, filePath);
            }
        });
        // Started before the adapter is set, because getView may queue thumbnail tasks as soon as
        // the list lays out.
        imageDownloader.start();
        listView = (ListView) findViewById(getLibRes().getListViewDocActivityResId());
        listAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                // A lab with no list yet yields an empty list view instead of a null dereference.
                if (docFileInfoLab.getDocFileInfos() == null)
                    return 0;
                else
                    return docFileInfoLab.getDocFileInfos().size();
            }

            @Override
            public Object getItem(int position) {
                return docFileInfoLab.getDocFileInfos().get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Inflates only when the list has no row to recycle; otherwise the old row is
                    // rebound below.
                    convertView = getLayoutInflater().inflate(getLibRes().getLayoutListItemDocActivityResId(), null);
                }
                // bindItemView sets the visibility of every optional view in the row, so a
                // recycled row never keeps icons from its previous file.
                bindItemView(convertView, (DocFileInfo) getItem(position), DocFileUtil.this);
                return convertView;
            }
        };
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the lab's list at click time, so the position maps to the current entry
                // even after uploads or deletes.
                DocFileInfo info = (DocFileInfo) listAdapter.getItem(position);
                viewDocFile(info, false);
            }
        });
        that.getActionBar().setTitle("附件列表");
        if (savedInstanceState == null && docFileInfoLab.isOnlyOneDocFile() && !docFileInfoLab.isEditable()
                && docFileInfoLab.getDocFileInfos().get(0).getDocType() != DocFileInfo.DocType.IMAGE)
            viewOnlyDocAtOnce = true;
    }//onCreate()

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending thumbnail tasks before quitting the thread, so queued downloads for this
        // screen's rows are not run.
        if (imageDownloader != null) {
            imageDownloader.clearDownloadImageQueue();
            imageDownloader.quit();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Brings back the pending capture name after the activity is recreated, so the later
            // *_callback still knows which file to upload.
            newFileName = savedInstanceState.getString("gtma.doc.newfilename");
            takeScanTime = savedInstanceState.getLong("gtma.doc.takescantime");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("gtma.doc.newfilename", newFileName);
        outState.putLong("gtma.doc.takescantime", takeScanTime);
    }

    @Override
    public void finish() {
        // Clearing pBar makes the download listener skip its dismiss if a download finishes after
        // the screen closes.
        pBar = null;
        // Always reports RESULT_OK, whatever was changed.
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Writes the result to root group + dstFileName. With a null srcFilename, the file already
     * there is re-encoded in place. Returns false when the source is not a file, cannot be
     * decoded, or the write or copy fails.
     */
    public boolean compressImage(String srcFilename, String dstFileName) {
        // The destination is always under the root group; with a null source the destination file
        // is both input and output.
        String dstPathFilename = docFileInfoLab.getRootGrp() + dstFileName;
        File mFile = new File(srcFilename == null?dstPathFilename:srcFilename);
        if (mFile.isFile()) {
            // Files under 300 KB (307200 bytes) are not re-encoded; they are only copied, and only
            // when the source is a different path.
            if (mFile.length() < 1024 * 300) {
                // Skipping a copy onto the same path matters because opening the output stream
                // would truncate the very file being read.
                if (srcFilename != null && !srcFilename.equalsIgnoreCase(dstPathFilename)) {
                    copyFile(srcFilename, dstPathFilename);
                }
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath());
                if (bitmap == null) return false;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Starts at JPEG quality 30 and steps down by 10 while the result is over 307200
                // bytes, stopping at 10 at the latest.
                int quality = 30;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                while (true) {
                    byte[] b = baos.toByteArray();
                    // Example: 500 KB at 30 re-encodes at 20; if still 400 KB it re-encodes at 10;
                    // at 10 the quality test fails and the loop ends even if the output is still
                    // over 300 KB.
                    if (b.length > (1024 * 300) && quality > 10) {
                        baos.reset();// 重置baos即清空baos
                        quality -= 10;
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    } else {
                        break;
                    }
                }
                try {
                    FileOutputStream fos = new FileOutputStream(dstPathFilename);
                    try {
                        // Only the final encoding is written, overwriting any existing destination
                        // file.
                        fos.write(baos.toByteArray());
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // The bitmap is recycled on the failure path too, since the early return skips
                    // the recycle after the try.
                    bitmap.recycle();
                    return false;
                }
                bitmap.recycle();
            }
            // Success means the destination exists; a small file already at the destination path
            // returns true untouched.
            return new File(dstPathFilename).isFile();
        } else {
            return false;
        }
    }//compressImage()

    /**
     * Copies with a 1 MB buffer. Errors are only printed; a failed copy leaves no target file.
     */
    public void copyFile(String oldPath$Name, String newPath$Name) {
        try {
            // Any exception from opening, reading or writing ends here and the target is deleted.
            int byteread = 0; // 读取的字节数
            InputStream in = new FileInputStream(oldPath$Name);
            try {
                FileOutputStream out = new FileOutputStream(newPath$Name);
                try {
                    byte[] buffer = new byte[1024 * 1024];
                    while ((byteread = in.read(buffer)) != -1) {
                        out.write(buffer, 0, byteread);
                    }
                    out.flush();
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Deletes whatever is at the target path, even a file that existed before the call,
            // when for example the source cannot be opened.
            new File(newPath$Name).delete();
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }//copyFile(

    public void getFJ(BaseActivity activity, IDoc doc, final InfoLab.AfterDataChange afterGetFJ) {
        // Fetches the singleton again and binds it to this document before loading, so the adapter
        // and later uploads see this document's attachments.
        docFileInfoLab = DocFileInfoLab.get();
        docFileInfoLab.setDoc(doc);
        docFileInfoLab.loadDocFileInfos(activity.getService(), new DocUtil.OnAfterLoadDocFileInfosListener() {
            @Override
            public void onAfterLoadDocFileInfos() {
                // Runs only once loading has finished; doc_list then refers to the lab's list and
                // the caller is notified with a null argument.
                doc_list = docFileInfoLab.getDocFileInfos();
                afterGetFJ.onAfterDataChange(null);
            }
        });
    }

    public void bindItemView(View item, final DocFileInfo info, final BaseActivity activity) {
        ImageView lxImage = (ImageView) item.findViewById(getLibRes().getImageLxDocActivityResId());
        // A zero resource means a type with no icon, and the icon view is hidden.
        int resource = getDocTypeIcon(info);
        if (resource == 0) {
            lxImage.setVisibility(View.GONE);
        } else {
            lxImage.setImageResource(resource);
            lxImage.setVisibility(View.VISIBLE);
        }
        ((TextView) item.findViewById(getLibRes().getTextViewNameDocActivityResId())).setText(info.getFileName());
        ((TextView) item.findViewById(getLibRes().getTextViewWhrDocActivityResId())).setText(info.getWHR());
        ((TextView) item.findViewById(getLibRes().getTextViewSizeDocActivityResId())).setText("  大小:" + StringUtil.getSimpleFileSize(info.getFileSize()) + "  ");
        TextView dateTextView = (TextView) item.findViewById(getLibRes().getTextViewWhsjDocActivityResId());
        String s = DateTimeUtil.datetimeToString(info.getWHSJ());
        // When the timestamp is in the current year, the first five characters of the formatted
        // text are dropped; otherwise the full text is shown.
        if (info.getWHSJ().getYear() == Calendar.getInstance().getTime().getYear())
            s = s.substring(5);
        dateTextView.setText(s);
        ImageView editImage = (ImageView) item.findViewById(getLibRes().getImageEditDocActivityResId());
        // The edit icon needs both the lab's edit permission and an editable file type; clicking
        // it opens the file in editing mode.
        if (docFileInfoLab.isEditable() && info.isEditableDocType()) {
            editImage.setVisibility(View.VISIBLE);
            editImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(that, "正在打开文档编辑......", Toast.LENGTH_SHORT).show();
                    viewDocFile(info, true);
                }
            });
        } else {
            editImage.setVisibility(View.GONE);
        }
        ImageView deleteImage = (ImageView) item.findViewById(getLibRes().getImageDeleteDocActivityResId());
        if (docFileInfoLab.isDeletable()) {
            deleteImage.setVisibility(View.VISIBLE);
            // The listener carries this instance and the row's attachment; confirming the dialog
            // leads to deleteDocFile on this instance.
            deleteImage.setOnClickListener(new DeleteClickListener(DocFileUtil.this, activity, info));
        } else {
            deleteImage.setVisibility(View.GONE);
        }
        ImageView imageView = (ImageView) item.findViewById(getLibRes().getImageViewDocActivityResId());
        // A preview is shown only for image-type entries whose name resolves inside the root
        // group.
        if (resource == getLibRes().getIconImageDocActivityResId() && isInRootGrp(info.getFileName())) {
            imageView.setVisibility(View.VISIBLE);
            String filePathName = docFileInfoLab.getRootGrp() + info.getFileName();
            File image = new File(filePathName);
            // A local copy is decoded directly; otherwise the file is downloaded to the same path
            // and drawn by the listener set in onCreate.
            if (image.isFile()) {
                docFileInfoLab.viewImage(imageView, filePathName);
            } else {
                imageDownloader.queueDownloadImageTask(imageView, filePathName, info.getDownloadURL());
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    private boolean isInRootGrp(String fileName) {
        // A missing name is treated as outside the root.
        if (fileName == null)
            return false;
        try {
            String root = new File(docFileInfoLab.getRootGrp()).getCanonicalPath();
            // The trailing separator keeps a sibling such as root "/a/docs" from matching
            // "/a/docs2/x" by plain prefix.
            if (!root.endsWith(File.separator))
                root = root + File.separator;
            String path = new File(docFileInfoLab.getRootGrp() + fileName).getCanonicalPath();
            // Example: name "../x.jpg" canonicalizes to the parent of the root, does not start
            // with root, and is rejected.
            return path.startsWith(root);
        } catch (IOException e) {
            return false;
        }
    }

    private int getDocTypeIcon(final DocFileInfo info) {
        // Maps each known document type to its icon resource; any other type gets 0.
        DocFileInfo.DocType docType = info.getDocType();
        switch (docType) {
            case WORD:
                return getLibRes().getIconWordDocActivityResId();
            case EXCEL:
                return getLibRes().getIconExcelDocActivityResId();
            case PPT:
                return getLibRes().getIconPPTDocActivityResId();
            case PDF:
                return getLibRes().getIconPDFDocActivityResId();
            case IMAGE:
                return getLibRes().getIconImageDocActivityResId();
            case VIDEO:
                return getLibRes().getIconVideoDocActivityResId();
            case AUDIO:
                return getLibRes().getIconAudioDocActivityResId();
            case TXT:
                return getLibRes().getIconTextDocActivityResId();
            case DWG:
                return getLibRes().getIconDwgDocActivityResId();
            case HTML:
                return getLibRes().getIconHtmlDocActivityResId();
            case SVG:
                return getLibRes().getIconSvgDocActivityResId();
            case Z3D:
                return getLibRes().getIconZ3dDocActivityResId();
            default:
                return 0;
        }
    }

    /**
     * Builds "JSW" + the yyyyMMdd_HHmmss timestamp + extname, so two names made in the same second
     * with the same extension are equal.
     */
    private String getDocNewFilename(String extname) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        date.setTime(calendar.getTimeInMillis());
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return "JSW" + dateFormat.format(date) + extname;
    }

    public void photo(final BaseActivity activity) {
        // The capture starts only after the camera permission is granted; a denial only shows a
        // toast.
        activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, new OnPermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent0 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The name is chosen before the intent is built, so the camera writes to the same
                // path that photo_callback will later upload.
                newFileName = getDocNewFilename(".jpg");
                intent0.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= 24 ?
                        FileProvider.getUriForFile(activity, "valsazo.android.gtma.fileProvider", new File(docFileInfoLab.getRootGrp() + newFileName)) :
                        Uri.fromFile(new File(docFileInfoLab.getRootGrp() + newFileName)));
                FileName=docFileInfoLab.getRootGrp() + newFileName;
                // Started from the caller's activity, so the result reaches that activity and not
                // this one.
                activity.that.startActivityForResult(intent0, REQUEST_TAKE_PHOTO);
            }

            @Override
            public void onDenied() {
                Toast.makeText(that, "APP需要您的相机权限，以便拍照作为附件", Toast.LENGTH_LONG).show();
            }
        });
    }

    public void photo_callback(final BaseActivity activity, final InfoLab.AfterDataChange afterTakePhoto) {
        ArrayList<String> filenames = new ArrayList<>();
        // Uploads the single captured file by its name relative to the root group; the photo is
        // not passed through compressImage.
        filenames.add(newFileName);
        uploadDocFile(filenames, activity, afterTakePhoto);
        // Clearing the name after the call does not affect the upload, because the list already
        // holds the name.
        newFileName = null;
    }

    public void audio(final BaseActivity activity) {
        activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, new OnPermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent0 = new Intent();
                // The recording screen receives the full target path in an extra and writes the
                // audio file there.
                newFileName = getDocNewFilename(".aac");
                FileName=docFileInfoLab.getRootGrp() + newFileName;
                intent0.putExtra("gtma.doc.audio.filename", docFileInfoLab.getRootGrp() + newFileName);
                intent0.setClass(activity.that, DocTakeAudioActivity.class);
                activity.that.startActivityForResult(intent0, REQUEST_TAKE_AUDIO);
            }

            @Override
            public void onDenied() {
                Toast.makeText(that, "APP需要您的录音权限，以便录音作为附件", Toast.LENGTH_LONG).show();
            }
        });
    }

    public void audio_callback(final BaseActivity activity, final InfoLab.AfterDataChange afterTakeAudio) {
        ArrayList<String> filenames = new ArrayList<>();
        filenames.add(newFileName);
        uploadDocFile(filenames, activity, afterTakeAudio);
        newFileName = null;
    }

    public void video(final BaseActivity activity) {
        // Video needs both camera and microphone permissions; if either is denied, a toast is
        // shown and nothing starts.
        activity.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, new OnPermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent0 = new Intent();
                newFileName = getDocNewFilename(".mp4");
                // The recording screen receives the full path it must write the .mp4 to.
                intent0.putExtra("gtma.doc.video.filename", docFileInfoLab.getRootGrp() + newFileName);
                intent0.setClass(activity.that, DocTakeVideoActivity.class);
                FileName=docFileInfoLab.getRootGrp() + newFileName;
                activity.that.startActivityForResult(intent0, REQUEST_TAKE_VIDEO);
            }

            @Override
            public void onDenied() {
                Toast.makeText(that, "APP需要您的相机和录音权限，以便录制视频作为附件", Toast.LENGTH_LONG).show();
            }
        });
    }

    public void video_callback(final BaseActivity activity, final InfoLab.AfterDataChange afterTakeVideo) {
        ArrayList<String> filenames = new ArrayList<>();
        filenames.add(newFileName);
        uploadDocFile(filenames, activity, afterTakeVideo);
        newFileName = null;
    }

    public void document(final BaseActivity activity) {
        Intent intent0 = new Intent();
        // The picker's result carries the path, name and flag extras that document_callback reads.
        intent0.setClass(activity.that, valsazo.android.gtma.components.a_control.DocPickActivity.class);
        activity.that.startActivityForResult(intent0, REQUEST_DOC_PICK);
    }

    /**
     * pathlist and filelist are parallel lists; index i of one belongs with index i of the other.
     * Images are compressed unless the original was requested. A file whose compression reports a
     * missing source or a failed write is left out of the upload, and so is a failed copy.
     */
    public void document_callback(final BaseActivity activity, Intent data, final InfoLab.AfterDataChange afterTakeDocument) {
        ArrayList<String> filenames = new ArrayList<>();
        ArrayList<String> pathFilenames = data.getStringArrayListExtra("gtma.doc.pick.pathlist");
        ArrayList<String> filenames0 = data.getStringArrayListExtra("gtma.doc.pick.filelist");
        boolean isImage = data.getBooleanExtra("gtma.doc.pick.image", false);
        boolean isOriginal = data.getBooleanExtra("gtma.doc.pick.original", false);
        // Each picked file is first put under the root group by its picked name; only names whose
        // file ended up there are uploaded.
        for (int i = 0; i < pathFilenames.size(); i++) {
            if (!isImage || isOriginal) {
                copyFile(pathFilenames.get(i), docFileInfoLab.getRootGrp() + filenames0.get(i));
                // The copy reports nothing, so success is checked by the target file existing.
                if (new File(docFileInfoLab.getRootGrp() + filenames0.get(i)).isFile()) filenames.add(filenames0.get(i));
            } else {
                // Picked images go through compressImage, which re-encodes files of 300 KB or more
                // into the root group.
                if (compressImage(pathFilenames.get(i), filenames0.get(i)))
                    filenames.add(filenames0.get(i));
            }
        }
        // With an empty list, for example when every copy failed, uploadDocFile returns at once
        // without a dialog or a callback.
        uploadDocFile(filenames, activity, afterTakeDocument);
    }

    final private void uploadDocFile(final ArrayList<String> filenames, final BaseActivity activity, final InfoLab.AfterDataChange afterGetFJ) {
        // An empty batch returns before the dialog or thread is created, so afterGetFJ is not
        // called.
        uploadingCount = filenames.size();
        if (uploadingCount == 0)
            return;
        pBar = new ProgressDialog(activity.that);
        pBar.setTitle("正在上传文档附件");
        pBar.setMessage("请稍候...");
        pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be dismissed by the user; it is closed only when the last response of
        // the batch arrives.
        pBar.setCancelable(false);
        pBar.show();
        // Each batch gets its own thread, which the listener quits after the final response.
        final GtmaHandlerThread<String> addDocHandlerThread = new GtmaHandlerThread<>(new Handler());
        addDocHandlerThread.setAddDocListener(new GtmaHandlerThread.AddDocListener<String>() {
            @Override
            public void onAddedDoc(final String filePathName, String response) {
                // A response that does not parse to a result gives null and is reported as a plain
                // failure.
                UploadFileResult uploadFileResult = GTjson.get().fromJson(response, UploadFileResult.class);
                File source = new File(filePathName);
                if (uploadFileResult != null) {
                    if (uploadFileResult.isSuccess()) {
                        DocFileInfo docFileInfo = new DocFileInfo();
                        docFileInfo.setFileId(uploadFileResult.getFileId());
                        // Name, size and time come from the local file, and the id and group come
                        // from the server response.
                        docFileInfo.setFileName(source.getName());
                        docFileInfo.setFileSize(source.length());
                        docFileInfo.setGroupId(uploadFileResult.getGroupId());
                        SysEnvInfo sysEnvInfo = activity.getMacManager().getSysEnvInfo();
                        docFileInfo.setWHR(sysEnvInfo.getUserName());
                        docFileInfo.setWHRID(sysEnvInfo.getUserId());
                        docFileInfo.setWHSJ(new Date(source.lastModified()));
                        // Appending to the lab's list is what makes the new attachment appear in
                        // the adapter.
                        docFileInfoLab.getDocFileInfos().add(docFileInfo);
                        // Recording the group here lets the second round, and later uploads, go
                        // into the group the server created.
                        docFileInfoLab.setGrpId(uploadFileResult.getGroupId());
                        DOCGRPID=uploadFileResult.getGroupId();
                        FileId=uploadFileResult.getFileId();
                        // Called once for each successful file, not once for the whole batch.
                        afterGetFJ.onAfterDataChange(null);
                    } else
                        Toast.makeText(activity, source.getName() + "\n文档上传失败，原因：\n" + uploadFileResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(activity, source.getName() + "\n文档上传失败", Toast.LENGTH_SHORT).show();
                // Failures also count down, so the batch ends even when some files fail.
                if (--uploadingCount == 0) {
                    if (isNewAndMultiFiles) {
                        // the first file created the group; now upload the rest into it
                        isNewAndMultiFiles = false;
                        // Drops the first name from the caller's list, since that file is already
                        // uploaded, before the rest are queued.
                        filenames.remove(0);
                        uploadingCount = filenames.size();
                        for (String filename : filenames) {
                            // The rest are queued with the group id just stored from the first
                            // response.
                            addDocHandlerThread.queueAddDocTask(docFileInfoLab.getRootGrp() + filename, ServiceEndpoint.get().getEndpoint() + "N_MODEL/Dialog/UploadFile.ashx", docFileInfoLab.getGrpId(), "", "", "", "");
                        }
                    } else {
                        // Only the end of the last round closes the dialog and stops the thread.
                        pBar.dismiss();
                        addDocHandlerThread.clearCheckInDocQueue();
                        addDocHandlerThread.quit();
                    }
                }
            }
        });
        addDocHandlerThread.start();
        uploadingCount = filenames.size();
        FJS=uploadingCount;
        // One file, or an existing group, means everything is queued together. Example: three
        // files with group 0 go through the else branch: one upload, then two more.
        if (uploadingCount == 1 || docFileInfoLab.getGrpId() != 0) {
            for (String filename : filenames) {
                addDocHandlerThread.queueAddDocTask(docFileInfoLab.getRootGrp() + filename, ServiceEndpoint.get().getEndpoint() + "N_MODEL/Dialog/UploadFile.ashx", docFileInfoLab.getGrpId(), "", "", "", "");
            }
        } else {
            isNewAndMultiFiles = true;
            uploadingCount = 1;
            // Group id 0 here asks the server to create a new group for the first file.
            addDocHandlerThread.queueAddDocTask(docFileInfoLab.getRootGrp() + filenames.get(0), ServiceEndpoint.get().getEndpoint() + "N_MODEL/Dialog/UploadFile.ashx", 0, "", "", "", "");
        }
    }

    private void viewDocFile(final DocFileInfo info, boolean isEditing) {
        // Names resolving outside the root group are refused before any local file is opened or
        // downloaded.
        if (!isInRootGrp(info.getFileName())) {
            Toast.makeText(that, "附件名称异常", Toast.LENGTH_SHORT).show();
            return;
        }
        File attachmentFile = new File(docFileInfoLab.getRootGrp() + info.getFileName());
        // The opening state is set before the file is opened or downloaded, so doViewFile and
        // clearOpeningFile see it.
        openingFileEditing = isEditing;
        openingFileId = info.getFileId();
        if (attachmentFile.isFile()) {
            doViewFile(info);
        } else {
            // A null message means the download starts at once; a message containing the matched
            // phrase is only shown; any other message asks the user to confirm first.
            String m = DocUtil.getNetworkOKMessage(that, info.getFileSize(), false);
            if (m != null) {
                if (m.contains("没有")) {
                    Toast.makeText(that, m, Toast.LENGTH_SHORT).show();
                } else {
                    new YesNo(that).show(null, m + "\n继续吗？", new YesNo.OnChoiceListener() {
                        @Override
                        public void onYes() {
                            downloadDocFile(info);
                        }

                        @Override
                        public void onNo() {
                        }
                    });
                }
            } else
                downloadDocFile(info);
        }
    }//viewDocFile(final DocFileInfo info)

    /**
     * Attachment id being viewed, or -1 when none; it is reset by clearOpeningFile.
     */
    int openingFileId = -1;
    /**
     * Last-modified time of the backup copy handed to an external app, taken right after the copy
     * is made.
     */
    long openingFileTime = 0;
    boolean openingFileEditing = false;
    /**
     * True only while an image was opened in the editor with editing allowed.
     */
    boolean openingFileImageEditing = false;
    /**
     * Millisecond stamp used in the backup copy's name.
     */
    long bakOpeningFileTime = 0;

    private void doViewFile(final DocFileInfo info) {
        File attachmentFile = new File(docFileInfoLab.getRootGrp() + info.getFileName());
        // Reached after a download too, so a missing file here is reported as a failed download.
        if (!attachmentFile.isFile()) {
            Toast.makeText(that, "附件下载失败", Toast.LENGTH_SHORT).show();
            clearOpeningFile(info);
            return;
        }
        // A size different from the server's record deletes the local copy, so the next view
        // downloads it again.
        if (attachmentFile.length() != info.getFileSize()) {
            Toast.makeText(that, "附件下载失败, 文件长度异常", Toast.LENGTH_SHORT).show();
            attachmentFile.delete();
            clearOpeningFile(info);
        } else {
            Intent it = new Intent();
            // Images open in the in-app editor, read-only unless the edit icon was used.
            if (info.getDocType() == DocFileInfo.DocType.IMAGE) {
                it.setClassName(that, GTDocImageEditActivity.class.getName());
                it.putExtra("gtma.doc.image.edit.path", docFileInfoLab.getRootGrp() + info.getFileName());
                if (openingFileEditing) {
                    openingFileImageEditing = true;
                    it.putExtra("gtma.doc.image.edit.readonly", false);
                } else {
                    openingFileImageEditing = false;
                    it.putExtra("gtma.doc.image.edit.readonly", true);
                }
                startActivityForResult(it, REQUEST_IMAGE_EDIT);
            } else if (info.getDocType() == DocFileInfo.DocType.DWG) {
                // Without a usable DWG viewer the install flow runs instead of opening the file.
                if (DocUtil.dwgViewerOK(that, docFileInfoLab.getRootGrp())) {
                    it.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    it.setAction(Intent.ACTION_VIEW);
                    it.addCategory(Intent.CATEGORY_DEFAULT);
                    it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    String fileType = info.getMIMEType();
                    it.setDataAndType(Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(that, "valsazo.android.gtma.fileProvider", attachmentFile) : Uri.fromFile(attachmentFile), fileType);
                    List<ResolveInfo> infos = getPackageManager().queryIntentActivities(it, 0);
                    if (infos.size() > 0) {
                        ComponentName comp = null;
                        boolean have_dwg_viewer = false;
                        for (ResolveInfo ri : infos) {
                            // A handler from this one package is used directly; otherwise the user
                            // picks from a chooser.
                            if (ri.activityInfo.packageName.equalsIgnoreCase("com.glodon.drawingexplorer")) {
                                comp = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
                                have_dwg_viewer = true;
                                break;
                            }
                        }
                        if (!have_dwg_viewer) {
                            Intent choice = Intent.createChooser(it, "请选择查看附件的组件");
                            it = choice;
                        } else
                            it.setComponent(comp);
                        startActivity(it);
                    }
                } else
                    DocUtil.installDwgViewer(that, docFileInfoLab.getRootGrp());
            } else if (info.getDocType() == DocFileInfo.DocType.HTML) {
                MacIntent mi = new MacIntent(101271006, null);
                GTLog.write("a_control.doc.HTML", "file://" + docFileInfoLab.getRootGrp() + info.getFileName());
                mi.putExtra("gtma.doc.view.filename", "file://" + docFileInfoLab.getRootGrp() + info.getFileName());
                startMacActivityForResult(mi, 0);
            } else if (info.getDocType() == DocFileInfo.DocType.SVG) {
                MacIntent mi = new MacIntent(101271005, null);
                GTLog.write("a_control.doc.SVG", "file://" + docFileInfoLab.getRootGrp() + info.getFileName());
                mi.putExtra("gtma.doc.view.filename", "file://" + docFileInfoLab.getRootGrp() + info.getFileName());
                startMacActivityForResult(mi, 0);
            } else if (info.getDocType() == DocFileInfo.DocType.Z3D) {
                MacIntent mi = new MacIntent(101561002, null);
                GTLog.write("a_control.doc.Z3D", "file://" + docFileInfoLab.getRootGrp() + info.getFileName());
                mi.putExtra("gtma.doc.view.filename", "file://" + docFileInfoLab.getRootGrp() + info.getFileName());
                startMacActivityForResult(mi, 0);
            } else if (openingFileEditing || (info.getDocType() != DocFileInfo.DocType.WORD && info.getDocType() != DocFileInfo.DocType.EXCEL && info.getDocType() != DocFileInfo.DocType.PPT
                    && info.getDocType() != DocFileInfo.DocType.TXT
                    && info.getDocType() != DocFileInfo.DocType.PDF)) {
                openingFileImageEditing = false;
                it.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                it.setAction(Intent.ACTION_VIEW);
                it.addCategory(Intent.CATEGORY_DEFAULT);
                it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                String fileType = info.getMIMEType();
                it.setDataAndType(Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(that, "valsazo.android.gtma.fileProvider", attachmentFile) : Uri.fromFile(attachmentFile), fileType);
                // Lists the apps that can handle the intent; with none, the toast below is shown
                // and the opening state is cleared.
                List<ResolveInfo> infos = getPackageManager().queryIntentActivities(it, 0);
                ComponentName comp = null;
                if (infos.size() > 0) {
                    for (ResolveInfo ri : infos) {
                        // Either of these two package names is preferred and opened directly with
                        // its extras.
                        if (ri.activityInfo.packageName.equalsIgnoreCase("cn.wps.moffice_eng") || ri.activityInfo.packageName.equalsIgnoreCase("com.kingsoft.moffice_pro")) {
                            comp = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
                            break;
                        }
                    }
                    // For editable types, or when a preferred app exists, the app gets a backup
                    // copy of the file rather than the original.
                    if (info.isEditableDocType() || comp != null) {//以可编辑的方式打开
                        Calendar calendar = Calendar.getInstance();
                        bakOpeningFileTime = calendar.getTimeInMillis();
                        // Example: file "a.docx" and stamp 123 give "_123a.docx" in the root
                        // group.
                        String pathBakFilePathName = docFileInfoLab.getRootGrp() + "_" + bakOpeningFileTime + info.getFileName();
                        copyFile(docFileInfoLab.getRootGrp() + info.getFileName(), pathBakFilePathName);
                        File att = new File(pathBakFilePathName);
                        openingFileTime = att.lastModified();
                        // The intent's data is replaced so it points at the backup copy.
                        it.setDataAndType(Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(that, "valsazo.android.gtma.fileProvider", att) : Uri.fromFile(att), fileType);
                    }
                    // Archives, and the case with no preferred app, go through a chooser even if a
                    // preferred app was found.
                    if (comp == null || info.getFileExtname().equalsIgnoreCase(".rar") || info.getFileExtname().equalsIgnoreCase(".zip")) {
                        Intent choice = Intent.createChooser(it, "请选择查看附件的组件");
                        it = choice;
                    } else {
                        it.setComponent(comp);
                        if (!openingFileEditing)
                            it.putExtra("OpenMode", "ReadOnly");
                        it.putExtra("SendSaveBroad", true);
                        it.putExtra("SendCloseBroad", true);
                        it.putExtra("BackKeyDown", true);
                        it.putExtra("ThirdPackage", getPackageName());
                        it.putExtra("ClearBuffer", true);
                        it.putExtra("ClearTrace", true);
                        it.putExtra("ClearFile", true);
                        it.putExtra("CacheFileInvisible", false);
                    }
                    startActivity(it);
                } else {
                    Toast.makeText(that, "没有合适的组件查看这种格式的附件", Toast.LENGTH_SHORT).show();
                    clearOpeningFile(info);
                }
            } else {
                MacIntent mi = new MacIntent(101271004, null);
                GTLog.write("a_control.doc", docFileInfoLab.getRootGrp() + info.getFileName());
                mi.putExtra("gtma.doc.view.filename", docFileInfoLab.getRootGrp() + info.getFileName());
                startMacActivityForResult(mi, 0);
            }
        }
    }//doViewFile(final DocFileInfo info)

    private void clearOpeningFile(final DocFileInfo info) {
        // Resets the tracking fields; openingFileImageEditing is not reset here.
        openingFileId = -1;
        openingFileTime = 0;
        openingFileEditing = false;
        bakOpeningFileTime = 0;
        // When the list holds one file and allows no add, delete or edit, the screen closes once
        // that file is done with.
        if (docFileInfoLab.isOnlyOneDocFile() && !docFileInfoLab.isAddable() && !docFileInfoLab.isDeletable() && !docFileInfoLab.isEditable())
            finish();
    }

    private void checkInDocFile(final DocFileInfo info, final BaseActivity activity) {
        pBar = new ProgressDialog(that);
        pBar.setTitle("正在上传修改后的文档附件");
        pBar.setMessage("请稍候...");
        pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pBar.setCancelable(false);
        pBar.show();
        final GtmaHandlerThread<String> checkInDocHandlerThread = new GtmaHandlerThread<>(new Handler());
        checkInDocHandlerThread.setCheckInDocListener(new GtmaHandlerThread.CheckInDocListener<String>() {
            @Override
            public void onCheckedInDoc(String filePathName, String response) {
                pBar.dismiss();
                checkInDocHandlerThread.clearCheckInDocQueue();
                checkInDocHandlerThread.quit();
                int m = response.indexOf("=errorMessage@");
                if (m >= 0) {
                    Toast.makeText(that, response.substring(15, m) + "\n 你修改的内容已被舍弃", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(that, "文档上传成功", Toast.LENGTH_SHORT).show();
                    File file = new File(filePathName);
                    info.setFileSize(file.length());
                    SysEnvInfo sysEnvInfo = activity.getMacManager().getSysEnvInfo();
                    info.setWHR(sysEnvInfo.getUserName());
                    info.setWHRID(sysEnvInfo.getUserId());
                    info.setWHSJ(new Date(file.lastModified()));
                    listAdapter.notifyDataSetChanged();
                }
                clearOpeningFile(info);
            }
        });
        checkInDocHandlerThread.start();
        checkInDocHandlerThread.queueCheckInDocTask(docFileInfoLab.getRootGrp() + info.getFileName(),
                ServiceEndpoint.get().getEndpoint() + "COMPONENTS/N_PUBLIC/DocumentUpLoad.aspx?WJID=" + info.getFileId() + "&GRPID=" + info.getGroupId());
    }

    private void downloadDocFile(final DocFileInfo info) {
        // The title names the file; the dialog stays until the download listener runs.
        pBar = new ProgressDialog(that);
        pBar.setTitle("正在下载文档附件<" + info.getFileName() + ">");
        pBar.setMessage("请稍候...");
        pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pBar.setCancelable(false);
        pBar.show();
        final GtmaHandlerThread<String> downloadHandlerThread = new GtmaHandlerThread<>(new Handler());
        downloadHandlerThread.setDownloadListener(new GtmaHandlerThread.DownloadListener<String>() {
            @Override
            public void onDownloaded(String filePathName) {
                // pBar may already be null if finish() ran while the download was in progress.
                if (pBar != null)
                    pBar.dismiss();
                downloadHandlerThread.clearDownloadQueue();
                downloadHandlerThread.quit();
                // doViewFile checks that the file exists and has the expected size, so a failed
                // download is reported there.
                doViewFile(info);
            }
        });
        downloadHandlerThread.start();
        // Downloads into the same root-group path that viewDocFile checked.
        downloadHandlerThread.queueDownloadTask(docFileInfoLab.getRootGrp() + info.getFileName(), info.getDownloadURL());
    }

    final void deleteDocFile(final DocFileInfo info) {
        // The local path is fixed before the request, so the listener deletes the same file that
        // was named in it.
        final String filePathName = docFileInfoLab.getRootGrp() + info.getFileName();
        pBar = new ProgressDialog(that);
        pBar.setTitle("正在删除文档附件<" + info.getFileName() + ">");
        pBar.setMessage("请稍候...");
        pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pBar.setCancelable(false);
        pBar.show();
        final GtmaHandlerThread<String> deleteDocHandlerThread = new GtmaHandlerThread<>(new Handler());
        deleteDocHandlerThread.setDeleteDocListener(new GtmaHandlerThread.DeleteDocListener<String>() {
            @Override
            public void onDeletedDoc(String deletedFilePathName, String response) {
                pBar.dismiss();
                deleteDocHandlerThread.clearDeleteDocQueue();
                deleteDocHandlerThread.quit();
                UploadFileResult uploadFileResult = GTjson.get().fromJson(response, UploadFileResult.class);
                if (uploadFileResult != null) {
                    if (uploadFileResult.isSuccess()) {
                        // The entry is removed from the lab's list only when the server reports
                        // success.
                        docFileInfoLab.getDocFileInfos().remove(info);
                        // Keeps the document's attachment count in step with the list after a
                        // removal.
                        docFileInfoLab.getDocEditable().setFJS(docFileInfoLab.getDocEditable().getFJS() - 1);
                        listAdapter.notifyDataSetChanged();
                        File file = new File(filePathName);
                        // The local copy is deleted only if it exists and its name resolves inside
                        // the root group.
                        if (file.isFile() && isInRootGrp(info.getFileName()))
                            file.delete();
                        Toast.makeText(that, "文档删除成功", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(that, "文档删除失败，原因：\n" + uploadFileResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(that, "文档删除失败", Toast.LENGTH_SHORT).show();
            }
        });
        deleteDocHandlerThread.start();
        // The request carries the group and file ids plus the document's table, condition and
        // field names taken from getDocEditable.
        deleteDocHandlerThread.queueDeleteDocTask(filePathName, ServiceEndpoint.get().getEndpoint() + "N_MODEL/Dialog/UploadFile.ashx"
                , info.getGroupId(), info.getFileId(), docFileInfoLab.getDocEditable().getDocTableName(), docFileInfoLab.getDocEditable().getDocCondition(), docFileInfoLab.getDocEditable().getDocGrpIdField(), docFileInfoLab.getDocEditable().getDocFjsField());
    }//deleteDocFile(final DocFileInfo info)

}
