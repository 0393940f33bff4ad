/*
 * Drives login and logout through JniBridge.showLogin and showLogout and checks the outcome on
 * every side: the dialog's fields, buttons and message boxes, toasts, the user token in
 * preferences, and the JSON lines the game side receives. account signs a fresh user up on the
 * server that GameHost.launch starts, which also leaves that user's credentials stored, so a test
 * chooses between automatic sign-in and the dialog by keeping or clearing them. seen is the count
 * of game-side lines before the test, so waitForGame only matches lines the test itself caused.
 */
package com.jalvalia;

import android.app.AlertDialog;
import android.app.Dialog;

import com.jalvalia.mississippi.mississippi;
import com.jalvalia.utilities.JniBridge;

import mobi.ixvolio.superarrow.R;
import mobi.ixvolio.superarrow.core.model.UserProfile;
import mobi.ixvolio.superarrow.core.model.UserSigninInfo;
import mobi.ixvolio.superarrow.core.util.AccountProvider;
import mobi.ixvolio.superarrow.core.util.PreferenceUtil;
import mobi.ixvolio.superarrow.core.util.UserManagementUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private mississippi activity;
    private int seen;

    @Before
    public void setUp() throws Exception {
        activity = GameHost.launch();
        // The game-side log can already hold lines from earlier tests, so only the lines after
        // this count are searched.
        seen = GameHost.gameReceived().size();
    }

    /** Makes an account on the server; the sign-up stores its credentials as the SDK does. */
    private String account(String password) {
        // nanoTime keeps names from colliding with accounts already on the server, which GameHost
        // keeps running across tests.
        String name = "user" + System.nanoTime();
        // The answer is never read; what matters is the credentials the sign-up stores, which
        // showLogin then uses.
        UserManagementUtil.processSignup(activity, "mississippi-android",
                new UserSigninInfo(AccountProvider.IXVOLIO, name, password), new GameHost.Answer<UserProfile>());
        return name;
    }

    private Dialog loginDialog() throws Exception {
        JniBridge.showLogin();
        GameHost.waitFor("the login dialog", () -> GameHost.dialog() != null);
        return GameHost.dialog();
    }

    private static String message(Dialog dialog) {
        // Assumes the latest dialog is an AlertDialog, otherwise the cast throws; the message is
        // read through the Robolectric shadow.
        return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
    }

    @Test
    public void loginDialogSignsInAfterAWrongPasswordAndTheGameGetsLogin() throws Exception {
        String name = account("secret1");
        // Without stored credentials, showLogin has to show the dialog; compare the second test,
        // where the sign-up's credentials skip it.
        PreferenceUtil.clearUserCredentials(activity);
        Dialog login = loginDialog();

        // Fields are found by their hint text and buttons by their label, so these strings must
        // match the layout exactly.
        GameHost.type(login, "Tên đăng nhập", name);
        GameHost.type(login, "Mật khẩu", "wrong");
        GameHost.tap(login, "Đăng nhập");
        // The server's refusal opens a new dialog on top of the login one, which must stay open so
        // the user can retry.
        GameHost.waitFor("the server's message", () -> GameHost.dialog() != login);
        assertEquals("Sai tên đăng nhập hoặc mật khẩu", message(GameHost.dialog()));
        assertTrue(login.isShowing());

        GameHost.type(login, "Mật khẩu", "secret1");
        GameHost.tap(login, "Đăng nhập");
        // waitForGame returns the last "login" line after the baseline, so the first, failed
        // attempt must not have sent one.
        JSONObject json = new JSONObject(GameHost.waitForGame("login", seen));
        assertEquals(name, json.getString("nickName"));
        assertTrue(json.getBoolean("success"));
        // The token handed to the game must be the one the SDK stored.
        assertEquals(json.getString("userToken"), PreferenceUtil.getStoredUserToken(activity));
        assertFalse(login.isShowing());
        assertEquals(" Welcome back " + name, ShadowToast.getTextOfLatestToast());
        // The user's name must not appear anywhere in the activity's own views; it only shows in
        // the toast.
        assertTrue(GameHost.find(activity.getWindow().getDecorView(), name).isEmpty());
    }

    @Test
    public void storedCredentialsSignInWithoutDialogAndARefusedOneFallsBackToIt() throws Exception {
        String name = account("secret1");
        JniBridge.showLogin();
        assertEquals(name, new JSONObject(GameHost.waitForGame("login", seen)).getString("nickName"));
        // No dialog is expected, because the sign-up credentials were used to log in directly.
        assertNull(GameHost.dialog());

        // A profile with only an unknown token replaces the stored credentials; when the server
        // refuses it, showLogin must fall back to the dialog.
        UserProfile stale = new UserProfile();
        stale.setUserToken("no-such-token");
        PreferenceUtil.storeUserCredentials(activity, stale);
        assertTrue(loginDialog().isShowing());
    }

    @Test
    public void quickPlayWarnsThenSignsInAsGuest() throws Exception {
        Dialog login = loginDialog();
        GameHost.tap(login, "Chơi ngay");
        GameHost.waitFor("the warning", () -> GameHost.dialog() != login);
        assertEquals(activity.getString(R.string.text_quick_play_warning), message(GameHost.dialog()));
        // The 200 ms with no new game-side line shows that the guest login waits for the warning's
        // OK.
        GameHost.settle(200);
        assertEquals(seen, GameHost.gameReceived().size());

        GameHost.tap(GameHost.dialog(), "OK");
        // Guest accounts get a name starting with "dv_".
        assertTrue(new JSONObject(GameHost.waitForGame("login", seen)).getString("nickName").startsWith("dv_"));
    }

    @Test
    public void logoutForgetsTheCredentialsAndTheGameGetsLogout() throws Exception {
        account("secret1");
        JniBridge.showLogin();
        GameHost.waitForGame("login", seen);

        // Logout must send exactly {"cmd":"logout"}, drop the stored token and make the next
        // showLogin show the dialog again.
        JniBridge.showLogout();
        assertEquals("{\"cmd\":\"logout\"}", GameHost.waitForGame("logout", seen));
        assertNull(PreferenceUtil.getStoredUserToken(activity));
        assertEquals("Log out success", ShadowToast.getTextOfLatestToast());
        assertNotNull(loginDialog());
    }
}
