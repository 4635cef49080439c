/*
 * Extends the SDK's WebView to show HTML loaded against the service endpoint as base URL, either
 * read-only or with the whole document editable, and replaces the text-selection action mode with
 * its own menu. `init` turns on JavaScript and zoom and installs a client that sends `tel:` links
 * to `Phone` and resets the measuring state when a page finishes. It also registers the bridge
 * object that injected scripts call as `JSInterfaceSelection`, and sets cookies. Copy and cut run
 * scripts that read the selection's HTML and hand it back through the bridge to the clipboard.
 * Paste cleans clipboard text with Jsoup, escapes it for a JavaScript string and inserts it at the
 * selection. The `editable` flag set by the load methods decides which menu items stay.
 */
package valsazo.android.gtma.components.a_control;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Safelist;

import valsazo.android.gtma.lib.oacb.ILibRes;
import valsazo.android.gtma.lib.service.IDTO;
import valsazo.android.gtma.lib.service.ServiceEndpoint;
import valsazo.android.gtma.lib.util.CtrlUtil;
import valsazo.android.gtma.lib.util.GTWebViewClientTBS;
import valsazo.android.gtma.lib.util.Phone;
import valsazo.android.gtma.lib.util.StringUtil;
import valsazo.android.gtma.lib.util.WebUtilTBS;

/***
 * 腾讯X5浏览器
 */
public class GTWebViewTBS extends WebView {

    /**
     * Every constructor calls `init` after the superclass has been set up.
     */
    public GTWebViewTBS(Context context) {
        super(context);
        init(context);
    }

