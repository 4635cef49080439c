/*
 * Holds fixed values (text sizes, colors, a bold flag, two button labels and a per-row count) that
 * any code can read; interface fields are implicitly public static final.
 */
package valsazo.android.gtma.components.a_control;

import android.graphics.Color;

/**
 * 定义所有的自定义控件属性
 * 
 */
public interface Attributes {
    static float textSize = 12;
    static float numSize = 9;
    static int numColor = 0xFFFFFFFF;//白色
    static boolean numIsBold = true;//数字加粗
    static String btnMoreTextHide ="更多";
    static String btnMoreTextShow ="收起";
    static int  fgxColor= Color.parseColor("#808080");
    static int  bgColor= Color.parseColor("#EEEEEE");
    static int btnCountOfEachRow = 6;
}
