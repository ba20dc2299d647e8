/*
 * Collects device, telephony and network details on Android and turns them into identifier and
 * label strings. getThirdDeviceCode tries hardware and system identifiers in turn, screens each
 * with isSuffixValid, and falls back to a random value kept in the default SharedPreferences under
 * "uuidValue". getDeviceCode builds a short code either from a system property read by reflection
 * through getProp or from the tail of the MAC address that getMacAddress finds through an IP-based
 * interface lookup, sysfs files and WifiManager. The network helpers classify the active
 * connection. Every method is static, and the only state that outlives a call is that preference
 * entry.
 */
package com.zalmevik.cde.store.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.hitv.hicloud.util.Md5;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;

@SuppressWarnings("deprecation")
public class DeviceUtil {
	private static final String DEVICE_SMARTPHONE = "007";
	private static final String SP_SETTINGS = "settings";
	private static final String KEY_WANKA_CUID = "KEY_WANKA_CUID";
	private static final String code = "0123456789ABCDEFGHJKLMNPQRSTUVWXYZ";

	private DeviceUtil() {
	}

	/**
	 * Accepts a value only if, once colons are removed and it is lowercased, it is non-empty hex
	 * and not one character repeated. For example "aa:aa:aa" becomes "aaaaaa" and is rejected. A
	 * single character is also rejected because the loop never runs and f stays false.
	 */
	private static boolean isSuffixValid(String str) {

		if (TextUtils.isEmpty(str)) {
			return false;
		}
		str = str.replace(":", "").toLowerCase();
		Pattern p = Pattern.compile("[0-9a-fA-F]+");
		Matcher m = p.matcher(str);
		if (!m.matches()) {
			return false;
		} else {
			char ff = str.charAt(0);
			boolean f = false;
			for (int i = 1; i < str.length(); i++) {
				if (ff == str.charAt(i)) {
					f = false;
				} else {
					f = true;
					break;
				}
			}
			return f;
		}
	}

	/**
	 * Builds a persistent device id from the first usable source: MAC address, telephony device
	 * id, ANDROID_ID, the ro.serialno property, subscriber id, and finally a stored random UUID.
	 * Only the MAC branch strips colons and lowercases. The other sources are returned as read.
	 */
	public static String getThirdDeviceCode(Context context) {
		String deviceid = "";
		String mac = DeviceUtil.getMacAddress(context);
		Log.d("device", "tm.getMac()" + mac);
		// The "02:00:00:00:00:00" default of getMacAddress passes this check, so it is excluded
		// here and the chain below runs for it as well.
		if (DeviceUtil.isSuffixValid(mac) && !"02:00:00:00:00:00".equals(mac)) {
			deviceid = mac.replace(":", "").toLowerCase();
		} else {
			// getPhoneDeviceId already falls back to ANDROID_ID itself, so this step can yield the
			// same value as the next one.
			deviceid = DeviceUtil.getPhoneDeviceId(context);
			Log.d("device", "tm.getDeviceId()" + deviceid);
			if (!DeviceUtil.isSuffixValid(deviceid)) {
				deviceid = DeviceUtil.getPhoneAndroidId(context);
				Log.d("device", "Secure.ANDROID_ID" + deviceid);
				// Besides failing the hex check, one specific ANDROID_ID value is also refused
				// here, so the chain moves on to the serial number.
				if (!DeviceUtil.isSuffixValid(deviceid)
						|| "9774d56d682e549c".equalsIgnoreCase(deviceid)) {
					deviceid = DeviceUtil.getPhoneSerialNo();
					Log.d("device", "ro.serialno\uff1a" + deviceid);
					if (!DeviceUtil.isSuffixValid(deviceid)) {
						deviceid = DeviceUtil.getPhoneSubcriberId(context);
						Log.d("device", "tm.getSubscriberId()" + deviceid);
						if (!DeviceUtil.isSuffixValid(deviceid)) {
							SharedPreferences sp = PreferenceManager
									.getDefaultSharedPreferences(context);
							SharedPreferences.Editor editor = sp.edit();

							deviceid = sp.getString("uuidValue", "");
							// A stored value is reused only if it is valid hex of at least 32
							// characters. Otherwise a fresh dash-free UUID (32 lowercase hex
							// digits) is written, so later calls return the same id.
							if (!DeviceUtil.isSuffixValid(deviceid)
									|| deviceid.length() < 32) {
								deviceid = UUID.randomUUID().toString()
										.replace("-", "").toLowerCase();
								editor.putString("uuidValue", deviceid);
								editor.apply();
							}
							Log.d("device", "uuidValue" + deviceid);
						}

					}
				}
			}
		}
		// Last safety net: if the chain still produced nothing acceptable, the same stored-UUID
		// rule applies, using only an emptiness and length test.
		if (!DeviceUtil.isSuffixValid(deviceid)) {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();
			deviceid = sp.getString("uuidValue", "");
			if (TextUtils.isEmpty(deviceid) || deviceid.length() < 32) {
				deviceid = UUID.randomUUID().toString().replace("-", "")
						.toLowerCase();
				editor.putString("uuidValue", deviceid);
				editor.apply();
			}
		}
		// Values of 32 characters or fewer, such as a 12-character MAC or a 32-character UUID, are
		// returned unchanged. Longer ones are cut with substring(0, 33).
		return deviceid.length() > 32 ? deviceid.substring(0, 33) : deviceid;
	}

