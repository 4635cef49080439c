/*
 * Drives a printer built into the handheld device through the static Printer SDK calls. connect
 * registers a main-looper Handler for connection messages and a print listener that forwards every
 * result to toastPrintResult. printPicture wraps the bitmap once and submits it once per copy, and
 * searchGap asks the SDK to prepare label printing. The only state is the copy count and
 * orientation. getPrinterList returns one fixed entry, and setDefaultPrinter and setPaperSize have
 * empty bodies.
 */
package valsazo.android.gtma.components.a_control;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.uc.pdasdk.print.BitmapData;
import com.uc.pdasdk.print.OnPrintListener;
import com.uc.pdasdk.print.Printer;
import com.uc.pdasdk.utils.UsefulUtils;

import java.util.ArrayList;

/**
 * 手持设备打印机驱动
 */
public class GTPrintEngonus implements GTPrint.PrinterDriver {
    // 打印份数
    int copies = 1;

    // 打印方向
    int orientation = 0;

    /**
     * Maps each PrintResult to a toast. Print results prefix the SDK's errorMsg, while
     * label-preparation results use fixed text. Only PRINT_FAILED and PREPARE_LABEL_FAILED append
     * errorCode, and any result not listed shows nothing.
     */
    private static void toastPrintResult(Context context, OnPrintListener.PrintResult printResult, String errorCode, String errorMsg) {
        switch (printResult) {
            case BLACK_FLAG_NOT_FOUND:
                UsefulUtils.toast(context, errorMsg + "，未检测到标签间隔！");
                break;
            case SEND_DATA_FAILED:
                UsefulUtils.toast(context, errorMsg + "，发送数据至打印机失败！");
                break;
            case PRINT_OK:
                UsefulUtils.toast(context, errorMsg + "，打印完成！");
                break;
            case PRINT_FAILED:
                UsefulUtils.toast(context, errorMsg + "，打印失败！\n错误码：" + errorCode);
                break;
            case NO_CONTENT:
                UsefulUtils.toast(context, errorMsg + "，打印内容为空！");
                break;
            case PRINTER_CLOSED:
                UsefulUtils.toast(context, errorMsg + "，打印机已关闭！");
                break;
            case NO_PAPER:
                UsefulUtils.toast(context, errorMsg + "，打印机缺纸！");
                break;
            case PREPARE_LABEL_FAILED:
                UsefulUtils.toast(context, "准备打标签，失败！\n错误码：" + errorCode);
                break;
            case PREPARE_LABEL_OK:
                UsefulUtils.toast(context, "准备打标签，完成！");
                break;
            case PREPARE_LABEL_NO_PAPER:
                UsefulUtils.toast(context, "准备打标签，打印机缺纸！");
                break;
            case PREPARE_LABEL_BLACK_FLAG_NOT_FOUND:
                UsefulUtils.toast(context, "准备打标签，未检测到标签间隔！");
                break;
            case PREPARE_LABEL_PRINTER_CLOSED:
                UsefulUtils.toast(context, "准备打标签，打印机已关闭！");
                break;
            case PREPARE_LABEL_SEND_DATA_FAILED:
                UsefulUtils.toast(context, "准备打标签，发送数据至打印机失败！");
                break;
        }
    }

    /**
     * 连接打印机
     *
     * @param context 上下文
     */
    @Override
    public void connect(Context context) {
        // 连接打印机
        Printer.connect(context, new Handler(Looper.getMainLooper()) {
            // The Handler is bound to the main looper, so these toasts run on the UI thread
            // whichever thread sends the message.
            @Override
            public void handleMessage(Message msg) {
                // Message codes other than these three are ignored without a toast.
                switch (msg.what) {
                    case 101:
                        UsefulUtils.toast(context, "打印机连接成功！");
                        break;
                    case 102:
                        UsefulUtils.toast(context, "打印机连接失败！");
                        break;
                    case 103:
                        UsefulUtils.toast(context, "打印机关闭成功！");
                        break;
                }
            }
        }, (printResult, errorCode, errorMsg) -> toastPrintResult(context, printResult, errorCode, errorMsg));
    }

    /**
     * 断开连接
     *
     * @param context 上下文
     */
    @Override
    public void disconnect(Context context) {
        // 关闭打印机
        Printer.close(context);
    }

    /**
     * 获取打印机列表
     *
     * @return 打印机列表
     */
    @Override
    public ArrayList<GTPrint.PrinterInfo> getPrinterList() {
        ArrayList<GTPrint.PrinterInfo> list = new ArrayList<>();
        // Holds a single fixed entry that uses the same text for name, address and type; no
        // discovery takes place.
        list.add(new GTPrint.PrinterInfo("Hand-held Device", "Hand-held Device", "Hand-held Device"));
        return list;
    }

    /**
     * 是否处于连接状态
     *
     * @return 是/否
     */
    @Override
    public boolean isConnected() {
        // Always returns false, whatever connect has done.
        return false;
    }

    /**
     * 退纸
     *
     * @param distance 退纸距离
     */
    @Override
    public void paperBack(int distance) {

    }

    /**
     * 走纸
     *
     * @param distance 走纸距离
     */
    @Override
    public void paperFeed(int distance) {

    }

    /**
     * 打印图片
     *
     * @param context 上下文
     * @param bitmap  图片
     */
    @Override
    public void printPicture(Context context, Bitmap bitmap) {
        // 生成 BitmapData
        BitmapData data = new BitmapData(
                bitmap,
                18,
                0
        );
        // 打印 copies 份
        for (int i = 0; i < copies; i++) {
            // The same BitmapData is submitted in separate calls, so 3 copies means three print
            // calls in a row.
            Printer.print(
                    data,
                    0,
                    "标签纸图片打印",// 描述信息
                    true
            );
        }
    }

    /**
     * 搜索切纸位置
     */
    @Override
    public void searchGap() {
        // The result goes to the print listener registered in connect, so connect should run first
        // for it to be reported.
        Printer.prepareToPrintLabel();
    }

    /**
     * 设置打印份数
     *
     * @param count 份数
     */
    @Override
    public void setCopies(int count) {
        // Non-positive counts are clamped, so 0 or -2 become 1 while 5 stays 5.
        copies = count;
        if (count <= 0) {
            copies = 1;
        }
    }

    /**
     * 设置默认打印机
     *
     * @param printerInfo 打印机相关信息
     */
    @Override
    public void setDefaultPrinter(GTPrint.PrinterInfo printerInfo) {
    }

    /**
     * 设置打印方向
     *
     * @param orientationDegree 方向角度
     */
    @Override
    public void setOrientation(int orientationDegree) {
        this.orientation = orientationDegree;
    }

    /**
     * 设置纸张大小
     *
     * @param width  宽度
     * @param height 高度
     */
    @Override
    public void setPaperSize(double width, double height) {

    }
}
