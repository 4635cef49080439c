/*
 * Computes MD5 digests as 32-character lowercase hex strings. The file and string methods first
 * turn their input into bytes and then call bytesToMD5. Any failure is printed to the console and
 * gives an empty string instead of an exception.
 */
package valsazo.android.gtma.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    /**
     * 将字节数组转换为MD5哈希值（String）
     * @param source 字节数组
     * @return 哈希值字符串，失败时为空串
     */
    public static String bytesToMD5(byte[] source){
        String s="";
        try {
            MessageDigest md=MessageDigest.getInstance("MD5");
            byte[] results=md.digest(source);
            StringBuilder sb=new StringBuilder(results.length*2);
            for (byte temp:results) {
                // Masking with 0xFF turns the signed byte into 0..255. Values below 0x10 get a
                // leading zero so each byte gives exactly two characters; for example, 0x0A
                // becomes "0a".
                int value=temp&0xFF;
                if(value<0x10){
                    sb.append("0");
                }
                sb.append(Integer.toHexString(value));
            }
            s=sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return s;
    }
    /**
     * 获取文件的MD5哈希值
     * @param file 文件对象
     * @return 文件的MD5值（String）
     */
    public static String fileToMD5(File file){
        String md5="";
        FileInputStream fileis=null;
        byte[] buffer=new byte[1024];
        int len;
        // The whole file is buffered in memory before hashing, so memory use grows with the file
        // size.
        ByteArrayOutputStream os=new ByteArrayOutputStream();
        try {
            fileis=new FileInputStream(file);
            while ((len=fileis.read(buffer))>0) {
                os.write(buffer, 0, len);
            }
            os.close();
            fileis.close();
            // The hash is computed only when reading finishes. After an I/O error md5 stays "".
            md5=bytesToMD5(os.toByteArray());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block also closes the stream on the error paths, which skip the close
            // inside the try.
            if(fileis!=null){
                try {
                    fileis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return md5;
    }
    /**
     * 将字符串转换为MD5哈希值（String）
     * @param plainText 明文字符串
     * @return 哈希值字符串
     */
    public static String stringToMD5(String plainText){
        String md5="";
        byte[] buffer;
        try {
            // UTF-8 is fixed, so the same text gives the same digest on every device.
            buffer = plainText.getBytes("UTF-8");
            md5=bytesToMD5(buffer);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return md5;
    }

}
