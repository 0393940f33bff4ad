package com.jalvalia.utilities;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Signal levels from 0 to 4: the Wi-Fi level of the current RSSI, or the last mobile level that the
 * telephony service reported after InitNetworkSignalUtil.
 */
public class NetworkSignalUtil {
	private static Context mContext = null;
	private static int mMobileLevel = 0;

	/**
	 * Must run on a thread with a Looper, which delivers the signal changes.
	 */
	public static void InitNetworkSignalUtil(Context context) {
		mContext = context;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			tm.listen(new PhoneStateListener() {
				@Override
				public void onSignalStrengthsChanged(SignalStrength signalStrength) {
					mMobileLevel = signalStrength.getLevel();
				}
			}, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
	}

	public static int getNetworkSignalStrength(boolean isWifi) {
		if (isWifi) {
			WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return WifiManager.calculateSignalLevel(wm.getConnectionInfo().getRssi(), 5);
		}
		return mMobileLevel;
	}
}
