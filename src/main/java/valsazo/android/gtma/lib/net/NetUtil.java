package valsazo.android.gtma.lib.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetUtil {

	/**
	 * 网络类型: 0 无网络, 1 数据网络, 2 WIFI
	 */
	public static int getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return 0;
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
	}

	public static String getWifiIp(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wm.getConnectionInfo().getIpAddress();
		return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
	}

	/**
	 * The network part of ip for a prefix of maskLength bits, as an int; 0 for an empty ip.
	 */
	public static int getIpSegment(String ip, int maskLength) {
		if (ip == null || ip.isEmpty())
			return 0;
		int addr = 0;
		for (String part : ip.trim().split("\\.")) {
			addr = addr << 8 | Integer.parseInt(part);
		}
		return addr & (int) (0xFFFFFFFFL << (32 - maskLength));
	}

	/**
	 * The network part of "a.b.c.d/n"; 0 when ipMask is empty.
	 */
	public static int getIpSegment(String ipMask) {
		if (ipMask == null || ipMask.isEmpty())
			return 0;
		return getIpSegment(ipMask.split("/")[0], getIpSegmentLength(ipMask));
	}

	/**
	 * The n of "a.b.c.d/n" (32 without "/n"); 0 when ipMask is empty.
	 */
	public static int getIpSegmentLength(String ipMask) {
		if (ipMask == null || ipMask.isEmpty())
			return 0;
		int i = ipMask.indexOf('/');
		return i < 0 ? 32 : Integer.parseInt(ipMask.substring(i + 1).trim());
	}
}
