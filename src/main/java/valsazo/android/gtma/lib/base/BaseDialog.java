/*
 * Base for dialogs whose body is a subclass layout shown in an AlertDialog, built in
 * onCreateDialog from hook methods for data, views, title, icon and buttons, with TextView,
 * Button, CheckBox and RadioButton texts in the body translated first. The host BaseActivity is
 * found lazily, unwrapping a ProxyFragmentActivity, and serves permission requests, MAC activity
 * launches, translation, library resources and the service client. Dialogs chain through target
 * fragments: showDialog makes this dialog the target of a new one under a request code, and
 * returnResult passes a result to the target's onActivityResult and dismisses.
 */
package valsazo.android.gtma.lib.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import valsazo.android.gtma.lib.oacb.BaseActivity;
import valsazo.android.gtma.lib.oacb.ILibRes;
import valsazo.android.gtma.lib.oacb.MacIntent;
import valsazo.android.gtma.lib.oacb.OnPermissionCallback;
import valsazo.android.gtma.lib.oacb.ProxyFragmentActivity;
import valsazo.android.gtma.lib.service.ServiceClient;
import valsazo.android.gtma.lib.service.ServiceEndpoint;

import io.reactivex.annotations.NonNull;

/**
 * Base class for dialogs
 */
public abstract class BaseDialog extends DialogFragment {

    /**
     * Cached by getHostActivity on the first non-null lookup.
     */
    private BaseActivity hostActivity;
    /**
     * Kept from onCreateDialog so setOkButtonEnabled can reach the positive button; null until
     * then.
     */
    private AlertDialog dialog;

    /**
     * Root View
     */
    protected View vRoot;

    /**
     * 初始化对话框构建数据
     */
    protected abstract void initData();

    /**
     * - 布局
     *
     * @return 布局Id
     */
    protected abstract int getLayoutResId();

    /**
     * - 初始化对话框组件
     */
    protected abstract void initDialogView();

    /**
     * - 绑定数据至布局内
     */
    protected void bindData() {
    }

    /**
     * 取得确定事件
     *
     * @return 事件
     */
    protected DialogInterface.OnClickListener getOKButtonClickListener() {
        // Null, the default, leaves the dialog without a positive button.
        return null;
    }

    /**
     * 取得确定按钮文字
     *
     * @return 确定按钮文字
     */
    protected String getOKButtonText() {
        return "确认";
    }

    /**
     * 取得取消事件
     *
     * @return 事件
     */
    protected DialogInterface.OnClickListener getCancelButtonClickListener() {
        // Null, the default, leaves the dialog without a negative button.
        return null;
    }

    /**
     * 取得取消按钮文字
     *
     * @return 取消按钮文字
     */
    protected String getCancelButtonText() {
        return "取消";
    }

    /**
     * 取得对话框标题
     *
     * @return 对话框标题
     */
    protected String getTitle() {
        return "对话框标题";
    }

    /**
     * 取得对话框左上角小图标R.drawable.XXXX （返回值为0则无图标）
     *
     * @return 小图标
     */
    protected int getIconResId() {
        return 0;
    }

    /**
     * 请求权限
     *
     * @param permissions    权限列表
     * @param permsCallbacks 授权回调事件
     */
    public void requestPermissions(@NonNull String[] permissions, @NonNull final OnPermissionCallback permsCallbacks) {
        getHostActivity().requestPermissions(permissions, permsCallbacks);
    }


    protected BaseActivity getHostActivity() {
        // While getActivity() is null nothing is cached, so a later call tries again.
        if (hostActivity == null) {
            // Inside a ProxyFragmentActivity the host is the MAC activity it wraps, not the proxy
            // itself.
            if (this.getActivity() instanceof ProxyFragmentActivity) {
                hostActivity = (BaseActivity) ((ProxyFragmentActivity) this.getActivity()).getMacActivity();
            } else {
                hostActivity = (BaseActivity) this.getActivity();
            }
        }
        return hostActivity;
    }

