/*
 * Encrypts and decrypts with DES in CBC mode with PKCS5 padding, either as raw bytes or as
 * uppercase hex text. Both directions derive an 8-byte key from a password string through keyBytes
 * and use those same bytes as the initialization vector, so only the same password decrypts what
 * was encrypted. Any exception in the cipher work is printed and turns into a null result.
 */
package valsazo.android.gtma.lib.util;

import android.annotation.SuppressLint;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DES {

    /**
     * 解密
     */
    public byte[] decrypt(byte[] data, String key) {
        try {
            byte[] desKey = keyBytes(key);
            DESKeySpec desKeySpec = new DESKeySpec(desKey);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // The IV is built from the key bytes in both directions; encrypt and decrypt must
            // match here for a round trip to succeed.
            IvParameterSpec iv = new IvParameterSpec(desKey);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加密
     */
    @SuppressLint("TrulyRandom")
    public byte[] desCrypto(byte[] data, String key) {
        try {
            byte[] desKey = keyBytes(key);
            DESKeySpec desKeySpec = new DESKeySpec(desKey);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(desKey);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressLint("DefaultLocale")
    public String desCrypto(String data, String key) {
        byte[] datas = desCrypto(data.getBytes(), key);
        StringBuffer sb = new StringBuffer();
        // Each byte is masked to 0..255 and written as two hex digits; byte -1 becomes 255,
        // printed ff, and value 10 is padded to 0a, both uppercased at the end.
        for (byte b : datas) {
            int v = b & 0xff;
            if (v < 16) {
                sb.append('0');
                sb.append(Integer.toHexString(v));
            }else {
                sb.append(Integer.toHexString(v));
            }
        }
        
        return sb.toString().toUpperCase();
    }

    private byte hexDigitValue(char c) {
        // Gives 0..15 for 0-9 and A-F; any other character gives -1, which is why decrypt
        // uppercases its input first.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 在密码后追加"12345678"，取第2至第9个字符作为8字节密钥
     */
    private byte[] keyBytes(String pwd) {
        // Password "abc" becomes "abc12345678", and characters 1 through 8 give the key
        // "bc123456"; the appended digits ensure at least 9 characters.
        pwd+="12345678";
        return pwd.substring(1, 9).getBytes();
    }

    @SuppressLint("DefaultLocale")
    public String decrypt(String data, String key) {
        if (data == null) return null;
        data = data.toUpperCase();
        // Two hex characters make one byte; an odd trailing character is ignored, so 17 characters
        // give 8 bytes.
        int len = data.length() / 2;
        char[] dc = data.toCharArray();
        byte[] bs = new byte[len];
        for (int n = 0; n < len; n++) {
          int z = n * 2;
          // The first digit is the high nibble, OR'd with the second; "3F" gives 3 << 4 | 15 = 63.
          int h = hexDigitValue(dc[z]) << 4;
          bs[n] = (byte) (h | hexDigitValue(dc[z + 1]));
        }
        byte[] temp = decrypt(bs, key);
        return temp == null ? null : new String(temp);
      }
    
}
