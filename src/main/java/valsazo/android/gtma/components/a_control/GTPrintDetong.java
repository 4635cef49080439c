/*
 * Prints bitmaps on a Bluetooth printer through the LPAPI library. setDefaultPrinter creates the
 * LPAPI instance once, registering callbacks, and stores the chosen printer as an SPP address.
 * connect then opens that address, and printPicture sends a bitmap with an options bundle.
 * Progress, connection and print results come back through the callbacks, which share one dialog
 * field with showProgressDialog. setDefaultPrinter must be called with a printer before connect,
 * or connect does nothing.
 */
package valsazo.android.gtma.components.a_control;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dothantech.lpapi.LPAPI;
import com.dothantech.printer.IDzPrinter;

import java.util.ArrayList;
import java.util.List;

/**
 * 德佟打印机驱动
 *
 */
public class GTPrintDetong implements GTPrint.PrinterDriver {
    // 上下文
    private Context context;
    private double paperWidth = 40;
    private double paperHeight = 40;
    private int copies = 1;
    /**
     * A value of 0 adds no direction key to the print bundle; any other value is passed as
     * PRINT_DIRECTION.
     */
    private int orientation = 0;

    /**
     * Null until setDefaultPrinter runs; getPrinterList also calls it when the field is still
     * null.
     */
    private LPAPI lpApi;
    /**
     * Set only when setDefaultPrinter receives a non-null PrinterInfo; connect is a no-op while
     * this is null.
     */
    private IDzPrinter.PrinterAddress printerAddress; // 选择的打印机
    /**
     * One dialog is shared by every status message. showProgressDialog reuses it, and each show*
     * result helper dismisses and clears it.
     */
    private AlertDialog dialog = null;

    /**
     * 构造函数
     * @param context 上下文
     */
    public GTPrintDetong(Context context) {
        this.context = context;
    }

    /**
     * 关闭（进度）对话框
     */
    private void dismissDialog() {
        if (null != dialog && dialog.isShowing()) dialog.dismiss();
        // Cleared even when it was not showing, so the next showProgressDialog builds a fresh
        // dialog.
        dialog = null;
    }

    /**
     * 打印失败的提示
     */
    private void showPrintFailure() {
        dismissDialog();
        Toast.makeText(context, "打印失败！", Toast.LENGTH_SHORT).show();
    }

    /**
     * 打印成功的提示
     */
    private void showPrintSuccess() {
        dismissDialog();
        Toast.makeText(context, "打印完成！", Toast.LENGTH_SHORT).show();
    }

    /**
     * 打印机连接失败的提示
     * @param name 打印机名称
     */
    private void showConnectFailure(String name) {
        dismissDialog();
        Toast.makeText(context, "打印机 " + name + " 连接失败！", Toast.LENGTH_SHORT).show();
    }

    /**
     * 打印机连接成功的提示
     * @param name 打印机名称
     */
    private void showConnected(String name) {
        dismissDialog();
        Toast.makeText(context, "打印机 " + name + " 已连接！", Toast.LENGTH_SHORT).show();
    }