    /**
     * - 启动一个MAC的Activity
     */
    public int startMacActivity(MacIntent macIntent) {
        return startMacActivityForResult(macIntent, -1);
    }

    /**
     * - 启动一个MAC的Activity
     *
     * @param requestCode 请求码
     * @return 本次启动对应的唯一码
     */
    public int startMacActivityForResult(MacIntent macIntent, int requestCode) {
        // This dialog is passed to the host's MacManager as the launching fragment, and the
        // returned code comes from there.
        return getHostActivity().getMacManager().startMacActivityForResult(this, macIntent, requestCode);
    }

    /**
     * - 启动一个MAC模块
     *
     * @param macId 模块编号
     */
    public int startMacModule(int macId) {
        return startMacActivity(new MacIntent(macId));
    }

    /**
     * 启动mac模块指定页面
     *
     * @param macId Mac Id
     * @param uri   Uri
     * @return int
     */
    public int startMacModulePage(int macId, String uri) {
        return startMacActivity(new MacIntent(macId, uri));
    }

    /**
     * - 翻译
     *
     * @param str 需要翻译的字符串
     */
    public String translate(String str) {
        return translate(str, false);
    }


    /**
     * 翻译
     *
     * @param str       需要翻译的字符串
     * @param nocolonXT 未使用
     * @return String
     */
    public String translate(String str, boolean nocolonXT) {
        // Without a host activity the text comes back untranslated.
        if (this.getHostActivity() != null) {
            return this.getHostActivity().translate(str);
        }
        return str;
    }

    /**
     * 返回结果
     *
     * @param resultCode 上一页resultCode
     * @param intent     内容
     */
    public void returnResult(int resultCode, Intent intent) {
        // With no target fragment the result is dropped and the dialog stays open.
        if (getTargetFragment() == null)
            return;

        // The request code is the one set by setTargetFragment, as showDialog does.
        getTargetFragment().onActivityResult(getTargetRequestCode(),
                resultCode, intent);
        this.dismiss();
    }

    /**
     * 显示对话框
     *
     * @param newDialog newDialog
     * @param resultCode 请求码
     */
    public void showDialog(
        DialogFragment newDialog,
        int resultCode
    ) {
        // Hides the soft keyboard of the focused view before the new dialog is shown.
        InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && this.getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(this.getActivity().getCurrentFocus().getApplicationWindowToken(), 0);
        }

        FragmentManager manager =
                this.getActivity().getSupportFragmentManager();
        // The resultCode parameter is the request code the child reports back with through
        // returnResult, and it also names the tag, e.g. 5 gives "DIALOG_5".
        newDialog.setTargetFragment(this, resultCode);
        newDialog.show(manager, "DIALOG_" + resultCode);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Order matters: initData runs before the layout exists, initDialogView runs once vRoot is
        // set, and bindData fills those views, only on a fresh creation.
        this.initData();
        LayoutInflater inflater = this.getActivity().getLayoutInflater();

        // Inflated without a parent because the AlertDialog takes it through setView, so layout
        // params on the layout's root view are not applied.
        vRoot = inflater.inflate(getLayoutResId(), null, false);
        this.initDialogView();
        if (savedInstanceState == null) {
            bindData();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

        builder.setCancelable(false); // 此只是对返回键无效

        builder.setView(vRoot)
                .setTitle(getTitle());

        //设置对话框左上方小图标
        if (this.getIconResId() != 0) {
            builder.setIcon(this.getIconResId());
        }

        //设置对话框的按钮
        DialogInterface.OnClickListener okListener = this.getOKButtonClickListener();
        // Buttons are added only for non-null listeners, so with the defaults the dialog has no
        // buttons.
        if (okListener != null) {
            builder.setPositiveButton(this.getOKButtonText(), okListener);
        }

        DialogInterface.OnClickListener cancelListener = this.getCancelButtonClickListener();
        if (cancelListener != null) {
            builder.setNegativeButton(this.getCancelButtonText(), cancelListener);
        }

        setCancelable(false); // 此可以使得点击外部也无效

        // Only views inside vRoot are translated; the title and button texts handed to the builder
        // are used as they are.
        translateView(vRoot);
        dialog = builder.create();

        return dialog;
    }

