/*
 * Handles every URL the com.tencent.smtt WebView tries to load, turning special links into module
 * launches. shouldOverrideUrlLoading sends showModalDialog links and links ending in #LinkURL to
 * handleInfoUrl, sends showNetModule links to handleNetModuleUrl, and loads any other URL in the
 * same view. Both handlers call parseUrlParams, which takes the encoded k1 value and an optional
 * FUNCID from the query, decodes the value with UrlEncoder and splits it into key/value pairs with
 * upper-cased keys. Each handler then builds a MacIntent, copies the remaining pairs as extras,
 * finds the MacManager through the hosting activity and starts the target for a result. Links that
 * do not match show a short toast instead.
 */
package valsazo.android.gtma.lib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import valsazo.android.gtma.lib.oacb.BaseActivity;
import valsazo.android.gtma.lib.oacb.MacIntent;
import valsazo.android.gtma.lib.oacb.MacManager;
import valsazo.android.gtma.lib.oacb.ProxyFragmentActivity;
import valsazo.android.gtma.lib.oacb.UserMenu;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * WebView对象WebViewClient，处理特殊URL
 */
public class GTWebViewClientTBS extends WebViewClient {
    /**
     * Request code that both handlers pass to startMacActivityForResult, so the hosting activity
     * can tell which results came from pages opened by this client.
     */
    public static final int REQUEST_WEB_SHOWMODALDIALOG = 2019;

    // URL解析
    Pattern urlPattern = Pattern.compile("\\?(FUNCID=([0-9]+)\\&)?k1=([A-Z|a-z|0-9|_|\\-]+)[\\&|%|']");