	/**
	 * Returns the telephony device id, or ANDROID_ID when that is empty or getDeviceId throws (for
	 * example without the phone-state permission). Returns "" when no TelephonyManager is
	 * available.
	 */
	public static String getPhoneDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			String deviceid = null;
			try {
				deviceid = tm.getDeviceId();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (!TextUtils.isEmpty(deviceid)) {
					return deviceid;
				}
				return Settings.Secure.getString(context
						.getApplicationContext().getContentResolver(),
						Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Returns cell location as "first,second" for the given operator code. The codes "00", "01"
	 * and "02" read a GSM location (LAC then CID). The code "03" reads a CDMA location (network id
	 * then base station id). Any other code, a null location, or a location of the other type (the
	 * cast throws and is caught) yields "".
	 */
	public static String getPhoneCIDandLAC(Context context, String operator) {
		if (TextUtils.isEmpty(operator)) {
			return "";
		}
		String cIDandLAC = "";
		String cid = "";
		String lac = "";
		TelephonyManager mTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if ("00".equals(operator)) {
			Log.d("hxyyzx", "yidongandliantong");
			GsmCellLocation gsl = null;
			try {
				gsl = (GsmCellLocation) mTelephonyManager.getCellLocation();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (gsl != null) {
				Log.d("hxyyzx", "yidongandliantong.gsl!=null");
				try {
					lac = String.valueOf(gsl.getLac());
					Log.d("hxyyzx", "yidongandliantong.lac=" + lac);
					cid = String.valueOf(gsl.getCid());
					Log.d("hxyyzx", "yidongandliantong.cid=" + cid);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// If one getter throws after the other succeeded, the pair keeps an empty side,
				// e.g. "4101,".
				cIDandLAC = lac + "," + cid;
				Log.d("hxyyzx", "yidongandliantong.cIDandLAC=" + cIDandLAC);
			}
		} else if ("01".equals(operator)) {
			Log.d("hxyyzx", "yidongandliantong");
			GsmCellLocation gsl = null;
			try {
				gsl = (GsmCellLocation) mTelephonyManager.getCellLocation();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (gsl != null) {
				Log.d("hxyyzx", "yidongandliantong.gsl!=null");
				try {
					lac = String.valueOf(gsl.getLac());
					Log.d("hxyyzx", "yidongandliantong.lac=" + lac);
					cid = String.valueOf(gsl.getCid());
					Log.d("hxyyzx", "yidongandliantong.cid=" + cid);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				cIDandLAC = lac + "," + cid;
				Log.d("hxyyzx", "yidongandliantong.cIDandLAC=" + cIDandLAC);
			}
		} else if ("02".equals(operator)) {
			Log.d("hxyyzx", "yidongandliantong");
			GsmCellLocation gsl = null;
			try {
				gsl = (GsmCellLocation) mTelephonyManager.getCellLocation();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (gsl != null) {
				Log.d("hxyyzx", "yidongandliantong.gsl!=null");
				try {
					lac = String.valueOf(gsl.getLac());
					Log.d("hxyyzx", "yidongandliantong.lac=" + lac);
					cid = String.valueOf(gsl.getCid());
					Log.d("hxyyzx", "yidongandliantong.cid=" + cid);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				cIDandLAC = lac + "," + cid;
				Log.d("hxyyzx", "yidongandliantong.cIDandLAC=" + cIDandLAC);
			}
		} else if ("03".equals(operator)) {
			Log.d("hxyyzx", "dianxin");
			CdmaCellLocation ccl = null;
			try {
				ccl = (CdmaCellLocation) mTelephonyManager.getCellLocation();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (ccl != null) {
				Log.d("hxyyzx", "dianxin.ccl!=null");
				try {
					lac = String.valueOf(ccl.getNetworkId());
					Log.d("hxyyzx", "dianxin.lac=" + lac);
					cid = String.valueOf(ccl.getBaseStationId());
					Log.d("hxyyzx", "dianxin.cid=" + cid);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				cIDandLAC = lac + "," + cid;
				Log.d("hxyyzx", "dianxin.cIDandLAC=" + cIDandLAC);
			}
		}
		Log.d("hxyyzx", "cIDandLAC=" + cIDandLAC);
		return cIDandLAC;
	}

	/**
	 * Unlike getPhoneAndroidId, failures here are caught and logged, and the result stays "".
	 */
	public static String getAndroidid(Context context) {
		String androidid = "";
		try {
			androidid = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return androidid;
	}

	/**
	 * Reads the SIM serial number through TelephonyManager, not the ro.serialno property. A
	 * missing service or a refused call leaves "".
	 */
	private static String getSerial(Context context) {
		String serial = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			serial = telephonyManager.getSimSerialNumber();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serial;
	}

	public static String getBssid(Context context) {
		String bssid = "";
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wi = wm.getConnectionInfo();
			bssid = wi.getBSSID();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bssid;

	}

	/**
	 * Returns the JVM "http.agent" property. That can be null when the property is unset, since
	 * the "0" default is replaced by whatever getProperty returns and survives only if the call
	 * throws.
	 */
	public static String getUserAgent(Context context) {
		String uagent = "0";
		try {
			uagent = System.getProperty("http.agent");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uagent;
	}

	/**
	 * Null or empty subscriber ids, and calls that throw, all become "", so callers never see
	 * null.
	 */
	public static String getPhoneSubcriberId(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			String deviceid = "";
			try {
				deviceid = tm.getSubscriberId();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(deviceid)) {
				return deviceid;
			}
			return "";
		}
		return "";
	}

	private static String getPhoneSerialNo() {
		return getProp("ro.serialno");
	}

	/**
	 * No exception handling: a failure from the content resolver reaches the caller.
	 */
	public static String getPhoneAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * Prefers the hitdeviceseq system property (ro.* first, then sys.*) encoded by
	 * getDeviceCodeBySeq. Without it, takes the MAC with colons removed and keeps its last 8 hex
	 * digits, e.g. "aa:bb:cc:dd:ee:ff" gives "ccddeeff".
	 */
	public static String getDeviceCode(Context context) {
		String deviceCode = "";
		String deviceSequence = getProp("ro.product.hitdeviceseq");
		if (TextUtils.isEmpty(deviceSequence))
			deviceSequence = getProp("sys.product.hitdeviceseq");

		if (TextUtils.isEmpty(deviceSequence)) {
			String mac = getMacAddress(context);
			if (!TextUtils.isEmpty(mac))
				deviceCode = formatDeviceCode(
						mac.replace(":", "").toLowerCase(), 8);
			else
				deviceCode = "00000000";
		} else {
			deviceCode = getDeviceCodeBySeq(deviceSequence);
		}
		return deviceCode;
	}

	/**
	 * Tries, in order, the hardware address of the interface holding the first non-loopback IPv4
	 * address, the sysfs address files, and WifiManager's connection info. Any empty result leads
	 * to the next step, and "02:00:00:00:00:00" is the final default.
	 */
	public static String getMacAddress(Context context) {
		String macAddress = "02:00:00:00:00:00";

		try {

			macAddress = DeviceUtil.getLocalMacAddressFromIp(context);
			if (TextUtils.isEmpty(macAddress)) {
				macAddress = DeviceUtil.getLocalMacAddress(context);
			}

			if (TextUtils.isEmpty(macAddress)) {
				WifiManager wifiMan = (WifiManager) context
						.getApplicationContext().getSystemService(
								Context.WIFI_SERVICE);
				if (wifiMan != null) {
					WifiInfo wifiInf = wifiMan.getConnectionInfo();
					if (wifiInf != null)
						macAddress = wifiInf.getMacAddress();
				}
			}

			if (TextUtils.isEmpty(macAddress)) {
				macAddress = "02:00:00:00:00:00";
			}
		} catch (Exception e) {
			macAddress = "02:00:00:00:00:00";
			WifiManager wifiMan = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			if (wifiInf != null) {
				macAddress = wifiInf.getMacAddress();

				if (TextUtils.isEmpty(macAddress)) {
					macAddress = "02:00:00:00:00:00";
				}

			}

		}
		return macAddress;
	}

	/**
	 * Reads wlan0's address file first and then eth0's. When both exist, eth0 overwrites wlan0.
	 * WifiManager is consulted in finally only if both reads produced nothing.
	 */
	public static String getLocalMacAddress(Context context) {
		String macAddress = "";
		try {
			if ((macAddress == null || macAddress.length() == 0)
					&& new File("/sys/class/net/wlan0/address").exists()) {
				FileInputStream fis = new FileInputStream(
						"/sys/class/net/wlan0/address");
				byte[] buffer = new byte[8192];
				int byteCount = fis.read(buffer);
				if (byteCount > 0) {
					macAddress = new String(buffer, 0, byteCount, "UTF-8");
				}
				fis.close();
			}
			if (new File("/sys/class/net/eth0/address").exists()) {
				try {
					FileInputStream fis = new FileInputStream(
							"/sys/class/net/eth0/address");
					byte[] buffer = new byte[8192];
					int byteCount = fis.read(buffer);
					if (byteCount > 0) {
						macAddress = new String(buffer, 0, byteCount, "UTF-8");
					}
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (TextUtils.isEmpty(macAddress)) {
					WifiManager wifiMan = (WifiManager) context
							.getApplicationContext().getSystemService(
									Context.WIFI_SERVICE);
					macAddress = wifiMan.getConnectionInfo().getMacAddress();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// Keeps the first 17 characters, the length of "aa:bb:cc:dd:ee:ff", which drops the
			// trailing newline that sysfs files end with. Shorter or null values make substring
			// throw, and then the value is returned as is.
			return macAddress.substring(0, 17);
		} catch (Exception e) {
			return macAddress;
		}
	}

	/**
	 * Any failure, including a null interface or null hardware address, is caught, and "" is
	 * returned so that getMacAddress moves on to the next source.
	 */
	private static String getLocalMacAddressFromIp(Context context) {
		String macSerial = "";
		try {
			String ip = getLocalIpAddress();
			InetAddress inetAddress = InetAddress.getByName(ip);
			byte[] mc = NetworkInterface.getByInetAddress(inetAddress)
					.getHardwareAddress();
			macSerial = byte2hex(mc);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return macSerial;
	}

	private static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String ipAddress = inetAddress.getHostAddress();
						if (InetAddressUtils.isIPv4Address(ipAddress)) {
							return ipAddress;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "127.0.0.1";
	}

	/**
	 * Writes each byte as two lowercase hex digits followed by a colon, including after the last
	 * byte. Six bytes therefore give 18 characters, e.g. "aa:bb:cc:dd:ee:ff:". Callers that strip
	 * colons are unaffected.
	 */
	private static String byte2hex(byte[] b) {
		try {
			StringBuffer strbuf = new StringBuffer(b.length);
			String stmp = "";
			for (int i = 0; i < b.length; i++) {
				stmp = Integer.toHexString(b[i] & 0XFF);
				if (stmp.length() == 1) {
					strbuf.append("0");
					strbuf.append(stmp);
					strbuf.append(":");
				} else {
					strbuf.append(stmp);
					strbuf.append(":");
				}
			}
			return strbuf.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Reads the whole file in 1024-char chunks with the platform default charset and returns it
	 * unchanged, line breaks included.
	 */
	public static String loadFileAsString(String filePath) throws IOException {
		StringBuilder fileData = new StringBuilder(1000);
		BufferedReader reader = new BufferedReader(new FileReader(filePath));

		char[] buf = new char[1024];
		int numRead = 0;
		while ((numRead = reader.read(buf)) != -1) {
			String readData = String.valueOf(buf, 0, numRead);
			fileData.append(readData);
		}
		reader.close();
		return fileData.toString();

	}

	/**
	 * Normalises src to exactly targetLength characters. It keeps the rightmost characters when
	 * src is long enough and left-pads with '0' otherwise, e.g. ("abc", 8) gives "00000abc".
	 */
	private static String formatDeviceCode(String src, int targetLength) {
		String target = src;
		if (src.length() >= targetLength) {
			target = src.substring(src.length() - targetLength);
		} else {
			target = leftPadding(src, targetLength);
		}
		return target;
	}

	private static String leftPadding(String source, int maxLength) {
		int repeatCount = maxLength - source.length(); // 需要填充的数量
		StringBuilder target = new StringBuilder();
		while (repeatCount > 0) {
			target = target.append("0");
			repeatCount--;
		}
		target = target.append(source);
		return target.toString();
	}

	/**
	 * Encodes a 9-character sequence as a hex number. The first three symbols are offset by one,
	 * weighted 372/31/1 and scaled by 34*34*10000. The next two form a base-34 pair scaled by
	 * 10000. The last four are taken as decimal digits.
	 */
	private static String getDeviceCodeBySeq(String seq) {

		final int CHART_COUNT = 34;
		seq = formatDeviceCode(seq, 9);
		// A character missing from the alphabet, such as a lowercase letter, gives indexOf -1,
		// which becomes -2 for these first three.
		int index1 = code.indexOf(seq.charAt(0)) - 1;
		int index2 = code.indexOf(seq.charAt(1)) - 1;
		int index3 = code.indexOf(seq.charAt(2)) - 1;
		int index4 = code.indexOf(seq.charAt(3));
		int index5 = code.indexOf(seq.charAt(4));
		int index6 = code.indexOf(seq.charAt(5));
		int index7 = code.indexOf(seq.charAt(6));
		int index8 = code.indexOf(seq.charAt(7));
		int index9 = code.indexOf(seq.charAt(8));

		// first three characters weighted 372 / 31 / 1
		long code1 = (index1 * 372 + index2 * 31 + index3) * CHART_COUNT
				* CHART_COUNT * 10000L;
		long code4 = (index4 * CHART_COUNT + index5) * 10000L;
		long code5 = index6 * 1000 + index7 * 100 + index8 * 10 + index9;
		long code6 = code1 + code4 + code5;
		return Long.toHexString(code6);

	}

	/**
	 * Calls android.os.SystemProperties.get(key) by reflection. The method is static, so the
	 * receiver passed to invoke is ignored. Any reflection or lookup failure is logged and "" is
	 * returned.
	 */
	private static String getProp(String key) {
		try {
			Class<?> classType = Class.forName("android.os.SystemProperties");
			Method getMethod = classType.getMethod("get", new Class<?>[] { String.class });
			return (String) getMethod.invoke(classType, new Object[] { key });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Removes every space from Build.MODEL so the model fits into space-free identifiers.
	 */
	public static String getPhoneModel() {
		String model = "";
		try {
			model = Build.MODEL;
			model = model.replaceAll(" ", "").trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * Returns "wf" for Wi-Fi. Mobile connections map to "2g", "3g" or "4g" by subtype number, and
	 * a mobile subtype that matches nothing becomes "mobile". Other connection types, or no active
	 * network, give "".
	 */
	public static String getNetworkType(Context context) {
		String type = "";
		ConnectivityManager mManager1 = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = mManager1.getActiveNetworkInfo();
		if (mobNetInfo == null)
			return "";
		int networkType = mobNetInfo.getType();

		if (networkType == ConnectivityManager.TYPE_WIFI) {
			type = "wf";
		} else if (networkType == ConnectivityManager.TYPE_MOBILE) {
			int iType = mobNetInfo.getSubtype();
			String sTypeName = mobNetInfo.getSubtypeName();
			switch (iType) {
			case 1:// GPRS
			case 2:// EDGE
			case 4:// CDMA
			case 7:// 1xRTT
			case 11:// iDen
				type = "2g";
				break;
			case 3:// UMTS
			case 5:// EVDO_0
			case 6:// EVDO_A
			case 8:// HSDPA
			case 9:// HSUPA
			case 10:// HSPA
			case 12:// EVDO_B
			case 14:// eHRPD
			case 15:// HSPAP
				type = "3g";
				break;
			case 13:// LTE
				type = "4g";
				break;

			// Unlisted subtype numbers are still classed as 3G when the subtype name is one of
			// these three technologies, compared case-insensitively.
			default:
				if ("TD_SCDMA".equalsIgnoreCase(sTypeName)) {
					type = "3g";
				} else if ("WCDMA".equalsIgnoreCase(sTypeName)) {
					type = "3g";
				} else if ("CDMA2000".equalsIgnoreCase(sTypeName)) {
					type = "3g";
				}
				break;
			}
			if ("".equals(type)) {
				type = "mobile";
			}
		}
		return type;
	}

	/**
	 * Classifies like getNetworkType but reports Wi-Fi as "wlan" and other connection types as
	 * their numeric type. It returns a descriptive string such as "workType:3g netType:0 subType:3
	 * subName:UMTS".
	 */
	public static String getDownloadNetworkMsg(Context context) {
		String type = "";
		ConnectivityManager mManager1 = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = mManager1.getActiveNetworkInfo();
		if (mobNetInfo == null)
			return "";

		int networkType = mobNetInfo.getType();
		int iType = mobNetInfo.getSubtype();
		String sTypeName = mobNetInfo.getSubtypeName();
		if (networkType == ConnectivityManager.TYPE_WIFI) {
			type = "wlan";
		} else if (networkType == ConnectivityManager.TYPE_MOBILE) {
			switch (iType) {
			case 1:// GPRS
			case 2:// EDGE
			case 4:// CDMA
			case 7:// 1xRTT
			case 11:// iDen
				type = "2g";
				break;
			case 3:// UMTS
			case 5:// EVDO_0
			case 6:// EVDO_A
			case 8:// HSDPA
			case 9:// HSUPA
			case 10:// HSPA
			case 12:// EVDO_B
			case 14:// eHRPD
			case 15:// HSPAP
				type = "3g";
				break;
			case 13:// LTE
				type = "4g";
				break;

			default:
				if ("TD_SCDMA".equalsIgnoreCase(sTypeName)) {
					type = "3g";
				} else if ("WCDMA".equalsIgnoreCase(sTypeName)) {
					type = "3g";
				} else if ("CDMA2000".equalsIgnoreCase(sTypeName)) {
					type = "3g";
				}
				break;
			}
			if ("".equals(type)) {
				type = "mobile";
			}
		} else {
			type = String.valueOf(networkType);
		}
		return "workType:" + type + " netType:" + networkType + " subType:"
				+ iType + " subName:" + sTypeName;
	}

	/**
	 * Reads the connection type through the application-wide HiAppStore.context, not the context
	 * argument. It maps wf→"1", 4g→"2", 3g→"3", 2g→"4", and anything else, including "mobile" and
	 * "", to "5".
	 */
	public static String getNetworkTypeWanka(Context context) {
		String networkType = DeviceUtil.getNetworkType(HiAppStore.context);

		return "wf".equals(networkType) ? "1" : "4g".equals(networkType) ? "2"
				: "3g".equals(networkType) ? "3" : "2g".equals(networkType) ? "4"
						: "5";

	}

	/**
	 * Concatenates the device id, ANDROID_ID and a fresh random UUID, passes the result to Md5.md5
	 * and upper-cases it. Because the UUID changes, each call returns a different value, and "0"
	 * is returned only if Md5.md5 throws.
	 */
	public static String getCuid(Context context) {
		String cuid = "0";
		String imei = getPhoneDeviceId(context);
		Log.d("hxyyzx", "imei=" + imei);
		String androidid = getAndroidid(context);
		Log.d("hxyyzx", "androidid=" + androidid);
		String serial = getSerial(context);
		Log.d("hxyyzx", "serial=" + serial);
		UUID uuid = UUID.randomUUID();

		String str = uuid.toString();
		Log.d("hxyyzx", "uuid=" + str);
		str = imei + androidid + str;
		if (!TextUtils.isEmpty(str)) {
			try {
				cuid = Md5.md5(str).toUpperCase();
				Log.d("hxyyzx", "cuidmd5=" + cuid);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return cuid;
	}
}