    public GTWebViewTBS(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public GTWebViewTBS(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    private void getSelectedData() {
        // The script uses `window.getSelection` when it exists and clones the range into a
        // detached div to get the selection's HTML markup; the older fallbacks give plain text
        // only. The result comes back through the bridge's `sendSelectedText` rather than the
        // evaluate callback, which is why that callback is null.
        evaluateJavascript("javascript:" + "(function getSelectedText() {"
                        + "var txt;"
                        + "if (window.getSelection) {"
                        + "var selectionObj = window.getSelection();"
                        + "var rangeObj = selectionObj.getRangeAt(0);"
                        + "var docFragment = rangeObj.cloneContents();"
                        + "var testDiv = document.createElement(\"div\");"
                        + "testDiv.appendChild(docFragment);"
                        + "var selectHtml = testDiv.innerHTML;"
                        + "txt = selectHtml.toString();"
                        + "} else if (window.document.getSelection) {"
                        + "txt = window.document.getSelection().toString();"
                        + "} else if (window.document.selection) {"
                        + "txt = window.document.selection.createRange().text;"
                        + "}"
                        + "JSInterfaceSelection.sendSelectedText(txt);"
                        + "})()",
                null);
    }

    @SuppressLint("NewApi")
    private void cutSelection() {
        // Works like the copy script, but after capturing the selection it removes the selected
        // content from the document.
        evaluateJavascript("javascript:" + "(function cutSelectedData(){"
                        + "var txt;"
                        + "if (window.getSelection) {"
                        + "var selectionObj = window.getSelection();"
                        + "var rangeObj = selectionObj.getRangeAt(0);"
                        + "var docFragment = rangeObj.cloneContents();"
                        + "var testDiv = document.createElement(\"div\");"
                        + "testDiv.appendChild(docFragment);"
                        + "var selectHtml = testDiv.innerHTML;"
                        + "txt = selectHtml.toString();"
                        + "window.getSelection().deleteFromDocument(); "
                        + "} else if (window.document.getSelection) {"
                        + "txt = window.document.getSelection().toString();"
                        + "window.document.getSelection().deleteFromDocument(); "
                        + "} else if (window.document.selection) {"
                        + "var sel = window.document.selection.createRange();"
                        + "txt = sel.text;"
                        + "sel.pasteHTML(\"\");"
                        + "}"
                        + "JSInterfaceSelection.sendSelectedText(txt);"
                        + "})()",
                null);
    }

    @SuppressLint("NewApi")
    private void deleteSelection() {
        // Removes the selection just as cut does, but never calls the bridge, so the clipboard
        // keeps its contents.
        evaluateJavascript("javascript:" + "(function cutSelectedData(){"
                        + "var txt;"
                        + "if (window.getSelection) {"
                        + "var selectionObj = window.getSelection();"
                        + "var rangeObj = selectionObj.getRangeAt(0);"
                        + "var docFragment = rangeObj.cloneContents();"
                        + "var testDiv = document.createElement(\"div\");"
                        + "testDiv.appendChild(docFragment);"
                        + "var selectHtml = testDiv.innerHTML;"
                        + "txt = selectHtml.toString();"
                        + "window.getSelection().deleteFromDocument(); "
                        + "} else if (window.document.getSelection) {"
                        + "txt = window.document.getSelection().toString();"
                        + "window.document.getSelection().deleteFromDocument(); "
                        + "} else if (window.document.selection) {"
                        + "var sel = window.document.selection.createRange();"
                        + "txt = sel.text;"
                        + "sel.pasteHTML(\"\");"
                        + "}"
                        + "})()",
                null);
    }

    /***
     * 粘贴剪切板内容到WebView
     */
    @SuppressLint("NewApi")
    private void pasteFromClipboard() {
        String content = "";
        ClipboardManager mClipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = mClipboardManager.getPrimaryClip();
        // Returns without changing the page when the clipboard is empty, its first item has no
        // text, or that text is empty.
        if(clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return;
        }
        content = clip.getItemAt(0).getText().toString();
        if(StringUtil.isEmpty(content)) {
            return;
        }
        // 粘贴的HTML保留格式，去掉脚本和事件属性
        content = Jsoup.clean(content, ServiceEndpoint.get().getEndpoint(), Safelist.relaxed().addAttributes(":all", "style"), new Document.OutputSettings().prettyPrint(false));
        // \、\n和"会导致执行失败，因此需要特殊处理
        content = content.replace("\\", "\\\\");
        // CRLF and lone CR both become LF, then LF becomes `<br>`, so no raw line break reaches
        // the JavaScript literal and the line breaks still show as HTML.
        content = content.replace("\r\n", "\n").replace("\r", "\n");
        content = content.replace("\n", "<br>");
        content = content.replace("\"", "\\\"");
        // The text is the double-quoted argument of a function that runs at once, deletes the
        // current selection and inserts the text as the `innerHTML` of a new span at the range.
        String pasteJs = "(function pasteData(value){ " +
                "if (window.getSelection) {" +
                "var sel =window.getSelection();" +
                "sel.deleteFromDocument(); " +
                "var r = sel.getRangeAt(0); " +
                "var d = document.createElement(\"span\");" +
                "d.innerHTML = value; " +
                "r.insertNode(d);" +
                "} else if (window.document.getSelection) {" +
                "var sel =window.document.getSelection();" +
                "sel.deleteFromDocument(); " +
                "var r = sel.getRangeAt(0); " +
                "var d = document.createElement(\"span\");" +
                "d.innerHTML = value; " +
                "r.insertNode(d);" +

                "} else if (window.document.selection) {" +
                "var sel = window.document.selection.createRange();" +
                "sel.pasteHTML(value);" +
                "}" +
                "})(\"" + content + "\")";
        evaluateJavascript("javascript:" + pasteJs, null);
    }

    public final class JSInterfaceSelection implements IDTO {
        GTWebViewTBS webView;
        JSInterfaceSelection(GTWebViewTBS webView) {
            this.webView = webView;
        }

        @JavascriptInterface
        public void sendSelectedText(String text) {
            android.content.ClipboardManager cmb = (android.content.ClipboardManager) webView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the received text as a plain-text clip, so copying HTML markup puts the
            // markup itself on the clipboard.
            ClipData data = ClipData.newPlainText("文本片段", text);
            cmb.setPrimaryClip(data);
        }
    }

    ILibRes libRes;
    /**
     * Set by the load methods; when false, the selection menu loses cut, paste and delete.
     */
    boolean editable = false;
    int lastHeight = 0;
    /**
     * When true, `onMeasure` reuses `lastHeight` instead of measuring.
     */
    boolean skipMeasure = false;

    /**
     * Runs at `init` and after every finished page, so a new page is measured without any held
     * height.
     */
    private void resetState() {
        lastHeight = 0;
        skipMeasure = false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(final Context context) {
        resetState();
        this.libRes = CtrlUtil.getLibRes(context);
        // The selection scripts and the bridge both need JavaScript turned on.
        getSettings().setJavaScriptEnabled(true);
        this.setWebChromeClient(new WebChromeClient());
        setWebViewClient(new GTWebViewClientTBS() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                GTWebViewTBS.this.resetState();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // `tel:` links go to `Phone` instead of loading, and returning true marks the URL
                // as handled.
                if(s.startsWith("tel:")) {
                    Phone phone = new Phone();
                    phone.call(context, s);
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, s);
            }
        });
        this.getSettings().setSupportZoom(true);
        // Pinch zoom works, but no on-screen zoom buttons are shown.
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // This name must match the `JSInterfaceSelection` object that the copy and cut scripts
        // call.
        addJavascriptInterface(new JSInterfaceSelection(this), "JSInterfaceSelection");

        // 添加Cookie
        WebUtilTBS.initCookie(this);
    }

    public void loadData(String html) {
        // Wraps the fragment in `<html>` and loads it against the endpoint, so relative resources
        // resolve against the service.
        this.loadDataWithBaseURL(
                ServiceEndpoint.get().getEndpoint(),
                "<html>" + html + "</html>",
                "text/html", "utf-8", null);
        editable = false;
    }

    public void loadDataEditable(String html) {
        this.loadDataWithBaseURL(
                ServiceEndpoint.get().getEndpoint(),
                "<html contenteditable='true'>" + html + "</html>",
                "text/html", "utf-8", null);
        editable = true;
    }

    /**
     * Loads the string as a complete document without wrapping it, read-only.
     */
    public void loadHtml(String html) {
        this.loadDataWithBaseURL(
                ServiceEndpoint.get().getEndpoint(),
                html,
                "text/html", "utf-8", null);
        editable = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度变小后，300毫秒内保持上次的高度
        if(skipMeasure) {
            // Reuses the current measured width and the stored height without measuring the
            // content.
            setMeasuredDimension(getMeasuredWidth(), lastHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int measuredHeight = getMeasuredHeight();

            // The first measure never starts a hold, because `lastHeight` is 0. Example: heights
            // of 800 and then 600 store 600 and hold it for 300 ms, even if the content asks for
            // 900 during that time.
            if(lastHeight > 0 && measuredHeight < lastHeight) {
                skipMeasure = true;
                // The Handler is bound to the thread that measures, so the flag is cleared on that
                // same thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        skipMeasure = false;
                    }
                }, 300);
            }
            lastHeight = measuredHeight;
        }
    }

    private ActionCallback actionModeCallback;

    /**
     * The framework's callback is dropped, and the parent starts the mode with `ActionCallback`,
     * so only this view's menu appears; a detached view returns null.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        ViewParent parent = this.getParent();
        if(parent == null) return null;
        actionModeCallback = new ActionCallback();
        return parent.startActionModeForChild(this, actionModeCallback);
    }

    @SuppressLint("NewApi")
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        ViewParent parent = this.getParent();
        if(parent == null) return null;
        actionModeCallback = new ActionCallback();
        try {
            return parent.startActionModeForChild(this, actionModeCallback, type);
        } catch (AbstractMethodError e) {
            return parent.startActionModeForChild(this, actionModeCallback);
        }
    }

    private class ActionCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            actionMode.getMenuInflater().inflate(libRes.getMenuWebViewResId(), menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // For read-only content, cut, paste and delete are removed, and the other inflated
            // items stay.
            if(!editable) {
                menu.removeItem(libRes.getMenuItemCutWebViewResId());
                menu.removeItem(libRes.getMenuItemPasteWebViewResId());
                menu.removeItem(libRes.getMenuItemDeleteWebViewResId());
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
            int id = item.getItemId();
            if(id == libRes.getMenuItemCopyWebViewResId()) {
                getSelectedData();
            } else if(id == libRes.getMenuItemCutWebViewResId()) {
                cutSelection();
            } else if(id == libRes.getMenuItemPasteWebViewResId()) {
                pasteFromClipboard();
            } else if(id == libRes.getMenuItemDeleteWebViewResId()) {
                deleteSelection();
            }
            // Every click, whether or not it matches an item, closes the mode and drops focus.
            actionMode.finish();
            clearFocus();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {

        }
    }

}
