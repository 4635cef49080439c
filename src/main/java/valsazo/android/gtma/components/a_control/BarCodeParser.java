/*
 * Matches scanned barcode strings against a list of rules fetched once from a remote service, then
 * hands the resulting field map to a listener or opens a module page. The two public entry points
 * load the rules on first use through the GetBarCodeRules call, then go through dispatchCode or
 * matchByModule. Both rely on matchRule, which leaves its result in the parsedFields field, so
 * callers read that field right after a true return. dispatchCode collects every matching rule
 * that belongs to a module, starts that module's info page directly when exactly one matches, and
 * shows a picker dialog when several do.
 */
package valsazo.android.gtma.components.a_control;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import valsazo.android.gtma.lib.oacb.BaseActivity;
import valsazo.android.gtma.lib.oacb.MacIntent;
import valsazo.android.gtma.lib.service.ServiceCallback;
import valsazo.android.gtma.lib.service.ServiceParams;
import valsazo.android.gtma.lib.service.ServiceResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BarCodeParser {

    /**
     * Static, so once loaded the list is shared by every parser instance; null means not loaded
     * yet and makes the next parse call fetch it.
     */
    private static ArrayList<BarCodeRuleV1> rules;//解析条码的规则
    /**
     * Replaced on each matchRule call, so after a failed attempt it holds the partial map of that
     * attempt, not of an earlier match.
     */
    private HashMap<String, String> parsedFields;//已经分析的字段列表
    private List<String> moduleOptions;
    private ArrayList<HashMap<String, String>> candidateFields;

    /**
     * Gives the key under which an element's value is stored; codes not listed here return the
     * empty string, so all such elements share one key and a later one overwrites an earlier one.
     */
    private String getTypeName(final int code) {
        String name = "";
        switch (code) {
            case 0:
                name = "None";
                break;
            case 1:
                name = "WLID";
                break;
            case 2:
                name = "WLPH";
                break;
            case 3:
                name = "WLGG";
                break;
            case 4:
                name = "WLSL";
                break;
            case 10:
                name = "CKID";
                break;
            case 11:
                name = "KWID";
                break;
            case 14:
                name = "KCZBID";
                break;
            case 15:
                name = "WLBZXH";
                break;
            case 16:
                name = "DJQWID";
                break;
            case 21:
                name = "QTRKDID";
                break;
            case 22:
                name = "SCRKDID";
                break;
            case 23:
                name = "QTCKDID";
                break;
            case 24:
                name = "SHDID";
                break;
            case 25:
                name = "THDID";
                break;
            case 26:
                name = "LLDID";
                break;
            case 27:
                name = "FLDID";
                break;
            case 28:
                name = "DBTZDID";
                break;
            case 31:
                name = "POID";
                break;
            case 35:
                name = "SJDID";
                break;
            case 40:
                name = "WOID";
                break;
            case 41:
                name = "KBID";
                break;
            case 42:
                name = "ZLH";
                break;
            case 50:
                name = "SBID";
                break;
            case 51:
                name = "CXID";
                break;
            case 52:
                name = "CXGWID";
                break;
            case 99:
                name = "UNUSED";
                break;
            default:
                break;
        }
        return name;
    }

    //按规则匹配条码，成功时识别出的字段存入parsedFields
    private Boolean matchRule(BarCodeRuleV1 rule, String barcode) {
        //按照字段名称拆开条码内容
        String bc_code = barcode;
        // A fresh map per attempt matters because dispatchCode keeps the reference in
        // candidateFields; reusing one map would let later attempts change stored candidates.
        parsedFields = new HashMap<String, String>();

        int intRuleLength = rule.Length;
        // Length 0 turns the check off; otherwise it is compared with the whole barcode, rule
        // prefix included.
        if (intRuleLength != 0 && intRuleLength != bc_code.length()) {//先进行长度比较
            return false;
        }


        //检查并扣除前缀
        if (rule.Prefix != null && !rule.Prefix.isEmpty()) {
            if (bc_code.startsWith(rule.Prefix)) {
                bc_code = bc_code.substring(rule.Prefix.length());
            } else {
                return false;
            }
        }
        String bc_part = "";
        String subCode = "";
        String subValue = "";

        List<BarCodeRuleElementV1> subRules = rule.ElementRules;

        // Example: barcode "PABC-12", rule Prefix "P", elements {Length 3, Separator "-", type 1}
        // and {no length, no separator, type 4}; the prefix leaves "ABC-12", the first element
        // takes "ABC" and consumes "-", the second takes "12", giving WLID=ABC and WLSL=12.
        for (int ii = 0; ii < subRules.size(); ii++) {

            // Every element needs some text left, so a rule with more elements than the code has
            // segments fails here.
            if (bc_code == null || bc_code.isEmpty()) {
                return false;
            }

            // A fixed length wins over a separator; when both are set, the separator must follow
            // the fixed-length segment directly.
            if (subRules.get(ii).Length != 0) {//固定长度的，优先
                //整串条码的长度不小于规则定义的此段长度才能往下比较
                if (bc_code.length() >= subRules.get(ii).Length) {
                    subCode = bc_code.substring(0, subRules.get(ii).Length);
                    bc_part = bc_code.substring(subRules.get(ii).Length, bc_code.length());
                } else {
                    return false;
                }
                if (subRules.get(ii).Separator != null && !subRules.get(ii).Separator.isEmpty()) {
                    //检查接下来的字符串是否与分割符一致
                    if (bc_part.startsWith(subRules.get(ii).Separator)) {
                        bc_part = bc_part.substring(subRules.get(ii).Separator.length(), bc_part.length());
                    } else {
                        return false;
                    }
                }
                bc_code = bc_part;
            } else if (subRules.get(ii).Separator != null && !subRules.get(ii).Separator.isEmpty()) {
                // Cuts at the first occurrence, so the separator text cannot appear inside this
                // element's value.
                int intSeparatorIndex = bc_code.indexOf(subRules.get(ii).Separator);
                if (intSeparatorIndex < 0) {
                    return false;
                } else {
                    subCode = bc_code.substring(0, intSeparatorIndex);
                    bc_code = bc_code.substring(intSeparatorIndex + subRules.get(ii).Separator.length());
                }
            } else {
                //既无长度也无分隔符，剩余内容全部归入此段
                subCode = bc_code;
                bc_code = "";
            }

            // An empty segment, for example between two adjacent separators, fails the whole rule.
            if (subCode.isEmpty() || subCode == "") {
                return false;
            }

            //检查并扣除前缀
            if (subRules.get(ii).Prefix != null && !subRules.get(ii).Prefix.isEmpty()) {
                if (subCode.startsWith(subRules.get(ii).Prefix)) {
                    subCode = subCode.substring(subRules.get(ii).Prefix.length(), subCode.length());
                } else {
                    return false;
                }
            }

            //检查并添加表首部
            if (subRules.get(ii).Header != null && !subRules.get(ii).Header.isEmpty()) {
                // The header is added after the element prefix is removed, so the stored value is
                // Header plus the remaining segment.
                subCode = subRules.get(ii).Header + subCode;
            }

            //添加识别字段
            if (!subRules.get(ii).BceType.equals("0")) {

                // Type "0" elements are consumed but not stored; a type that is not numeric makes
                // parseInt throw NumberFormatException.
                subValue = subCode;
                String strType = getTypeName(Integer.parseInt(subRules.get(ii).BceType));

                // Two elements of the same type in one rule leave only the later value.
                parsedFields.put(strType, subValue);
            }
        }

        // Leftover text means the rule did not cover the whole code; a rule with no elements
        // therefore matches only a code equal to its prefix.
        if (!bc_code.isEmpty() && bc_code != "") {
            return false;
        }

        return true;
    }

    private HashMap<String, String> matchByModule(String barcode, int umId, BaseActivity act) {
        int index = 0;
        //先匹配指定的模块
        for (index = 0; index < rules.size(); index++) {
            // Rules for the given module are tried before generic ones (UmId 0), and within each
            // pass the first match in list order wins.
            if (rules.get(index).UmId == umId) {
                if (matchRule(rules.get(index), barcode)) {//在有可能匹配多个项目
                    return parsedFields;
                }
            }
        }
        //匹配通用类型
        for (index = 0; index < rules.size(); index++) {
            if (rules.get(index).UmId == 0) {
                if (matchRule(rules.get(index), barcode)) {//在有可能匹配多个项目
                    return parsedFields;
                }
            }
        }
        //未匹配到任何规则
        Toast.makeText(act.that, "没有符合的匹配规则！", Toast.LENGTH_LONG).show();
        // After the toast the caller's listener receives this null.
        return null;
    }

    //根据扫码类型派发界面出来，如果符合多条规则，显示选择项目对话框
    private List<String> dispatchCode(String barcode, final BaseActivity act) {
        // Both lists are rebuilt per call and appended in step, so index i of one always pairs
        // with index i of the other.
        moduleOptions = new ArrayList<String>();
        candidateFields = new ArrayList<HashMap<String, String>>();

        int index = 0;
        for (index = 0; index < rules.size(); index++) {
            // Generic rules have no module page to open, so they are never offered here.
            if (rules.get(index).UmId == 0) {
                continue;
            }
            if (matchRule(rules.get(index), barcode)) {//在有可能匹配多个项目
                // The option text is "umId|module name"; it is shown in the dialog and the umId is
                // parsed back out of it.
                moduleOptions.add(rules.get(index).UmId + "|" + act.getModuleName(rules.get(index).UmId));
                candidateFields.add(parsedFields);
            }
        }

        // With a single match no choice is needed, and the page opens at once with each parsed
        // field as an extra keyed by its type name.
        if (moduleOptions.size() == 1) {
            String strOption = moduleOptions.get(0);
            HashMap<String, String> mapField = candidateFields.get(0);
            // split takes a regular expression, so the pipe is escaped; unescaped it would be an
            // empty alternation and would not split on the pipe.
            int intUmId = Integer.parseInt(strOption.split("\\|")[0]);

            MacIntent it = new MacIntent(intUmId);
            it.setPageId("info");

            for (String key : mapField.keySet()) {
                it.putExtra(key, mapField.get(key));
            }
            act.startMacActivity(it);
        } else if (moduleOptions.size() > 1) {
            String[] options = new String[moduleOptions.size()];
            moduleOptions.toArray(options);
            new AlertDialog.Builder(act.that)
                    .setTitle("请选择模块")
                    .setItems(options,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dia, int i) {

                                    // The dialog item index is the index into both lists, read
                                    // from the instance fields when the item is clicked.
                                    String strOption = moduleOptions.get(i);
                                    HashMap<String, String> mapField = candidateFields.get(i);

                                    int intUmId = Integer.parseInt(strOption.split("\\|")[0]);
                                    MacIntent it = new MacIntent(intUmId);
                                    it.setPageId("info");

                                    for (String key : mapField.keySet()) {
                                        it.putExtra(key, mapField.get(key));
                                    }

                                    act.startMacActivity(it);

                                    dia.cancel();
                                }
                            }).setPositiveButton("取消", null).show();
        } else {
            // Reached when no module rule matches, even if a generic rule would.
            Toast.makeText(act.that, "没有符合的匹配规则！", Toast.LENGTH_LONG).show();
        }
        return moduleOptions;
    }

    //通用解析
    public void parseCodeGeneral(final String barcode, final BaseActivity act, final OnParsedCodeListener listener) {
        // Matching waits for the asynchronous rule fetch; if the result is not a success the
        // listener is never called.
        if (rules == null) {//还未读取规则，先读入规则再匹配
            ServiceParams args = new ServiceParams();
            act.getService().invoke("N_MISPROAS",
                    100209102, "GetBarCodeRules", args,
                    new ServiceCallback() {

                        @Override
                        public void onServiceResult(String service, int macId, String method, ServiceResult result) {
                            if (result.isSuccess()) {
                                Type listType = new TypeToken<ArrayList<BarCodeRuleV1>>() {
                                }
                                        .getType();
                                // Gson's TypeToken supplies the generic list type the plain cast
                                // cannot carry.
                                rules = (ArrayList<BarCodeRuleV1>) result.getValue(listType);
                                moduleOptions = dispatchCode(barcode, act);
                                // The listener gets the first candidate or null, regardless of
                                // which option the user later picks in the dialog.
                                listener.OnParsedCode(candidateFields.isEmpty() ? null : candidateFields.get(0));
                            }
                        }
                    });
        } else {
            moduleOptions = dispatchCode(barcode, act);
            listener.OnParsedCode(candidateFields.isEmpty() ? null : candidateFields.get(0));
        }
    }

    //根据指定模块的规则解析
    public void parseCodeModule(final String barcode, final int umId, final BaseActivity act,
                                final OnParsedCodeListener listener) {
        if (rules == null) {//还未读取规则，先读入规则再匹配
            ServiceParams args = new ServiceParams();
            act.getService().invoke("N_MISPROAS",
                    100209102, "GetBarCodeRules", args,
                    new ServiceCallback() {

                        @Override
                        public void onServiceResult(String service, int macId, String method, ServiceResult result) {
                            if (result.isSuccess()) {
                                Type listType = new TypeToken<ArrayList<BarCodeRuleV1>>() {
                                }
                                        .getType();
                                rules = (ArrayList<BarCodeRuleV1>) result.getValue(listType);
                                parsedFields = matchByModule(barcode, umId, act);
                                listener.OnParsedCode(parsedFields);
                            }
                        }
                    });
        } else {
            // May hand null to the listener when no rule matches.
            parsedFields = matchByModule(barcode, umId, act);
            listener.OnParsedCode(parsedFields);
        }
    }

    /**
     * 解析出码对应的物料号监听器
     *
     */
    public interface OnParsedCodeListener {
        /**
         * 解析出码对应的条码规则
         *
         * @param parsedFields
         */
        void OnParsedCode(HashMap<String, String> parsedFields);
    }
}
