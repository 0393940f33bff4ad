/*
 * Robolectric tests of the game's start-up path. GameHost launches the mississippi activity
 * against its server, and the tests check the channel JniBridge reports, the SDK config load and
 * its reconnect dialog, which bridge class each channel name picks, and that the listener logs
 * every callback. GameHost.gameReceived collects the JSON sent back to the game, and tests count
 * only entries added after their own start, because the list may already hold earlier ones.
 */
package com.jalvalia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.jalvalia.mississippi.ISuperArrowListenerImpl;
import com.jalvalia.mississippi.mississippi;
import com.jalvalia.utilities.DefaultBridge;
import com.jalvalia.utilities.FunMobiBridge;
import com.jalvalia.utilities.JniBridge;
import com.jalvalia.utilities.MecorpBridge;
import com.jalvalia.utilities.ShineZoneBridge;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.ixvolio.superarrow.SuperArrow;
import mobi.ixvolio.superarrow.core.model.UserProfile;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startPicksTheChannelBridgeLoadsTheConfigAndReachesTheActivity() throws Exception {
        // Counted before launch, so waitForGame looks only at messages this test caused.
        int seen = GameHost.gameReceived().size();
        mississippi activity = GameHost.launch();

        // The channel override used by the bridge test is cleared in its finally block, so it
        // cannot leak into this check.
        assertEquals("vgp", JniBridge.getChannelID());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The Cocos2d-x GL view must be the content view's first child.
        assertSame(Cocos2dxGLSurfaceView.getInstance(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        GameHost.waitFor("the config", () -> SuperArrow.getInstance().getPaymentConfig() != null);
        // The count must match the items in the config that GameHost's server serves.
        assertEquals(3, SuperArrow.getInstance().getPaymentConfig().getIapItems().size());

        // The game's logout goes through the channel's bridge to mississippi and the SDK, and back.
        JniBridge.jsonToJava("{\"cmd\":\"logout\"}");
        // The command must come back to the game unchanged after its round trip through the SDK.
        assertEquals("{\"cmd\":\"logout\"}", GameHost.waitForGame("logout", seen));
    }

    @Test
    public void configErrorShowsTheReconnectDialogWhoseRetryLoadsAgain() throws Exception {
        // With the server down the config load fails at start, which must bring up the reconnect
        // dialog.
        GameHost.stopServer();
        try {
            // setup runs the activity through create, start and resume.
            Robolectric.buildActivity(mississippi.class).setup();
            GameHost.waitFor("the reconnect dialog", () -> GameHost.dialog() != null);
            Dialog first = GameHost.dialog();
            assertEquals("Khong load duoc config. Kiem tra ket noi mang", shadowOf((AlertDialog) first).getMessage());

            // A retry while the server is still down must give a new dialog; the wait is on
            // identity, since the click dismisses the first one.
            GameHost.tap(first, "Thử lại");
            GameHost.waitFor("the dialog again", () -> GameHost.dialog() != first);
            Dialog second = GameHost.dialog();
            assertNotSame(first, second);

            // Back up before the second retry, so this load succeeds.
            GameHost.server();
            GameHost.tap(second, "Thử lại");
            GameHost.waitFor("the config", () -> SuperArrow.getInstance().getPaymentConfig() != null);
            // settle gives a late dialog time to appear; after a successful load none should, so
            // the latest stays the second one.
            GameHost.settle(300);
            assertSame(second, GameHost.dialog());
        } finally {
            // Runs even when an assertion fails, so later tests still have a server.
            GameHost.server();
        }
    }

    @Test
    public void eachChannelGetsItsBridgeAndAnUnknownOneNone() throws Exception {
        GameHost.launch();
        // mBridge is static, hence get(null); reflection reads which bridge initSDKBridge picked.
        Field bridge = JniBridge.class.getDeclaredField("mBridge");
        bridge.setAccessible(true);
        // funmobi and funmobi3 map to FunMobiBridge but funmobi2 to DefaultBridge, so a channel is
        // matched by its exact name, not by prefix.
        Object[][] channels = {{"mecorp", MecorpBridge.class}, {"shinezone", ShineZoneBridge.class},
                {"funmobi", FunMobiBridge.class}, {"funmobi3", FunMobiBridge.class}, {"funmobi2", DefaultBridge.class},
                {"000000", DefaultBridge.class}, {"hk_superdream", DefaultBridge.class}, {"quick", DefaultBridge.class},
                {"dny_ft", DefaultBridge.class}, {"liangyu_google", DefaultBridge.class}, {"kuaiwan", DefaultBridge.class}};
        try {
            for (Object[] channel : channels) {
                System.setProperty("game.channel", (String) channel[0]);
                JniBridge.initSDKBridge();
                assertEquals((String) channel[0], channel[1], bridge.get(null).getClass());
            }
            // Reset first: otherwise the DefaultBridge from the last loop step could remain, and
            // the null check would not show what an unknown channel does.
            bridge.set(null, null);
            System.setProperty("game.channel", "unknown_store");
            JniBridge.initSDKBridge();
            assertNull(bridge.get(null));
            // With no bridge, any key answers "".
            assertEquals("", JniBridge.getNativeVariable("anything"));
        } finally {
            // Cleared so the override reaches no other test in this JVM.
            System.clearProperty("game.channel");
        }
    }

    @Test
    public void listenerImplWritesEachCallbackToTheLog() {
        ISuperArrowListenerImpl listener = new ISuperArrowListenerImpl();
        // An empty profile is enough, since only the log line is checked.
        listener.onLoginSuccess(new UserProfile());
        listener.onLogoutSuccess();
        listener.onChangePassword();
        listener.onPurchaseCompleted();
        listener.onLoadConfigSuccess();
        listener.onLoadConfigError("offline");

        List<String> lines = new ArrayList<>();
        // Read in call order under viVgp only, so each callback must log once, under that tag,
        // with exactly these texts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("viVgp")) {
            lines.add(item.msg);
        }
        assertEquals(Arrays.asList("On login success", "On logout success", "On change password success",
                "Purchase completed", "config load success", "config load error"), lines);
    }
}