    /**
     * Returns an empty map when the pattern does not match, and both callers treat that as an
     * invalid link. Only the first match is used. For example, a decoded text of "wfid=A;key=7"
     * gives WFID→A and KEY→7. A piece is dropped if it has no '=', has more than one '=', starts
     * with '%' or starts with "IUMID=". That prefix check is case-sensitive because it runs before
     * keys are upper-cased. Upper-casing uses the default locale, which is why the lint warning is
     * suppressed.
     */
    @SuppressLint("DefaultLocale")
    private HashMap<String,String> parseUrlParams(String url){
        String key,value;
        HashMap<String,String> params = new HashMap<>();
        Matcher m = urlPattern.matcher(url);
        if(m.find()){ // 解析URL的参数
            String funcId = m.group(2);
            String[] values = UrlEncoder.DecodeText(m.group(3)).split(";");
            for (String item:values){
                if(item.contains("=") && !item.startsWith("%") && !item.startsWith("IUMID=")){
                    String[] pair = item.split("=");
                    if(pair.length == 2){
                        key = pair[0];
                        value = pair[1];
                        params.put(key.toUpperCase(),value);
                    }
                }
            }

            // FUNCID is put last, so it overrides any AUMID pair that came from the decoded text.
            if(!StringUtil.isEmpty(funcId)){
                params.put("AUMID",funcId);
            }
        }
        return params;
    }
    // 处理proinfo跳转功能点
    private void handleInfoUrl(WebView view, String url){
        // The steps run in order: read a nonzero AUMID, collect the extras, choose the page mode
        // from WFID/WFINST or KEY, enrich the intent from the user menu, then launch.
        Context context = view.getContext();

        HashMap<String,String> params = parseUrlParams(url);
        if(!params.isEmpty()){
            int umId = 0;
            // Integer.valueOf throws NumberFormatException for a missing (null) or non-numeric
            // AUMID. umId then stays 0 and the link is rejected.
            try{ umId = Integer.valueOf(params.get("AUMID"));}catch (NumberFormatException e){}
            if(umId == 0){
                Toast.makeText(context,"无效模块号",Toast.LENGTH_SHORT).show();
                return;
            }

            String wfId = params.get("WFID");
            int wfInst = 0;
            // A missing or non-numeric WFINST leaves 0, which turns off workflow mode below.
            try { wfInst = Integer.parseInt( params.get("WFINST")); }catch (NumberFormatException e){}
            String infoKey = params.get("KEY");

            MacIntent intent = new MacIntent(umId);
            // Every other pair is copied as an extra under its upper-cased key. The four keys
            // skipped here are passed in their own dedicated form instead.
            for (Map.Entry<String,String> item:params.entrySet()){
                String key = item.getKey();
                if(key.equalsIgnoreCase("AUMID") || key.equalsIgnoreCase("WFID") || key.equalsIgnoreCase("WFINST") || key.equalsIgnoreCase("KEY") ){
                    continue; // 跳过以上项目
                }
                intent.putExtra( key,item.getValue());
            }

            // Workflow mode wins when both WFID and a nonzero WFINST are present. Otherwise KEY
            // selects PROINFO mode. With neither, the intent keeps the page settings given by its
            // constructor.
            if(!StringUtil.isEmpty(wfId) && (wfInst!=0)){ // 业务流程模式
                intent.setPageId("info");
                intent.setInfoAction(4); // 业务流程
                intent.putExtra( "gtma.info.wfid",wfId);
                intent.putExtra( "gtma.info.wfinst",wfInst);
            }else if(!StringUtil.isEmpty(infoKey)){ // 普通PROINFO功能模式
                intent.setPageId("info");
                intent.setInfoAction(1); // 使用PROINFO
                intent.putExtra( "gtma.info.key",infoKey );
            }

            // A MacManager is found only when the context is a BaseActivity or a
            // ProxyFragmentActivity. With any other context the link does nothing and no toast
            // appears.
            MacManager mgr = null;
            if(context instanceof BaseActivity){
                mgr = ((BaseActivity)context).getMacManager();
            }else if(context instanceof ProxyFragmentActivity){
                mgr =((ProxyFragmentActivity)context).getMacActivity().getMacManager();
            }
            if( mgr != null ){
                // Only ids from 10000 to 19999 are looked up in the user's menu tree, to fill in
                // the module id and name. For example, 10500 is searched and 20000 is not. If the
                // lookup finds nothing, the intent is started with only the id from its
                // constructor.
                if( umId >= 10000 && umId  < 20000 ){ // 获取MdId
                    if( mgr.getGtma() != null && mgr.getGtma().getUserInfo() != null) {
                        UserMenu menu = mgr.getGtma().getUserInfo().getMenuItem();
                        if(menu != null)
                            menu = menu.findUmid(umId);
                        if(menu != null){
                            intent.setUmId(umId);
                            intent.setMdId(menu.getBaseMdId());
                            intent.setModuleName(menu.getName());
                        }
                    }
                }

                mgr.startMacActivityForResult(context,intent,REQUEST_WEB_SHOWMODALDIALOG);
            }
        }else{
            Toast.makeText(context,"无效超链接地址",Toast.LENGTH_SHORT).show();
        }        
    }
    /**
     * 用于OA平台移动App中与服务交互的URL链接
     */
    private void handleNetModuleUrl(WebView view, String url)
    {
        // Requires a nonzero NET_MDID. It always launches the same fixed module number and passes
        // the service module id and the DESIGNED_FOR_APP flag as extras ahead of the other pairs.
        Context context = view.getContext();
        HashMap<String,String> params = parseUrlParams(url);
        if(!params.isEmpty()){
            int mdId = 0;
            try{ mdId = Integer.valueOf(params.get("NET_MDID"));}catch (NumberFormatException e){}
            if(mdId == 0){
                Toast.makeText(context,"无效的NET_MDID参数",Toast.LENGTH_SHORT).show();
                return;
            }
            String v = params.get("DESIGNED_FOR_APP");
            // Only "Y" in any case sets the flag. "N" or a missing value leaves the extra out.
            boolean designedForApp =  (v != null && v.equalsIgnoreCase("Y"));

            MacIntent intent = new MacIntent(101271002);
            intent.putExtra("NET_MDID",String.valueOf(mdId));
            if(designedForApp) intent.putExtra("DESIGNED_FOR_APP","Y");

            for (Map.Entry<String,String> item:params.entrySet()){
                String key = item.getKey();
                if(key.equalsIgnoreCase("NET_MDID") || key.equalsIgnoreCase("DESIGNED_FOR_APP") ){
                    continue; // 跳过以上项目
                }
                intent.putExtra( key,item.getValue());
            }

            // Same lookup as in handleInfoUrl; a context of any other type drops the link
            // silently.
            MacManager mgr = null;
            if(context instanceof BaseActivity){
                mgr = ((BaseActivity)context).getMacManager();
            }else if(context instanceof ProxyFragmentActivity){
                mgr =((ProxyFragmentActivity)context).getMacActivity().getMacManager();
            }
            if( mgr != null ){
                mgr.startMacActivityForResult(context,intent,REQUEST_WEB_SHOWMODALDIALOG);
            }
        }else{
            Toast.makeText(context,"无效超链接地址",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * mispro标识在URL的头部的操作
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 优先处理协议类信息
        if (url.contains("app.showModalDialog") || url.contains("mispro:showModalDialog") || url.endsWith("#LinkURL")) {
            // The checks run in order, so a URL that contains both a showModalDialog marker and a
            // showNetModule marker goes to the info handler.
            handleInfoUrl(view,url);
        } else if (url.contains("app.showNetModule") || url.contains("mispro:showNetModule")) {
            handleNetModuleUrl(view,url);
        } else { // 其他情况继续使用WebView内部处理
            view.loadUrl(url);
        }
        // Returning true means the WebView never loads the URL by itself. Every case is handled
        // here, either with loadUrl or by launching a module.
        return true;
    }

}
