/*
 * Shows a workflow's trace log as a list whose rows are built by hand. `view()` decides whether to
 * hide the list, keep it as it is, or request the entries again, by comparing the workflow id and
 * instance with the values from its previous call. The non-blocking service callback stores the
 * returned list in `traceLogs` and tells the anonymous adapter to redraw. The adapter takes its
 * count and rows from `traceLogs`. Each row stacks a header line, an action line, an optional
 * opinion line and an optional signature image, and the action line may carry a document icon that
 * passes the row's group id to the registered `IWFTListener`.
 */
package valsazo.android.gtma.components.a_control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import valsazo.android.gtma.lib.service.ServiceCallback;
import valsazo.android.gtma.lib.service.ServiceParams;
import valsazo.android.gtma.lib.service.ServiceResult;
import valsazo.android.gtma.lib.util.CtrlUtil;
import valsazo.android.gtma.lib.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GTWFTraceList extends ListView {

    /**
     * Called when a row's document icon is tapped, with that row's parsed group id; the boolean it
     * returns is not used here.
     */
    public interface IWFTListener {
        boolean OnDocClick(int grpid);
    }

    /**
     * Arguments of the previous `view()` call; when a call repeats them without a reload, no new
     * request is made.
     */
    String lastWfId = "";
    double lastWfInst = 0.0;
    /**
     * Increased for each request sent; a callback whose captured number no longer matches drops
     * its result, so only the newest request can update the list.
     */
    private int requestSeq = 0;
    private IWFTListener listener;
    public void setiWFTListener(IWFTListener listener) {
        this.listener = listener;
    }

    /**
     * Stays null until the first successful response, and each later successful response replaces
     * the whole list.
     */
    ArrayList<WFTracelog> traceLogs;
    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // While there is no data, the count is 0 and the list draws no rows.
            if(traceLogs == null) {
                return 0;
            }
            return traceLogs.size();
        }

        @Override
        public Object getItem(int i) {
            if(traceLogs == null) {
                return new WFTracelog();
            }
            return traceLogs.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row tree is built on every call, and the recycled view argument is not used.
            WFTracelog traceLog = traceLogs.get(i);

            LinearLayout.LayoutParams mp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mp.gravity = Gravity.CENTER;
            final LinearLayout parentLayout = new LinearLayout(GTWFTraceList.this.context);
            parentLayout.setLayoutParams(mp);
            parentLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams lp = null;
            final LinearLayout layout = new LinearLayout(context);
            lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The first row sits 30 from the top, and every later row gets a 100 gap to set the
            // entries apart.
            if(i == 0) {
                lp.topMargin = 30;
            } else {
                lp.topMargin = 100;
            }
            layout.setLayoutParams(lp);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            parentLayout.addView(layout);

            TextView tv = new TextView(context);
            lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The weight makes this text fill the free width, which pushes the `AEND` text after
            // it to the right edge.
            lp.weight = 1.0f;
            lp.leftMargin = 10;
            tv.setLayoutParams(lp);
            tv.setTextColor(Color.parseColor("#656565"));
            tv.setText(traceLog.getWPMC());
            layout.addView(tv);

            tv = new TextView(context);
            lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.rightMargin = 10;
            tv.setLayoutParams(lp);
            tv.setTextSize(12);
            tv.setTextColor(Color.parseColor("#656565"));
            tv.setText(traceLog.getAEND());
            layout.addView(tv);

            LinearLayout wpmcLayout = new LinearLayout(context);
            lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.topMargin = 5;
            wpmcLayout.setLayoutParams(lp);
            wpmcLayout.setOrientation(LinearLayout.HORIZONTAL);
            parentLayout.addView(wpmcLayout);

            tv = new TextView(context);
            lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = 10;
            tv.setLayoutParams(lp);
            tv.setTextSize(15);
            tv.setTextColor(Color.parseColor("#656565"));
            tv.setTypeface(null, Typeface.BOLD);
            // 获取人和意见
            if(i != traceLogs.size() - 1) {
                tv.setText("[" + traceLog.getAUSER() + "]" + traceLog.getWPMC() + (traceLog.getSTATE().equals("评论") ? "添加评论" : traceLog.getSTATE()));
            } else {
                tv.setText("[" + traceLog.getAWAITER() + "]" + traceLog.getWPMC() + traceLog.getSTATE());
            }

            wpmcLayout.addView(tv);
            // `GRPID` is parsed as an int, and the document icon is added only when it is
            // positive; the value is final so the click listener can capture it.
            final int grpid = Integer.valueOf(traceLog.getGRPID());
            if(grpid > 0) {
                ImageView imageView = new ImageView(context);
                lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.leftMargin = 10;
                imageView.setLayoutParams(lp);
                imageView.setImageResource(CtrlUtil.getLibRes(GTWFTraceList.this).getIconToolbarDocResId());
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no listener registered, a tap on the icon does nothing.
                        if(listener != null) {
                            listener.OnDocClick(grpid);
                        }
                    }
                });
                wpmcLayout.addView(imageView);
            }

            LinearLayout opinionLayout = new LinearLayout(context);
            lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.topMargin = 5;
            opinionLayout.setLayoutParams(lp);
            opinionLayout.setOrientation(LinearLayout.HORIZONTAL);
            // The opinion row is always built, but it is attached only when `OPINION` is
            // non-empty.
            if(!traceLog.getOPINION().equals("")) {
                parentLayout.addView(opinionLayout);
            }
            tv = new TextView(context);
            lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = 10;
            tv.setLayoutParams(lp);
            tv.setTextSize(15);
            tv.setTextColor(Color.parseColor("#339bf4"));
            tv.setText(traceLog.getOPINION());
            tv.setTextIsSelectable(true); // 可选择
            opinionLayout.addView(tv);

            // The signature block appears only for a non-null, non-empty `SIGN`, which is shown as
            // a decoded image at a fixed 300x160.
            if(traceLog.getSIGN() != null && !traceLog.getSIGN().equals("")) {
                LinearLayout signLayout = new LinearLayout(context);
                lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                signLayout.setLayoutParams(lp);
                signLayout.setOrientation(LinearLayout.HORIZONTAL);
                parentLayout.addView(signLayout);

                tv = new TextView(context);
                lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.leftMargin = 10;
                lp.rightMargin = 10;
                tv.setLayoutParams(lp);
                tv.setTextSize(15);
                tv.setText("签名");
                signLayout.addView(tv);

                ImageView signImageview = new ImageView(context);
                lp = new LinearLayout.LayoutParams(300, 160);
                Bitmap imgBitmap = decodeBitmap(traceLog.getSIGN());
                signImageview.setImageBitmap(imgBitmap);
                signImageview.setLayoutParams(lp);
                signLayout.addView(signImageview);
            }

            return parentLayout;
        }
    };

    /**
     * Decodes Base64 with default flags into bytes, then into a Bitmap; `BitmapFactory` returns
     * null for bytes that are not an image, which leaves the ImageView empty.
     */
    private static Bitmap decodeBitmap(String base64) {
        byte[] bitmapArray;
        bitmapArray = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
    }

    /**
     * Kept for the adapter, which builds every row view with it.
     */
    Context context;
    public GTWFTraceList(Context context) {
        this(context, null);
    }

    public GTWFTraceList(Context context, AttributeSet attrs) {
        // Adds the default list style so that all constructors end in the three-argument one,
        // which sets up the divider and the adapter.
        this(context, attrs, android.R.attr.listViewStyle);
    }

    @SuppressLint("NewApi")
    public GTWFTraceList(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LinearLayout.LayoutParams mp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mp.gravity = Gravity.CENTER;
        this.setLayoutParams(mp);

        // divider
        this.setDividerHeight(3);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ededed"));
        this.setDivider(colorDrawable);

        this.setBackground(null);
        this.setPadding(0, 5, 0, 0);

        // The adapter is attached only once here; later data changes reach it through
        // `notifyDataSetChanged`.
        setAdapter(adapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 重新定义高度
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public void view(String sWFID, double dWFINST, Boolean bReload) {
        // If the id is empty or the instance is 0, the list is hidden and `traceLogs` is left
        // unchanged.
        if (StringUtil.isEmpty(sWFID) || dWFINST == 0) {
            // 当前没有工作流
            this.setVisibility(View.GONE);
        } else {
            // 当前有工作流
            if(!sWFID.equals(lastWfId) || dWFINST != lastWfInst || bReload) {
                this.setVisibility(View.VISIBLE);
                // 与上次传入不一样要重新请求数据
                ServiceParams params = new ServiceParams();
                params.put("sWFID", sWFID);
                params.put("dWFINST", dWFINST);
                final int seq = ++requestSeq;
                CtrlUtil.getService(context).invokeNonBlocking("N_WORKFLOW", 100214008, "getWFTracelogWithCommentList", params,
                        new ServiceCallback() {
                            @Override
                            public void onServiceResult(String module, int callId, String method, ServiceResult result) {
                                if (seq != requestSeq) {
                                    return;
                                }
                                // A failed result leaves the previously loaded entries on screen.
                                if (result.isSuccess()) {
                                    // The `TypeToken` passes the full generic list type, not just
                                    // `ArrayList`, to `result.getValue`.
                                    Type type = new TypeToken<ArrayList<WFTracelog>>() {}.getType();
                                    traceLogs = (ArrayList<WFTracelog>) result.getValue(type);
                                    GTWFTraceList.this.adapter.notifyDataSetChanged();
                                }
                            }
                        });
            }
        }

        // These values are recorded on every call, including the hidden case, so the next
        // comparison always uses the latest arguments; a null id is stored as "".
        lastWfId = sWFID == null ? "" : sWFID;
        lastWfInst = dWFINST;
    }
}
