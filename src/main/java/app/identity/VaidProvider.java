/*
 * Produces a device identifier once per install and caches it both in this object and in the
 * default shared preferences. On first use it either takes a fixed value, when
 * AppEntrySupport.isDebugSigned holds, or builds a text from build fields, hashes it with MD5 and
 * formats the hash into dash-separated groups. Later calls return the cached field, or the stored
 * preference, without hashing again.
 */
package app.identity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import valsazo.android.gtma.lib.util.GTLog;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class VaidProvider {
    private Context context;
    private String vaid;

    public VaidProvider(Context context) {
        super();
        this.context = context;
    }

    /**
     * Picks the first branch whose fields all pass isUsableInfo and returns that branch's letter
     * followed by those fields; getVaid later copies the letter into the identifier.
     */
    private String buildDeviceInfo() {

        String sysModel = Build.MODEL;
        String sysbrand = Build.MANUFACTURER;
        String deviceid = null;
        String imsi = null;

        // File.lastModified gives 0 when the path can't be read, so createDate then shows the
        // epoch in local time; hh is the 12-hour clock.
        long lastModified = new File("/data/data/com.android.settings").lastModified();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String createDate = sdf.format(new Date(lastModified));

        String release = Build.VERSION.RELEASE;

        String android_id = null;

        GTLog.write("DeviceInfo", "Model:" + sysModel + " Manufacture:" + sysbrand + " DeviveID:" + deviceid
                + " Version:" + release + " SubscriberId:" + imsi + " AndroidId:" + android_id);

        if (isUsableInfo(sysModel) && isUsableInfo(deviceid)) {
            return "M" + sysModel + deviceid;
        } else if (isUsableInfo(sysModel) && isUsableInfo(sysbrand) && isUsableInfo(randomMacAddress(context))) {
            //sysModel+sysbrand+随机Mac地址
            return "N" + sysModel + sysbrand + (randomMacAddress(context));
        } else if (isUsableInfo(sysModel) && isUsableInfo(sysbrand) && isUsableInfo(deviceid)) {
            //deviceid+sysModel+sysbrand
            return "O" + sysModel + sysbrand + deviceid;
        } else if (isUsableInfo(sysModel) && isUsableInfo(sysbrand) && isUsableInfo(deviceid)) {
            //deviceid+sysModel+sysbrand
            return "P" + sysModel + sysbrand + deviceid;
        } else if (isUsableInfo(sysModel) && isUsableInfo(sysbrand) && isUsableInfo(release)) {
            return "Q" + sysModel + sysbrand + release;
        } else if (isUsableInfo(sysModel) && isUsableInfo(sysbrand) && isUsableInfo(createDate)) {
            return "R" + sysModel + sysbrand + createDate;
        }
        return "";
    }

    private static String generateRandomMac() {
        StringBuilder sb_mac = new StringBuilder();
        Random mac = new Random();
        for (int i = 0; i < 6; i++) {
            if (i > 0)
                sb_mac.append(":");
            // nextInt(0xff) yields 0 to 254, printed as two lowercase hex digits, for example
            // 3c:07:fe:1a:00:9b.
            sb_mac.append(String.format("%02x", mac.nextInt(0xff)));
        }
        return sb_mac.toString();
    }

    private static String randomMacAddress(Context ctx) {
        return generateRandomMac();
    }

    private static String md5Hex(String src) {
        char[] hex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            byte[] btInput = src.getBytes("utf8");
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            char[] str = new char[32];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended to int, but >>> 4 followed by & 0xf still leaves just
                // the high nibble: byte 0xAB (-85) gives A, then B.
                str[k++] = hex[byte0 >>> 4 & 0xf];
                str[k++] = hex[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean isUsableInfo(String info) {
        // Null, empty, or any text containing the run 01234 counts as unusable.
        if (info == null || info.isEmpty() || info.contains("01234"))
            return false;
        else
            return true;
    }

    @SuppressLint("DefaultLocale")
    public String getVaid() {
        // The field is checked before locking and filled from preferences, so a stored value skips
        // the locked block's work and all hashing.
        if (vaid == null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            vaid = sp.getString("gtma.vaid", null);
            synchronized (VaidProvider.class) {
                if (vaid == null) {
                    if (AppEntrySupport.isDebugSigned(context)) {
                        vaid = "AMB6-2685-F9DE-B15E-ADA2";
                    } else {
                        StringBuilder sb = new StringBuilder();
                        String info = buildDeviceInfo();
                        // The branch letter is dropped from the hashed text, which is wrapped in a
                        // fixed prefix and suffix; the 32 hex digits are then uppercased.
                        String hexmd5 = md5Hex("yimen" + info.substring(1) + "yg").toUpperCase();
                        String md5Str = "";
                        // Keeps the digits at even positions 0, 2, ..., 30, giving 16 characters.
                        for (int i = 0; i < 16; i++) {
                            md5Str += hexmd5.substring(i * 2, i * 2 + 1);
                        }

                        // Splits those 16 characters into four groups of four joined by dashes,
                        // for example 1A2B-3C4D-5E6F-7A8B.
                        for (int i = 0; i < 4; i++) {
                            if (i != 3) {
                                sb.append(md5Str.substring(i * 4, (i + 1) * 4) + "-");
                            } else {
                                sb.append(md5Str.substring(i * 4, (i + 1) * 4));
                            }
                        }
                        // The result is A, then the branch letter, two hex digits from a second
                        // MD5, a dash and the groups. For branch N this gives something like
                        // AN7F-1A2B-3C4D-5E6F-7A8B, 24 characters.
                        vaid = "A" + info.substring(0, 1)
                                + md5Hex(("123" + md5Str + "456")).substring(0, 2).toUpperCase() + "-" + sb;
                        vaid.toUpperCase();
                    }
                    // commit stores the value synchronously, so later instances read it back
                    // instead of computing a new one.
                    sp.edit().putString("gtma.vaid", vaid).commit();
                }
            }
        }
        return vaid;

    }

}
