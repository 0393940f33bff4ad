/*
 * Robolectric tests of what the game's native side can ask of the device through JniBridge:
 * getNativeVariable answers for memory, IMEI, a persisted UUID, battery, Wi-Fi and signal level,
 * plus the toast, open-URL and clipboard actions. setUp launches the activity anew for each test.
 * The tests then set Robolectric shadows for telephony, connectivity and Wi-Fi, or send sticky
 * battery broadcasts, so each answer can be checked against a known value.
 */
package com.jalvalia;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.jalvalia.mississippi.mississippi;
import com.jalvalia.utilities.JniBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * The launched activity, used to reach the system services whose shadows the tests change.
     */
    private mississippi activity;

    @Before
    public void setUp() throws Exception {
        activity = GameHost.launch();
    }

    /**
     * Makes a connected, available network of the given type, with subtype 0, the active one.
     */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void nativeVariablesAnswerFromTheDevice() {
        // Only the two-part shape is checked, since the values depend on the runtime.
        assertTrue(JniBridge.getNativeVariable("memory").matches("[^,]+,[^,]+"));
        // Set on the shadow so imei has a known value to return.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals("356938035643809", JniBridge.getNativeVariable("imei"));
        String uuid = JniBridge.getNativeVariable("uuid");
        // The uuid is saved under UDID in the data preferences, so a second read gives the same
        // value instead of a new one.
        assertEquals(uuid, activity.getSharedPreferences("data", 0).getString("UDID", null));
        assertEquals(uuid, JniBridge.getNativeVariable("uuid"));
        // Checked only for the 36-character shape of a standard UUID string.
        assertTrue(JniBridge.getUUID().matches("[0-9a-f-]{36}"));

        // A level of 45 on a scale of 100 is reported as 45.0, and USB power counts as charging.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED,
                BatteryManager.BATTERY_PLUGGED_USB).putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        assertEquals("true", JniBridge.getNativeVariable("isCharging"));
        assertEquals("45.0", JniBridge.getNativeVariable("battery_level"));
        // Wireless power reports false, so isCharging depends on the kind of plug, not just on
        // being plugged in.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED,
                BatteryManager.BATTERY_PLUGGED_WIRELESS));
        assertEquals("false", JniBridge.getNativeVariable("isCharging"));
        // With no level or scale extras, battery_level falls back to "0", without the decimal
        // point.
        assertEquals("0", JniBridge.getNativeVariable("battery_level"));
        // A key the device side does not know answers "".
        assertEquals("", JniBridge.getNativeVariable("some_game_key"));
    }

    @Test
    public void signalLevelFollowsTheWifiLevelOrTheLastMobileLevel() {
        network(ConnectivityManager.TYPE_WIFI);
        // Robolectric's WifiManager gives the level of its own signal setting, whatever the RSSI.
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        assertEquals("true", JniBridge.getNativeVariable("isWifi"));
        // The shadow's 50% setting gives level 2, which signal_level reports unchanged.
        assertEquals("2", JniBridge.getNativeVariable("signal_level"));

        network(ConnectivityManager.TYPE_MOBILE);
        // Only the GSM entry carries a strength, -90 dBm with no timing advance; the other
        // technologies keep their defaults, so GSM decides the level.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(new SignalStrength(
                new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-90, 0, Integer.MAX_VALUE), new CellSignalStrengthWcdma(),
                new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
        // The last network call made mobile the active type, so isWifi turns false and
        // signal_level switches to the mobile level of 3.
        assertEquals("false", JniBridge.getNativeVariable("isWifi"));
        assertEquals("3", JniBridge.getNativeVariable("signal_level"));
    }

    @Test
    public void toastUrlAndClipboardActOnTheDevice() throws Exception {
        JniBridge.showToast("Xin chào");
        // settle lets the queued UI work run before the toast is read.
        GameHost.settle(50);
        assertEquals("Xin chào", ShadowToast.getTextOfLatestToast());

        JniBridge.openURL("https://example.com/event");
        // The shadow records the started intent instead of launching it, so its action and data
        // can be checked.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/event"), intent.getData());

        JniBridge.copyToClipboard("INVITE42");
        // Same as the toast: the copy has to run before the clipboard is read.
        GameHost.settle(50);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the first item of the primary clip.
        assertEquals("INVITE42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
