/*
 * Shows a document's image files as one large image beside a vertical list of thumbnails, loading
 * each file from disk or queuing a download when it is not there yet. loadimage attaches the
 * DocFileInfoLab, reloads file infos only for a different document, then refreshes the adapter and
 * picks a layout by image count. Thumbnail rows and the big image both go through showImage, and
 * the download listener also fills the big image when the finished path equals currentPath. A
 * touch listener keeps vertical drags inside the list, and clear stops the download thread.
 */
package valsazo.android.gtma.components.a_control;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import valsazo.android.gtma.lib.doc.DocFileInfo;
import valsazo.android.gtma.lib.doc.DocUtil;
import valsazo.android.gtma.lib.doc.IDoc;
import valsazo.android.gtma.lib.net.GtmaHandlerThread;
import valsazo.android.gtma.lib.util.CtrlUtil;
import valsazo.android.gtma.lib.util.StringUtil;

import java.io.File;
import java.util.ArrayList;

public class GTDocImageViewer extends LinearLayout{
    Context context;
    ImageView bigImage;
    LinearLayout imageContainer;
    ListView thumbList;

    /**
     * Set only by loadimage; until then getCount reports 0 rows.
     */
    DocFileInfoLab docFileInfoLab;

    /**
     * Root group plus file name of the image in the big view; null until one is chosen, and reset
     * to null when a new document loads so row 0 can claim it.
     */
    String currentPath;

    /**
     * Downloads are keyed by the ImageView they will fill; the Handler passed in is bound to the
     * looper of the thread that builds this view.
     */
    GtmaHandlerThread<ImageView> downloadThread;

    public GTDocImageViewer(Context context) {
        this(context, null);
    }

    public GTDocImageViewer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, and initView starts the download thread, so each instance runs
     * a thread until clear is called.
     */
    public GTDocImageViewer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    //得到图片类型的files
    private ArrayList<DocFileInfo> getImageFileInfos(ArrayList<DocFileInfo> docFileInfos){
        // Keeps the original order, so position 0 here is the first image in the lab's list; no
        // images gives an empty list.
        ArrayList<DocFileInfo> docFileInfos1 = new ArrayList<>();
        if (docFileInfos.size() > 0){
            for (int i = 0; i < docFileInfos.size(); i++) {
                DocFileInfo docFileInfo = docFileInfos.get(i);
                if(docFileInfo.getDocType() == DocFileInfo.DocType.IMAGE){
                    docFileInfos1.add(docFileInfo);
                }
            }
        }
        return docFileInfos1;
    }

