/*
 * Decodes the encoded text carried in link parameters. The first character holds a check value in
 * its high nibble and a codec type in its low nibble. The other characters map through a 64-symbol
 * table to 6-bit values, which are packed into bytes in a Base64-like way without padding. The
 * bytes are zlib-decompressed when the codec type asks for it, then read as text in the given
 * charset.
 */
package valsazo.android.gtma.lib.util;

import java.io.UnsupportedEncodingException;

/**
 * GTCodec Codec Encoder And Decoder
 */

public class UrlEncoder {
    /**
     * A character's position in this table is its 6-bit value.
     */
    private static final char[] alphabet = // 64个符号
            {'N', 'B', 'C', 'Q', 'E', 'F', 'T', 'H', 'I', 'W', 'K', 'L', 'M', '0', '1', '2',
             'A', 'O', 'P', 'D', 'R', 'S', 'G', 'U', 'V', 'J', 'X', 'Y', 'Z', '3', '4', '5',
             'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', '6', '7', '8',
             'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '9', '-', '_'};

    public static String DecodeText(String strValue){
        return decodeWithCharset(strValue,"UTF-8");
    }

    // 首字符为校验/类型标记，其余字符按自定义64符号表解码（类似Base64）
    private static byte[] decodeBytes(String strValue){

        // Empty input, or input shorter than three characters, decodes to null.
        if(StringUtil.isEmpty(strValue)) return null;

        int stringLength = strValue.length();
        if(stringLength < 3) return null;

        char cs = strValue.charAt(0);
        byte checkValue = (byte)getCheckValue(cs);
        // The check value plus the number of data characters must be a multiple of 4. For example,
        // a first character with high nibble 5 gives check value 1, so 7 data characters (1+7=8)
        // are accepted and 6 are not.
        if( (checkValue + (stringLength - 1)) % 4 != 0) return null; // 非法数据串

        byte bytes[] = new byte[stringLength - 1];

        int indexDest = 0;
        for (int i = 1; i < strValue.length() && indexDest < bytes.length; i++,indexDest++) {
            cs = strValue.charAt(i);
            bytes[indexDest] = indexOfSymbol(cs);
        }

        // Each group of 4 symbols gives 3 bytes. A leftover of 3 symbols gives 2 bytes, 2 give 1,
        // and 1 gives nothing. For example, 7 symbols give maxLength 4 and padLength 3, so 3+2=5
        // bytes.
        int padLength = bytes.length % 4; // 1,2,3
        int maxLength = bytes.length - padLength;
        int targetLength = maxLength/4*3;
        byte[] target =  new byte[padLength == 0 ? targetLength : targetLength + (padLength -1)];
        // bytes.length - padLength作为主体部分
        int dest = 0;
        for(int index=0; index < maxLength; index+=4, dest+=3){
            // Symbol values are 0..63, so the right shifts are safe. The byte cast drops the high
            // bits that the left shifts push out.
            target[dest + 0] = (byte)( (bytes[index] << 2) | (bytes[index + 1] >> 4));
            target[dest + 1] = (byte)((bytes[index + 1] << 4)  | (bytes[index + 2] >> 2) );
            target[dest + 2] = (byte)((bytes[index + 2] << 6)  | (bytes[index + 3]) );
        }
        switch (padLength){ // 3/2/1
            case 3: // 恒有偶数个尾部要还原
                target[dest] = (byte)( (bytes[maxLength] << 2) | (bytes[maxLength + 1] >> 4));
                target[dest + 1] = (byte)( (bytes[maxLength + 1] << 4) | (bytes[maxLength + 2] >> 2));
                break;
            case 2:
                target[dest] = (byte)( (bytes[maxLength] << 2) | (bytes[maxLength + 1] >> 4)) ;
                break;
            default:
                break;
        }

        return target;
    }

    // 编码类型：首字符低4位减1，1表示使用Zip压缩
    private static int getCodecType(char cs){
        // A low nibble of 2 gives codec type 1, which means zlib compression.
        byte paramHashCode = (byte)cs;

        return (paramHashCode & 0x0F) - 1;
    }

    // 校验值：首字符高4位减4
    private static int getCheckValue(char cs){
        // The high nibble minus 4 gives the value used in the length check in decodeBytes.
        byte paramHashCode = (byte)cs;

        return ((paramHashCode & 0xF0) >> 4) - 4;
    }

    /*
     * 解码字符串，按首字符的编码类型决定是否需要Zip解压缩
     */
    private static String decodeWithCharset(String strValue,String charsetName){
        // Empty or blank input gives "" without any decoding.
        if(StringUtil.isEmpty(strValue)) return "";

        int codecType = getCodecType(strValue.charAt(0)); // 采用的codec类型
        byte[] target = decodeBytes(strValue);

        String result = "";
        try {
            if (codecType == 1) { // 需要使用Zip解压缩
                byte[] bytes = ZLibUtil.decompress(target);// 解压缩
                result = new String(bytes,charsetName);
            } else { // 默认直接转为String
                result = new String(target,charsetName);
            }
        }catch (UnsupportedEncodingException e){
        }

        return result;
    }

    /**
     * A linear search through the table. A character not in the table maps to 0.
     */
    private static byte indexOfSymbol(char symbol){
        for(int index = 0; index < alphabet.length; index++){
            if(alphabet[index] == symbol) return (byte)index;
        }
        return 0;
    }
}
