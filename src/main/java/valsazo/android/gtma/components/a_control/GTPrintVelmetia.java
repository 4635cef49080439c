/*
 * Drives a built-in printer through a PrintImpl object. The printer and its connected and
 * disconnectRequested flags are static, so every instance shares them. setDefaultPrinter must run
 * first to create the printer; otherwise connect and disconnect only show a toast. disconnect
 * closes the connection 30 seconds later unless connect runs in between. printPicture rotates the
 * image and prints it on a background thread, searching the label gap after each copy.
 */
package valsazo.android.gtma.components.a_control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.widget.Toast;

import com.printer.sdk.PrinterConstants;
import com.selrador.print.jx.impl.PrintImpl;
import com.selrador.print.jx.inter.IConnectCallback;

import valsazo.android.gtma.lib.util.GTLog;

import java.util.ArrayList;

/**
 * Velmetia 手持设备打印机驱动
 *
 */
public class GTPrintVelmetia implements GTPrint.PrinterDriver {
    // 打印机对象
    static PrintImpl printer;

    // 打印份数
    int copies = 1;

    // 打印机是否已连接
    static boolean connected;

    // disconnect方法是否已被调用（延时断开连接）
    static boolean disconnectRequested;

    // 打印方向
    int orientation = 0;

    /**
     * 旋转图片
     * @param source 未旋转的原图
     * @param orientation 旋转的角度
     * @return 旋转后的图片
     */
    private Bitmap rotateBitmap(Bitmap source, int orientation) {
        // A null source is returned as is, without rotation.
        if (source == null) {
            return source;
        }
        //根据原始位图和变换矩阵创建新图
        Matrix matrix = new Matrix();
        // The image is rotated about its center; for 90 degrees a 200x100 image comes out 100x200.
        matrix.setRotate(orientation, source.getWidth()/2f, source.getHeight()/2f);
        Bitmap newBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // The source is recycled only when a new bitmap was produced. In printPicture this means
        // the caller's bitmap is recycled whenever orientation is not 0.
        if (newBitmap != source) {
            source.recycle();
            return newBitmap;
        }
        return source;
    }

    /**
     * 连接打印机
     * @param context 上下文
     */
    @Override
    public void connect(Context context) {
        if (printer == null) {
            Toast.makeText(context, "本设备不支持打印功能", Toast.LENGTH_SHORT).show();
            return;
        }
        // Clearing the flag cancels any delayed close still pending from an earlier disconnect
        // call.
        disconnectRequested = false;
        GTLog.write("GTPrint", "to connect");
        // If the printer is already connected, nothing is reconnected and the call only logs.
        if (!connected) {
            // 连接打印机
            printer.connectPrinter(new IConnectCallback() {

                @Override
                public void onPrinterConnectFailed(int errorCode) {
                    // 连接打印机失败的回调，参数为错误码（103 不提示）
                    if (errorCode != 103) {
                        Toast.makeText(context, "打印机连接失败，错误码：" + errorCode, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onPrinterConnectSuccess() {
                    // 连接打印机成功的回调
                    connected = true;
                    GTLog.write("GTPrint", "connected");
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    paperBack(1);
                }
            });
        }
    }

    /**
     * 断开连接
     *
     * @param context 上下文
     */
    @Override
    public void disconnect(Context context) {
        if (printer == null) {
            Toast.makeText(context, "本设备不支持打印功能", Toast.LENGTH_SHORT).show();
            return;
        }
        GTLog.write("GTPrint", "request to disconnect");
        // The delayed task checks this flag when it runs, and connect clears it in the meantime.
        disconnectRequested = true;
        // The Handler uses the calling thread's looper. For example, disconnect at 0 s and connect
        // at 10 s leave the flag false at 30 s, so the connection is kept and only a log line is
        // written.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isConnected() && disconnectRequested) {
                    connected = false;
                    printer.closeConnect();
                    disconnectRequested = false;
                    GTLog.write("GTPrint", "disconnected");
                } else {
                    GTLog.write("GTPrint", "disconnect.run isConnected:" + isConnected() + " requestToDisconnect:" + disconnectRequested);
                }
            }
        }, 30000);
    }

    /**
     * 搜索打印机
     *
     * @return 无意义，内置打印机
     */
    @Override
    public ArrayList<GTPrint.PrinterInfo> getPrinterList() {
        ArrayList<GTPrint.PrinterInfo> list = new ArrayList<>();
        // Holds one fixed entry, since the printer is built in and nothing is searched.
        list.add(new GTPrint.PrinterInfo("SD60PRT", "SD60PRT", "SD60PRT"));
        return list;
    }

    /**
     * 是否连接状态
     * @return 是/否
     */
    @Override
    public boolean isConnected() {
        // Both conditions are needed: printer is null until setDefaultPrinter runs, and connected
        // becomes true only in the connect success callback.
        return printer != null && connected;
    }

    /**
     * 退纸
     * @param distance 退纸距离
     */
    @Override
    public void paperBack(int distance) {
        if (isConnected()) {
            printer.setPaperBack(distance);
        }
    }

    /**
     * 走纸
     *
     * @param distance 走纸距离
     */
    @Override
    public void paperFeed(int distance) {
        if (isConnected()) {
            printer.setPaperFeed(distance);
        }
    }

    /**
     * 打印图片
     * @param context 上下文
     * @param bitmap  要打印的图片
     */
    @Override
    public void printPicture(Context context, Bitmap bitmap) {
        if (!isConnected()) {
            Toast.makeText(context, "打印机没有连接", Toast.LENGTH_SHORT).show();
            return;
        }
        // Rotation and printing run off the calling thread. The connection is checked again inside
        // the thread because a delayed disconnect may close it before the thread runs.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Bitmap bmp = bitmap;
                // 旋转图片
                if (orientation != 0) {
                    bmp = rotateBitmap(bmp, orientation);
                }
                if (isConnected()) {
                    // 初始化打印机
                    printer.setPaperType(1);
                    printer.setDensity(4);
                    printer.setSensitivity(20);
                    printer.initPrinter();
                    // 每份单独打印，并搜索标签间隔
                    for (int i = 0; i < copies; i++) {
                        printer.printImage(bmp, PrinterConstants.PAlign.NONE.ordinal(), 0, false);
                        printer.searchGap();
                    }
                }
            }
        }).start();
    }

    /**
     * 搜索切纸位置
     */
    @Override
    public void searchGap() {
        if (isConnected()) {
            printer.searchGap();
        }
    }

    /**
     * 设置打印份数
     *
     * @param count 打印份数
     */
    @Override
    public void setCopies(int count) {
        copies = count;
        // Non-positive counts become 1, so the print loop always runs at least once.
        if (count <= 0) {
            copies = 1;
        }
    }

    /**
     * 设置默认打印机
     * @param printerInfo 打印机相关信息
     */
    @Override
    public void setDefaultPrinter(GTPrint.PrinterInfo printerInfo) {
        if (printer == null) {
            // Created only once and stored statically. The flags are reset only at creation, so
            // later calls keep the current connection state.
            printer = new PrintImpl();
            connected = false;
            disconnectRequested = false;
        }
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
     * 设置打印纸张大小
     *
     * @param width  宽度
     * @param height 高度
     */
    @Override
    public void setPaperSize(double width, double height) {
    }
}
