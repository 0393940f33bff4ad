/*
 * Tests the in-app purchase screen against the server. setUp signs up and logs in a fresh buyer,
 * then waits for the payment config that the screen needs. payScreen opens InAppPurchaseFragment
 * through JniBridge.showPay. Purchases are then fed in directly with onSuccessConsumed and
 * hand-built Purchase objects, since a tap on an item only reaches billing, which answers with
 * error code 3 here, as billingErrors counts. receipts counts the receipts stored in preferences,
 * which shows whether a receipt was sent and then dropped or kept, and shown reads the message
 * dialog the screen displays.
 */
package mobi.ixvolio.superarrow;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.GridView;

import com.android.billingclient.api.Purchase;
import com.jalvalia.GameHost;
import com.jalvalia.mississippi.mississippi;
import com.jalvalia.utilities.JniBridge;

import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.ixvolio.superarrow.core.model.IAPItem;
import mobi.ixvolio.superarrow.core.model.InAppPurchaseItem;
import mobi.ixvolio.superarrow.core.model.UserProfile;
import mobi.ixvolio.superarrow.core.model.UserSigninInfo;
import mobi.ixvolio.superarrow.core.util.AccountProvider;
import mobi.ixvolio.superarrow.core.util.PreferenceUtil;
import mobi.ixvolio.superarrow.core.util.ServiceEndpoint;
import mobi.ixvolio.superarrow.core.util.UserManagementUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private mississippi activity;
    private int seen;

    @Before
    public void setUp() throws Exception {
        activity = GameHost.launch();
        // The buyer is new on every run, so the balance and the receipts start from nothing; the
        // credentials this stores are what showLogin uses.
        UserManagementUtil.processSignup(activity, "mississippi-android", new UserSigninInfo(AccountProvider.IXVOLIO,
                "buyer" + System.nanoTime(), "pw1"), new GameHost.Answer<UserProfile>());
        seen = GameHost.gameReceived().size();
        JniBridge.showLogin();
        GameHost.waitForGame("login", seen);
        // The screen opened by payScreen depends on the payment config, so tests start only once
        // it has loaded.
        GameHost.waitFor("the config", () -> SuperArrow.getInstance().getPaymentConfig() != null);
    }

    private InAppPurchaseFragment payScreen() throws Exception {
        // The rid and ext values become the character id "42:A1" checked in the first test.
        JniBridge.showPay("{\"serverID\":\"s1\",\"rid\":\"42\",\"price\":\"100\",\"goodsName\":\"KNB\",\"goodsId\":\"g100\",\"ext\":\"A1\"}");
        GameHost.waitFor("the payment screen", () -> screen() != null && screen().getView() != null);
        return screen();
    }

    private InAppPurchaseFragment screen() {
        // The screen is the fragment placed in android.R.id.content; the cast throws if something
        // else is there.
        return (InAppPurchaseFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static Purchase purchase(String token) throws Exception {
        // Only productId, purchaseState and purchaseToken are given; tests use a new token each
        // time because the server refuses a token it has already processed, as the refusal test
        // shows.
        return new Purchase("{\"productId\":\"vxu_100\",\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}", "signature");
    }

    private int receipts() {
        return PreferenceUtil.loadListInAppPurchaseItem(activity).size();
    }

    private static long billingErrors() {
        // Every tap that reaches billing adds one "error code: 3" line, so this count tells how
        // many buys were really attempted.
        return ShadowLog.getLogsForTag("InAppPurchaseFragment").stream().filter(l -> l.msg.contains("error code: 3")).count();
    }

    private static String shown() {
        Dialog dialog = GameHost.dialog();
        // ProgressDialog is itself an AlertDialog, so it is excluded explicitly; the result is ""
        // when there is no dialog or only a progress one.
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) ? String.valueOf(shadowOf((AlertDialog) dialog).getMessage()) : "";
    }

    @Test
    public void payShowsTheItemsAndAPurchaseReachesTheServerAndTheGame() throws Exception {
        GridView grid = payScreen().getView().findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("100 Vxu", ((IAPItem) grid.getAdapter().getItem(0)).getName());
        assertEquals("42:A1", SuperArrow.getInstance().getCharacterId());

        // The click reaches billing, which fails with code 3; afterwards no progress dialog may
        // still be showing.
        grid.performItemClick(null, 0, 0);
        GameHost.waitFor("Google Play's answer", () -> billingErrors() == 1);
        assertFalse(GameHost.dialog() instanceof ProgressDialog && GameHost.dialog().isShowing());

        screen().onSuccessConsumed(purchase("t" + System.nanoTime()));
        // The receipt is stored before it is sent and removed once the game has received "pay", so
        // 1 then 0.
        assertEquals(1, receipts());
        assertEquals("vgp", new JSONObject(GameHost.waitForGame("pay", seen)).getString("channel"));
        assertEquals(0, receipts());
        assertEquals("Nạp thành công 100 Vxu", shown());
    }

    @Test
    public void aReceiptIsDroppedOnARefusalAndKeptOnATimeout() throws Exception {
        String token = "t" + System.nanoTime();
        // The same token is sent twice: the first is accepted and dropped, the second refused and
        // still dropped.
        payScreen().onSuccessConsumed(purchase(token));
        GameHost.waitFor("the receipt taken", () -> receipts() == 0);
        screen().onSuccessConsumed(purchase(token));
        GameHost.waitFor("the refusal", () -> shown().equals("Hoá đơn đã được xử lý"));
        assertEquals(0, receipts());

        // With the server stopped, a ServerSocket on its port is bound but never accepts, so the
        // request gets no reply and times out; the receipt must then stay stored. The finally
        // block restarts the server for later tests.
        GameHost.stopServer();
        try (ServerSocket silent = new ServerSocket(URI.create(ServiceEndpoint.SERVER).getPort())) {
            screen().onSuccessConsumed(purchase("t" + System.nanoTime()));
            GameHost.waitFor("the timeout", () -> shown().contains("SocketTimeoutException"));
            assertEquals(1, receipts());
        } finally {
            GameHost.server();
        }
    }

    @Test
    public void storedReceiptsAreResentWhenTheScreenOpens() throws Exception {
        // A stored receipt has the form "key||purchase JSON||signature"; the second one is
        // malformed, and still both must leave the store once the screen opens.
        String receipt = "key||" + purchase("t" + System.nanoTime()).getOriginalJson() + "||signature";
        PreferenceUtil.addInAppPurchaseItem(activity, new InAppPurchaseItem(receipt, "s1", "42:A1", "g100"));
        PreferenceUtil.addInAppPurchaseItem(activity, new InAppPurchaseItem("not a receipt", "s1", "42:A1", "g100"));
        payScreen();
        GameHost.waitFor("both receipts answered", () -> receipts() == 0);
        GameHost.waitForGame("pay", seen);
    }

    @Test
    public void tapsWithinTenSecondsOfABuyDoNotBuyAgain() throws Exception {
        GridView grid = payScreen().getView().findViewById(R.id.gridview);
        // After the first buy, a tap shows nothing even 2 s later and a second tap shows the wait
        // message, neither reaching billing; billing is reached again only once the looper clock
        // has moved 10 s.
        grid.performItemClick(null, 0, 0);
        GameHost.waitFor("Google Play's answer", () -> billingErrors() == 1);
        grid.performItemClick(null, 1, 1);
        // idleFor advances Robolectric's simulated clock instead of sleeping, which is how the
        // 10-second window is crossed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", shown());
        grid.performItemClick(null, 1, 1);
        GameHost.waitFor("the wait message", () -> shown().startsWith("Hệ thống đang xử lý."));
        assertEquals(1, billingErrors());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        grid.performItemClick(null, 1, 1);
        GameHost.waitFor("Google Play's second answer", () -> billingErrors() == 2);
    }

    @Test
    public void balanceTaskGivesTheBalanceARefusalOrNoConnection() throws Exception {
        List<String> calls = new ArrayList<>();
        // The callbacks record each outcome in order, so the final list shows which method fired
        // for each of the three calls.
        GetBalanceTask.Callback callback = new GetBalanceTask.Callback() {
            public void onSuccess(String balance) {
                calls.add("success " + balance);
            }

            public void onFailed(String message) {
                calls.add("failed " + message);
            }

            public void onError(String error) {
                calls.add("error " + error);
            }
        };
        // A new account's token gives a balance of "0", an unknown token a failure, and no server
        // an error.
        new GetBalanceTask(callback).execute(PreferenceUtil.getStoredUserToken(activity));
        GameHost.waitFor("the balance", () -> calls.size() == 1);
        new GetBalanceTask(callback).execute("no-such-token");
        GameHost.waitFor("the refusal", () -> calls.size() == 2);
        // Stopping the server makes the third call fail to connect; finally restarts it for later
        // tests.
        GameHost.stopServer();
        try {
            new GetBalanceTask(callback).execute(PreferenceUtil.getStoredUserToken(activity));
            GameHost.waitFor("no response", () -> calls.size() == 3);
        } finally {
            GameHost.server();
        }
        assertEquals(Arrays.asList("success 0", "failed Phiên đăng nhập không hợp lệ", "error Không kết nối được đến server"), calls);
    }
}
