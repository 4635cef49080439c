package valsazo.android.gtma.components.a_control;

public class BarCodeRuleElementV1 {

    public String BceName;//规则名
    public String Header;//添加到前是表头
    public String Prefix;//数据前缀
    /**
     * 0 means no fixed length: the segment ends at Separator or takes the rest.
     */
    public int Length;//码长
    public String Separator;//分隔符
    public String BceType;//字段类型
}
