/*
 * Static string helpers. They convert between hex and bytes, format durations and file sizes as
 * short text, check for blank text, highlight regex matches in a SpannableString, and split
 * ';'-separated key=value text into a map with upper-cased keys.
 */
package valsazo.android.gtma.lib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import valsazo.android.gtma.lib.oacb.MacManager;
import valsazo.android.gtma.lib.oacb.ProxyFragmentActivity;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件字符串相关操作类
 */
public class StringUtil {
    /**
     * Accepts only upper-case hex digits, so callers must upper-case first, as hex2Byte does. Any
     * other character gives index -1, which becomes the byte 0xFF.
     */
    private static byte hexDigitToByte(char hexDigit) {
        String hexChars="0123456789ABCDEF";
        int index = hexChars.indexOf(hexDigit);
        return (byte)index;
    }

    public static String byte2Hex(byte[] b){
        return byte2Hex(b,"");
    }

    /**
     * Puts a colon between bytes; for example, {0x0A, (byte)0xF1} gives "0A:F1".
     */
    public static String byte2HexFormatted(byte[] b){
        return byte2Hex(b,":");
    }

    /**
     * 友好时间描述，将毫秒转为天时分秒描述
     *
     * @param milliSeconds 毫秒数
     * @return 时间描述，如1天21小时
     */
    public static String getSimpleDuration(long milliSeconds) {
        String result = "";
        long longValue;

        // Each unit takes its share and passes the remainder on, and units that come to zero are
        // left out. For example, 90061500 ms gives "1天1小时1分1.500秒". An input of 0 or a negative
        // input gives "".
        longValue = milliSeconds / 86400000;
        milliSeconds = milliSeconds % 86400000;
        if (longValue > 0) {
            result += longValue + "天";
        }

        longValue = milliSeconds / 3600000;
        milliSeconds = milliSeconds % 3600000;
        if (longValue > 0) {
            result += longValue + "小时";
        }

        longValue = milliSeconds / 60000;
        milliSeconds = milliSeconds % 60000;
        if (longValue > 0) {
            result += longValue + "分";
        }

        longValue = milliSeconds / 1000;
        milliSeconds = milliSeconds % 1000;

        DecimalFormat df = null;
        // Any leftover milliseconds turn the seconds into a three-decimal value; whole seconds are
        // shown without decimals.
        if (milliSeconds > 0) {
            df = new DecimalFormat("##0.000");
            result += df.format(longValue + milliSeconds / 1000.0) + "秒";
        } else if (longValue > 0) {
            result += longValue + "秒";
        }

        return result;
    }

    /**
     * 友好文件大小描述，将字节转为KB\MB\GB
     *
     * @param bytes 字节数据
     *
     * @return 文件大小的描述，如43.22M
     */
    public static String getSimpleFileSize(long bytes) {
        // Sizes of 1000 bytes or more switch to a 1024-based unit. For example, 1000 gives "0.97K"
        // and 1536000 gives 1.46484375, shown as "1.46M".
        if (bytes < 1000) {
            return bytes + "B";
        }

        Double resultValue = null;
        String unit = null;
        if (bytes < 1024E3) {// 1K => 1024B
            resultValue = bytes / 1024.0;
            unit = "K";
        } else if (bytes < 1048576E3) { // 1M => 1024K
            resultValue = bytes / 1024.0 / 1024.0;
            unit = "M";
        } else { // 1G => 1024M
            resultValue = bytes / 1024.0 / 1024.0 / 1024.0;
            unit = "G";
        }

        // 截取前4个字符，末尾为小数点时去掉小数点
        String s = String.valueOf(resultValue);
        // The value is cut to four characters, not rounded. A cut that ends in a dot, such as
        // "100.0" becoming "100.", loses the dot and shows "100".
        if (s.length() > 4) {
            s = s.substring(0, 4);
        }
        if (s.endsWith(".")) {
            s = s.substring(0, 3);
        }

        return s + unit;
    }

    /**
     * 将十六进制表示转换为二进制表示
     */
    public static byte[] hex2Byte(String hex) {
        // Two characters make one byte, and an odd last character is ignored. For example, "0aF1"
        // is upper-cased and becomes {0x0A, (byte)0xF1}. An empty string returns null.
        byte[] binary = new byte[hex.length() / 2];

        if (hex.equals("")) return null;
        hex = hex.toUpperCase();
        int length = hex.length() / 2;
        char[] hexChars = hex.toCharArray();

        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            binary[i] = (byte) (hexDigitToByte(hexChars[pos]) << 4 | hexDigitToByte(hexChars[pos + 1]));
        }

        return binary;
    }

    /**
     * Text that is only whitespace counts as empty, as does null.
     */
    public static boolean isEmpty(String s) {
        return ((s == null) || s.trim().equals(""));
    }

    /**
     * 给匹配的字符串设置颜色属性，以便在TextView中突出显示
     *
     * @param string 传入的需要操作的字符串
     * @param regex 正则表达式
     */
    public static SpannableString markMatchedText(Context context, String string, String regex) {
        SpannableString spanString = new SpannableString(string);

        // The highlight color comes from the proxy activity's library resources, or else from the
        // MacManager singleton.
        if (!TextUtils.isEmpty(regex)) {
            int resId;
            if (context instanceof ProxyFragmentActivity) {
                resId = ((ProxyFragmentActivity) context).getMacActivity().getLibRes().getMatchedTextForegroundResId();
            } else {
                resId = MacManager.getInstance(null).getLibRes().getMatchedTextForegroundResId();
            }
            int color = context.getResources().getColor(resId);

            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(string);

            while (matcher.find()) {
                // 每个匹配项需要独立的span对象，否则只有最后一项被标记
                ForegroundColorSpan spanTarget = new ForegroundColorSpan(color);
                // With INCLUSIVE_EXCLUSIVE, text inserted at the start of a match takes the color,
                // and text inserted at its end does not.
                spanString.setSpan(spanTarget, matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return spanString;
    }

    /**
     * Splits the same way as the URL parser in GTWebViewClientTBS, but filters no prefixes. A
     * later duplicate key overwrites an earlier one.
     */
    @SuppressLint("DefaultLocale")
    public static HashMap<String,String> parseParams(String url){
        String key,value;
        HashMap<String,String> params = new HashMap<String, String>();
        String[] values = url.split(";");
        for (String item:values){
            if(item.contains("=")){
                String[] pair = item.split("=");
                if(pair.length == 2){
                    key = pair[0];
                    value = pair[1];
                    params.put(key.toUpperCase(),value);
                }
            }
        }
        return params;
    }

    public static String byte2Hex(byte[] b,String separator){
        StringBuilder sb=new StringBuilder(b.length*2);
        for (int n = 0;n<b.length;n++) {
            // toHexString sign-extends negative bytes to eight digits, so only the last two are
            // kept. For example, (byte)0xF1 gives "fffffff1", then "f1", then "F1". A single digit
            // is padded with a leading zero.
            String stmp = (Integer.toHexString( b[n]));
            int strLen = stmp.length();
            if(strLen == 1) stmp = "0" + stmp;
            if(strLen >2) stmp = stmp.substring(strLen-2,strLen);
            sb.append(stmp.toUpperCase());

            // The separator goes only between bytes, never after the last one.
            if(n<b.length-1) sb.append(separator);
        }
        return sb.toString();
    }
}
