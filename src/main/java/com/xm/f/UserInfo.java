/*
 * Holds a user's name, uid, token and phone as public fields that default to empty strings. It
 * also hosts static helpers: a UI-thread toast, dp-to-pixel conversion, a device identifier
 * lookup, a String comparator, and a reader for a key=value file inside the installed APK's
 * META-INF directory. The helpers share no state with each other or with the fields.
 */
package com.xm.f;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * <p>用户信息</p>
 */
public class UserInfo {

	/*用户名*/
	public String username = "";
	/*用戶ID*/
	public String uid = "";
	/*用戶Token*/
	public String token = "";
	/*手机号*/
	public String phone = "";

	/**
	 * Posts to the UI thread, so it can be called from a background thread.
	 */
	public static void showToast(final Activity activity, final String message) {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Adding 0.5 before the int cast rounds to nearest for positive sizes, so 3 dp at density 1.5
	 * gives 4.5 + 0.5 = 5 px.
	 */
	public static int dpToPx(Context ctx, int size) {
		return (int) (size * ctx.getResources().getDisplayMetrics().density + 0.5F);
	}

	/**
	 * Tries the telephony device ID, then the Wi-Fi MAC address, then ANDROID_ID, and returns the
	 * first usable value. Because ret is assigned only as each branch's last step, any exception
	 * returns an empty string.
	 */
	public static String getDeviceId(Context ctx) {
		String ret = "";
		try {
			String deviceId = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			// A telephony ID is rejected when it contains six zeros in a row or is shorter than 7
			// characters, so such values fall through to the MAC address.
			if (deviceId != null && !"".equals(deviceId) && !deviceId.contains("000000") && deviceId.length() >= 7) {
				ret = deviceId;
			} else {
				String mac = ((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
				if (mac != null && !"".equals(mac)) {
					ret = mac;
				} else {
					deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
					if (deviceId != null && !"".equals(deviceId)) {
						ret = deviceId;
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Raw Comparator that orders Strings by natural order, and non-String arguments throw
	 * ClassCastException.
	 */
	public static final class StringComparator implements Comparator {

		@Override
		public int compare(Object first, Object second) {
			return ((String) first).compareTo((String) second);
		}
	}

	/**
	 *读取对应渠道的meta信息
	 */
	public static HashMap<String, String> readApkMetaFile(Context context, String metaFileName) {

		ZipFile zipFile = null;
		String entryName = null;
		try {
			// sourceDir is the installed APK's path, opened here as a zip archive.
			String apkPath = context.getApplicationInfo().sourceDir;
			final String metaPath = "META-INF/" + metaFileName;
			zipFile = new ZipFile(apkPath);
			Enumeration<?> entries = zipFile.entries();
			ZipEntry zipEntry = null;
			while (entries.hasMoreElements()) {
				zipEntry = (ZipEntry) entries.nextElement();
				entryName = zipEntry.getName();
				if (entryName.equals(metaPath)) {
					break;
				}
				// Reset on each non-matching entry, so after the loop entryName is non-null only
				// when the file was found.
				entryName = null;
			}
			// A missing entry, or a size of 0 or less (including -1 for unknown size), returns
			// null.
			if (TextUtils.isEmpty(entryName) || zipEntry.getSize() <= 0L) {
				return null;
			}
			// read config
			BufferedReader reader = new BufferedReader(new InputStreamReader(zipFile.getInputStream(zipEntry)));

			HashMap<String, String> ret = new HashMap<String, String>();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Removes every space and splits at the first '=', so 'channel = abc=1' becomes
				// key channel and value abc=1. Lines without '=' are skipped, and a repeated key
				// keeps its last value.
				line = line.replaceAll(" ", "").replace("\n", "");
				String[] splits = line.split("=", 2);
				if (splits == null || splits.length < 2) {
					continue;
				}
				ret.put(splits[0], splits[1]);
			}
			reader.close();

			// A file with no key=value lines also yields null, so callers get the same result for
			// an absent file and an empty one.
			if (ret.size() <= 0) {
				return null;
			}

			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the APK file on every return path, including the early
			// null returns.
			if (zipFile != null) {
				try {
					zipFile.close();
					zipFile = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return "XMUser [username=" + username + ", uid=" + uid + ", token=" + token + ", phone=" + phone + "]";
	}
	
}