    /**
     * 可设置PositiveButton是否可用
     *
     * @param enable     true此按键可用 false 此按键不可用
     */
    public void setOkButtonEnabled(boolean enable) {
        if (dialog != null) {
            // getButton returns null before the dialog has been shown, hence the check.
            Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (okButton != null) {
                okButton.setEnabled(enable);
            }
        }
    }

    protected void translateView(View view) {
        // Classes are matched exactly with getClass(), so subclasses of these widgets are skipped;
        // Button, CheckBox and RadioButton need their own branches because they are TextView
        // subclasses.
        if (view.getClass() == TextView.class) {
            TextView v = (TextView) view;
            String sourceText = v.getText().toString();
            String targetText = sourceText;
            // A trailing full-width or ASCII colon is split off and only the label is translated:
            // for "Name:" the lookup is "Name"; when getXTVer() is 10 the colon becomes two
            // spaces, otherwise it is put back only if translate returned a different String
            // object.
            if (sourceText.endsWith("：") || sourceText.endsWith(":")) {
                String sourceName = sourceText.substring(0, sourceText.length() - 1);
                String temp = ServiceEndpoint.get().translate(sourceName, this.getMacId(), true);
                if (ServiceEndpoint.get().getXTVer() == 10) {
                    targetText = temp + "  ";
                } else if (temp != sourceName) {
                    targetText = temp + sourceText.substring(sourceText.length() - 1, sourceText.length());
                }
            } else {
                targetText = ServiceEndpoint.get().translate(sourceText, this.getMacId(), true);
            }

            // Compares references, so setText is skipped when translate returns the same String
            // instance.
            if (sourceText != targetText) {
                v.setText(targetText);
            }
        } else if (view.getClass() == Button.class) {
            Button v = (Button) view;
            String sourceText = v.getText().toString();
            String targetText = ServiceEndpoint.get().translate(sourceText, this.getMacId(), true);

            if (sourceText != targetText) {
                v.setText(targetText);
            }
        } else if (view.getClass() == CheckBox.class) {
            CheckBox v = (CheckBox) view;
            String sourceText = v.getText().toString();
            String targetText = ServiceEndpoint.get().translate(sourceText, this.getMacId(), true);
            if (sourceText != targetText) {
                v.setText(targetText);
            }
        } else if (view.getClass() == RadioButton.class) {
            RadioButton v = (RadioButton) view;
            String sourceText = v.getText().toString();
            String targetText = ServiceEndpoint.get().translate(sourceText, this.getMacId(), true);

            if (sourceText != targetText) {
                v.setText(targetText);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                translateView(vg.getChildAt(i));
            }
        }
    }

    /**
     * @return 库资源
     */
    public ILibRes getLibRes() {
        return getHostActivity().getLibRes();
    }

    /**
     * @return MAC ID
     */
    public String getMacId() {
        // Null when there is no host activity; translateView passes it on to
        // ServiceEndpoint.translate as it is.
        String str = null;
        BaseActivity hostActivity = this.getHostActivity();
        if (hostActivity != null) {
            str = hostActivity.getMacId();
        }
        return str;
    }

    /**
     * 获取Service客户端
     *
     * @return ServiceClient对象
     */
    public ServiceClient getService() {
        // Like getLibRes and getModuleName, this needs a host activity to be present.
        return this.getHostActivity().getService();
    }

    /**
     * - 获取某一模块的中文名
     */
    public String getModuleName(int macId) {
        return getHostActivity().getMacManager().getModuleName(macId);
    }

}