    //图片控制项
    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // The list is filtered again on each call, so row positions index the image-only list,
            // not the full file list.
            return docFileInfoLab == null ? 0 : getImageFileInfos(docFileInfoLab.getDocFileInfos()).size();
        }

        @Override
        public Object getItem(int position) {
            return getImageFileInfos(docFileInfoLab.getDocFileInfos()).get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener works from position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GTDocImageitem imageitem;
            // This adapter creates no other row type, so a recycled view can always be cast to
            // GTDocImageitem.
            if(convertView == null){
                imageitem = new GTDocImageitem(context);
            }else {
                imageitem = (GTDocImageitem) convertView;
            }
            DocFileInfo docFileInfo = getImageFileInfos(docFileInfoLab.getDocFileInfos()).get(position);
            showImage(imageitem.imageView,docFileInfo);
            // Row 0 sets the current path when none is selected, because the first image is the
            // one loaded into the big image.
            if(position == 0 && currentPath == null){
                currentPath = docFileInfoLab.getRootGrp() + docFileInfo.getFileName();
            }
            return imageitem;
        }
    };


    private void initView(Context context) {

        downloadThread = new GtmaHandlerThread<>(new Handler());
        downloadThread.setDownloadImageListener(new GtmaHandlerThread.DownloadImageListener<ImageView>() {
            @Override
            public void onDownloadedImage(ImageView target, String filePath) {
                // Targets that are no longer visible are skipped; otherwise the thumbnail is
                // drawn, and the big image too if this file is the selected one, e.g. a first
                // image that had to be downloaded.
                if(target.getVisibility() == VISIBLE){
                    docFileInfoLab.viewImage(target, filePath);
                    if(filePath.equals(currentPath)){
                        docFileInfoLab.viewImage(bigImage, filePath);
                    }
                }
            }
        });
        downloadThread.start();

        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setOrientation(HORIZONTAL);

        imageContainer = new LinearLayout(context);
        LayoutParams param01 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param01.gravity = Gravity.CENTER;
        // Weight 1 lets the big-image column take whatever width the fixed-width thumbnail list
        // leaves.
        param01.weight = 1f;
        imageContainer.setLayoutParams(param01);
        imageContainer.setOrientation(VERTICAL);
        addView(imageContainer);

        bigImage = new ImageView(context);
        LayoutParams param02 = new LayoutParams(BigImageSize, BigImageSize);
        param02.setMargins(10,10,10,10);
        param02.gravity = Gravity.CENTER;
        bigImage.setLayoutParams(param02);
        imageContainer.addView(bigImage);

        thumbList = new ListView(context);
        LayoutParams param03 = new LayoutParams(ThumbWidth, ThumbHeight);
        param03.gravity = Gravity.RIGHT;
        thumbList.setLayoutParams(param03);
        thumbList.setDividerHeight(0);
        addView(thumbList);
        thumbList.setAdapter(adapter);

        thumbList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is into the filtered list, so getItem gives the same image the row
                // shows.
                DocFileInfo docFileInfo = (DocFileInfo)adapter.getItem(position);
                showImage(bigImage, docFileInfo);
                currentPath = docFileInfoLab.getRootGrp() + docFileInfo.getFileName();
            }
        });

        thumbList.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The start point is kept so each MOVE measures the total drag since the
                        // finger went down.
                        touchStartX = x;
                        touchStartY = y;
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dX = x - touchStartX;
                        float dY = y - touchStartY;
                        // For example, dX=10 and dY=30 gives a ratio of 3, which is vertical, so
                        // the parent may not intercept; dX=30 and dY=10 gives 0.33, horizontal, so
                        // the parent may take the gesture.
                        int direction = swipeDirection(dX, dY);
                        // 竖向滑动时由列表自己处理，不让父控件拦截
                        if(direction == SWIPE_VERTICAL){
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        }else{
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Falls through to CANCEL so both release the parent; returning false
                        // still lets the ListView handle every event.
                        v.performClick();
                    case MotionEvent.ACTION_CANCEL:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        bigImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full viewer opens only after some image has set currentPath.
                if(!StringUtil.isEmpty(currentPath)){
                    docFileInfoLab.viewImage(getContext(), currentPath);
                }
            }
        });
    }

    private void showImage(ImageView iv, DocFileInfo docFileInfo){
        // The same root-plus-name formula builds currentPath, which lets the download listener's
        // equals check match.
        String filePath = docFileInfoLab.getRootGrp() + docFileInfo.getFileName();
        File file = new File(filePath);
        if(file.isFile()){
            docFileInfoLab.viewImage(iv, filePath);
        }else{
            downloadThread.queueDownloadImageTask(iv, filePath, docFileInfo.getDownloadURL());
        }
    }

    public void loadimage(IDoc doc){
        docFileInfoLab = DocFileInfoLab.get();
        DocUtil.OnAfterLoadDocFileInfosListener afterLoad = new DocUtil.OnAfterLoadDocFileInfosListener() {
            @Override
            public void onAfterLoadDocFileInfos() {
                adapter.notifyDataSetChanged();
                // With no images both parts are hidden, with one only the big image shows, and
                // with more the list shows too; in the last two cases the first image is loaded
                // large and becomes currentPath.
                if(getImageFileInfos(docFileInfoLab.getDocFileInfos()).size() == 0){
                    imageContainer.setVisibility(GONE);
                    thumbList.setVisibility(GONE);
                }else if(getImageFileInfos(docFileInfoLab.getDocFileInfos()).size() == 1){
                    imageContainer.setVisibility(VISIBLE);
                    thumbList.setVisibility(GONE);
                    DocFileInfo docFileInfo = getImageFileInfos(docFileInfoLab.getDocFileInfos()).get(0);
                    showImage(bigImage, docFileInfo);
                    currentPath = docFileInfoLab.getRootGrp() + docFileInfo.getFileName();
                }else if(getImageFileInfos(docFileInfoLab.getDocFileInfos()).size() > 1){
                    imageContainer.setVisibility(VISIBLE);
                    thumbList.setVisibility(VISIBLE);
                    DocFileInfo docFileInfo = getImageFileInfos(docFileInfoLab.getDocFileInfos()).get(0);
                    showImage(bigImage, docFileInfo);
                    currentPath = docFileInfoLab.getRootGrp() + docFileInfo.getFileName();
                }
            }
        };
        // This is a reference comparison; for the same document the cached infos are reused and
        // afterLoad runs at once without loading again.
        if(doc != docFileInfoLab.getDoc()){
            currentPath = null;
            docFileInfoLab.setDoc(doc);
            docFileInfoLab.loadDocFileInfos(CtrlUtil.getService(context), afterLoad);
        }else{
            afterLoad.onAfterLoadDocFileInfos();
        }
    }

    public void clear(){
        if(downloadThread != null){
            // The pending queue is emptied before quitting so queued downloads are dropped rather
            // than run.
            downloadThread.clearDownloadImageQueue();
            downloadThread.quit();
        }
    }


    private float touchStartX;
    private float touchStartY;

    /**
     * Threshold on abs(dY)/abs(dX): a move whose ratio is below it counts as horizontal.
     */
    private static final double TAN30 = 1.732;

    private static final int SWIPE_HORIZONTAL = 1;
    private static final int SWIPE_VERTICAL = 0;

    private int swipeDirection(float x_move, float y_move) {
        int direction = SWIPE_VERTICAL;
        // A move with no horizontal part, including no movement at all, stays vertical and avoids
        // dividing by zero.
        if (x_move == 0) {
        } else {
            double tan = Math.abs(y_move) / Math.abs(x_move);
            if (tan < TAN30)
                direction = SWIPE_HORIZONTAL;
        }
        return direction;
    }


    /**
     * Sizes are in pixels because LayoutParams takes raw pixel values.
     */
    private static final int BigImageSize = 790;
    private static final int ThumbWidth = 250;
    private static final int ThumbHeight = 800;



}
