/*
 * Describes one barcode rule: an optional whole-code prefix and length, then element rules matched
 * in order.
 */
package valsazo.android.gtma.components.a_control;

import java.util.ArrayList;
import java.util.List;

public class BarCodeRuleV1 {

    public int UmId;//模块编号，为0表示通用规则
    public String Prefix;//前缀
    public int Length;//长度
    public List<BarCodeRuleElementV1> ElementRules = new ArrayList<BarCodeRuleElementV1>(4);

}