    /**
     * 打印机断开连接的提示
     * @param name 打印机名称
     */
    private void showDisconnected(String name) {
        dismissDialog();
        Toast.makeText(context, "打印机 " + name + " 已断开连接！", Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示（进度）对话框
     * @param name 标题
     */
    private void showProgressDialog(String name) {
        // A visible dialog is retitled instead of opening a second one on top of it.
        if (dialog != null && dialog.isShowing()) {
            dialog.setTitle(name);
        } else {
            dialog = new AlertDialog.Builder(context).setTitle(name).show();
        }
    }

    @Override
    public void connect(Context context) {
        if (printerAddress != null) {
            // On success the progress dialog stays up until onStateChange reports Connected,
            // Connected2 or Disconnected, since those handlers dismiss it.
            if (lpApi.openPrinterByAddress(printerAddress)) {
                showProgressDialog("正在连接打印机 " + printerAddress.shownName + " ...");
            } else {
                showConnectFailure(printerAddress.shownName);
            }
        }
    }

    @Override
    public void disconnect(Context context) {
        // The dialog is dismissed first so a pending progress dialog does not remain after the
        // printer is closed.
        dismissDialog();
        lpApi.closePrinter();
    }

    @Override
    public ArrayList<GTPrint.PrinterInfo> getPrinterList() {
        ArrayList<GTPrint.PrinterInfo> list = new ArrayList<>();
        // Both error branches toast and return an empty list.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(context, "本设备不支持蓝牙功能！", Toast.LENGTH_SHORT).show();
        } else if (!bluetoothAdapter.isEnabled()) {
            Toast.makeText(context, "请打开蓝牙开关", Toast.LENGTH_SHORT).show();
        } else {
            // Passing null only creates the LPAPI instance and leaves printerAddress unchanged.
            if (lpApi == null) setDefaultPrinter(null);
            List<IDzPrinter.PrinterAddress> addressList = lpApi.getAllPrinterAddresses(null);
            if (addressList != null) {
                for (IDzPrinter.PrinterAddress address : addressList) {
                    // The MAC address becomes the PrinterInfo address, and a fixed type tag marks
                    // the entry for this driver; setDefaultPrinter later rebuilds an address from
                    // the name and address fields.
                    GTPrint.PrinterInfo printerInfo = new GTPrint.PrinterInfo(address.shownName, address.macAddress, "DETONG");
                    list.add(printerInfo);
                }
            }
        }
        return list;
    }

    @Override
    public boolean isConnected() {
        if (lpApi != null) {
            IDzPrinter.PrinterState state = lpApi.getPrinterState();
            // Every state except Disconnected and Connecting counts as connected, including
            // Connected2 and any working state.
            if (state != null && !state.equals(IDzPrinter.PrinterState.Disconnected) && !state.equals(IDzPrinter.PrinterState.Connecting)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void paperBack(int distance) {

    }

    @Override
    public void paperFeed(int distance) {

    }

    @Override
    public void printPicture(Context context, Bitmap bitmap) {
        if (!isConnected()) {
            Toast.makeText(context, "请先连接打印机", Toast.LENGTH_SHORT).show();
            return;
        }
        // onPrintProgress dismisses this dialog when it reports Success or Failed.
        showProgressDialog("正在打印...");
        Bundle bundle = new Bundle();
        // Keys are added only for non-default values. With orientation 90 and 3 copies the bundle
        // holds PRINT_DIRECTION=90 and PRINT_COPIES=3; with 0 and 1 it stays empty.
        if (orientation != 0) {
            bundle.putInt("PRINT_DIRECTION", orientation);
        }
        if (copies > 1) {
            bundle.putInt("PRINT_COPIES", copies);
        }
        lpApi.printBitmap(bitmap, bundle);
    }

    @Override
    public void searchGap() {

    }

    @Override
    public void setCopies(int copies) {
        // Stored as given; 0 or a negative count simply adds no PRINT_COPIES key when printing.
        this.copies = copies;
    }

    @Override
    public void setDefaultPrinter(GTPrint.PrinterInfo printerInfo) {
        if (lpApi == null) {
            // The instance is created only once; later calls only replace printerAddress.
            lpApi = LPAPI.Factory.createInstance(new LPAPI.Callback() {
                /**
                 * 打印过程中的回调函数
                 * @param address 打印机地址
                 * @param userData 用户数据
                 * @param progress 打印过程
                 * @param printResult 打印结果
                 */
                @Override
                public void onPrintProgress(IDzPrinter.PrinterAddress address, Object userData, IDzPrinter.PrintProgress progress, Object printResult) {
                    // Other progress values are ignored, so the printing dialog stays until
                    // Success or Failed arrives.
                    switch (progress) {
                        case Success:
                            showPrintSuccess();
                            break;

                        case Failed:
                            showPrintFailure();
                            break;
                    }
                }

                /**
                 * 打印进度改变的回调函数
                 * @param progressInfo 进度信息
                 * @param data 和进度信息相关的数据
                 */
                @Override
                public void onProgressInfo(IDzPrinter.ProgressInfo progressInfo, Object data) {
                    // Each progress step name is logged at error level under the GTPrint tag.
                    Log.e("GTPrint", progressInfo.name());
                }

                /**
                 * 打印机的状态变化时调用的回调函数
                 * @param address 打印机地址
                 * @param state 打印机状态
                 */
                @Override
                public void onStateChange(IDzPrinter.PrinterAddress address, IDzPrinter.PrinterState state) {
                    // Connected and Connected2 get the same toast; other states only leave the
                    // dialog as it is.
                    switch (state) {
                        case Connected:
                        case Connected2:
                            showConnected(address.shownName);
                            break;
                        case Disconnected:
                            showDisconnected(address.shownName);
                            break;
                    }
                }

                /**
                 * 发现打印机时的回调函数
                 * @param address 打印机地址
                 * @param printerInfo 打印机信息
                 */
                @Override
                public void onPrinterDiscovery(IDzPrinter.PrinterAddress address, IDzPrinter.PrinterInfo printerInfo) {
                }
            });
        }
        if (printerInfo != null) {
            // The address type is always SPP, built from the name and address of the chosen
            // PrinterInfo.
            printerAddress = new IDzPrinter.PrinterAddress(printerInfo.name, printerInfo.address, IDzPrinter.AddressType.SPP);
        }
    }

    @Override
    public void setOrientation(int orientationDegree) {
        this.orientation = orientationDegree;
    }

    @Override
    public void setPaperSize(double width, double height) {
        this.paperWidth = width;
        this.paperHeight = height;
    }
}
