/*
 * Calls each UserManagementUtil account operation against the server GameHost starts and checks
 * either the success value or the exact failure message through GameHost.Answer. Answers are read
 * straight after each call, which means these calls answer before they return; guest sign-up alone
 * waits, because it needs a tap on a dialog first. Every account is new, named with unique, so
 * runs don't collide with accounts the server already holds. Calls that take no profile act on the
 * credentials stored by the latest sign-up, which socialCalls switches with
 * PreferenceUtil.storeUserCredentials.
 */
package mobi.ixvolio.superarrow.core.util;

import com.jalvalia.GameHost;
import com.jalvalia.GameHost.Answer;
import com.jalvalia.mississippi.mississippi;

import java.util.Collections;

import mobi.ixvolio.superarrow.core.model.UserProfile;
import mobi.ixvolio.superarrow.core.model.UserSigninInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountCallsTest {
    /**
     * The app id passed with every call.
     */
    private static final String APP = "mississippi-android";
    private mississippi activity;

    @Before
    public void setUp() throws Exception {
        activity = GameHost.launch();
    }

    /**
     * The returned Answer holds the value or the failure message, set by the time processSignup
     * returns.
     */
    private Answer<UserProfile> signup(AccountProvider provider, String name, String password) {
        Answer<UserProfile> answer = new Answer<>();
        UserManagementUtil.processSignup(activity, APP, new UserSigninInfo(provider, name, password), answer);
        return answer;
    }

    private static String unique(String prefix) {
        // nanoTime makes each name new, since the server keeps accounts across tests.
        return prefix + System.nanoTime();
    }

    @Test
    public void signUpByProvider() throws Exception {
        String name = unique("an");
        // A new username account has isNew 1 and its token is stored; signing up the same name
        // again fails.
        UserProfile user = signup(AccountProvider.IXVOLIO, name, "pw1").value;
        assertEquals(name, user.getUsername());
        assertEquals(1, user.getIsNew());
        assertEquals(user.getUserToken(), PreferenceUtil.getStoredUserToken(activity));
        assertEquals("Tên đăng nhập đã tồn tại", signup(AccountProvider.IXVOLIO, name, "pw2").failure);

        String fb = unique("fb");
        // A second Facebook sign-up with the same account logs in to the same user, with isNew 0
        // and the same id.
        UserProfile first = signup(AccountProvider.FACEBOOK, fb, "token").value;
        UserProfile again = signup(AccountProvider.FACEBOOK, fb, "token").value;
        assertEquals(1, first.getIsNew());
        assertEquals(0, again.getIsNew());
        assertEquals(first.getId(), again.getId());
        assertEquals(1, signup(AccountProvider.GOOGLE_PLUS, unique("g"), "token").value.getIsNew());
        assertEquals("Thiếu tài khoản mạng xã hội", signup(AccountProvider.GOOGLE_PLUS, null, null).failure);

        // A guest sign-up first shows a dialog; the value stays null until "OK" is tapped.
        Answer<UserProfile> guest = signup(AccountProvider.GUEST, null, null);
        assertNull(guest.value);
        GameHost.tap(GameHost.dialog(), "OK");
        GameHost.waitFor("the guest", () -> guest.value != null);
        assertTrue(guest.value.getUsername().startsWith("dv_"));
    }

    @Test
    public void passwordCalls() {
        String name = unique("pw");
        UserProfile user = signup(AccountProvider.IXVOLIO, name, "pw1").value;
        Answer<String> answer = new Answer<>();
        // The new password contains '&', and verifying it later shows the character reaches the
        // server intact.
        UserManagementUtil.changePassword(activity, APP, user, "wrong", "pw&2", answer);
        assertEquals("Mật khẩu cũ không đúng", answer.failure);
        UserManagementUtil.changePassword(activity, APP, user, "pw1", "pw&2", answer = new Answer<>());
        assertNotNull(answer.value);
        // After the change, the old password fails and the new one verifies.
        UserManagementUtil.verifyPass(activity, APP, user, "pw1", answer = new Answer<>());
        assertEquals("Mật khẩu không đúng", answer.failure);
        UserManagementUtil.verifyPass(activity, APP, user, "pw&2", answer = new Answer<>());
        assertNotNull(answer.value);

        // initPassword is refused for an account that already has a password and works for a
        // Facebook-only account, whose new password then verifies.
        UserManagementUtil.initPassword(activity, APP, user, "pw3", answer = new Answer<>());
        assertEquals("Tài khoản đã có mật khẩu", answer.failure);
        UserProfile social = signup(AccountProvider.FACEBOOK, unique("fb"), "token").value;
        UserManagementUtil.initPassword(activity, APP, social, "pw3", answer = new Answer<>());
        assertNotNull(answer.value);
        UserManagementUtil.verifyPass(activity, APP, social, "pw3", answer = new Answer<>());
        assertNotNull(answer.value);

        // Password reset takes a username: an existing one succeeds and an unknown one fails.
        UserManagementUtil.forgetPass(activity, APP, name, answer = new Answer<>());
        assertNotNull(answer.value);
        UserManagementUtil.forgetPass(activity, APP, unique("nobody"), answer = new Answer<>());
        assertEquals("Tài khoản không tồn tại", answer.failure);
    }

    @Test
    public void profileCalls() {
        UserProfile user = signup(AccountProvider.IXVOLIO, unique("pf"), "pw1").value;
        Answer<UserProfile> profile = new Answer<>();
        // Arguments are name, gender, birthday, phone, email and a null last value; the answer is
        // the updated profile.
        UserManagementUtil.updateProfile(activity, APP, user, "Nguyễn An", AccountGender.MALE, "2000-01-31", "012345678",
                "an@example.com", null, profile);
        assertEquals("Nguyễn An", profile.value.getName());
        assertEquals("an@example.com", profile.value.getEmail());
        UserManagementUtil.updateEmail(activity, APP, user, "not-an-email", profile = new Answer<>());
        assertEquals("Email không hợp lệ", profile.failure);
        UserManagementUtil.updateEmail(activity, APP, user, "an2@example.com", profile = new Answer<>());
        assertEquals("an2@example.com", profile.value.getEmail());

        Answer<String> answer = new Answer<>();
        // A username account cannot be renamed, but a Facebook account can.
        UserManagementUtil.updateUsername(activity, APP, user, unique("new"), answer);
        assertEquals("Không thể đổi tên đăng nhập", answer.failure);
        UserProfile social = signup(AccountProvider.FACEBOOK, unique("fb"), "token").value;
        String newName = unique("renamed");
        UserManagementUtil.updateUsername(activity, APP, social, newName, answer = new Answer<>());
        assertNotNull(answer.value);
        // A profile holding only the token is enough to fetch the full profile, which shows the
        // new username.
        UserProfile stale = new UserProfile();
        stale.setUserToken(social.getUserToken());
        UserManagementUtil.getUserFullProfile(activity, APP, stale, profile = new Answer<>());
        assertEquals(newName, profile.value.getUsername());

        stale.setUserToken("no-such-token");
        UserManagementUtil.getUserFullProfile(activity, APP, stale, profile = new Answer<>());
        assertEquals("Phiên đăng nhập không hợp lệ", profile.failure);
    }

    @Test
    public void phoneCalls() throws Exception {
        UserProfile user = signup(AccountProvider.IXVOLIO, unique("ph"), "pw1").value;
        Answer<String> answer = new Answer<>();
        // Resending a code fails before any phone is set, and a phone that is not a number is
        // refused.
        UserManagementUtil.retrySendPhoneVerifyCode(activity, APP, user, answer);
        assertEquals("Chưa có số điện thoại cần xác thực", answer.failure);
        UserManagementUtil.updatePhone(activity, APP, user, "call me", answer = new Answer<>());
        assertEquals("Số điện thoại không hợp lệ", answer.failure);

        // Appends six digits from 100000 to 999999, so a nanoTime ending in 123456 gives
        // "+84912223456".
        String phone = "+84912" + (100000 + System.nanoTime() % 900000);
        UserManagementUtil.updatePhone(activity, APP, user, phone, answer = new Answer<>());
        assertNotNull(answer.value);
        // The server records the last code sent to each phone, so the test can read it instead of
        // receiving an SMS.
        String firstCode = GameHost.server().sms.get(phone);
        UserManagementUtil.retrySendPhoneVerifyCode(activity, APP, user, answer = new Answer<>());
        assertNotNull(answer.value);
        String code = GameHost.server().sms.get(phone);
        // The wrong code is picked so it can never equal the real one.
        UserManagementUtil.verifyPhone(activity, APP, user, phone, code.equals("000000") ? "111111" : "000000", answer = new Answer<>());
        assertEquals("Mã xác thực không đúng", answer.failure);
        // Only the most recent code is used; verifying also sets the phone on the passed profile.
        UserManagementUtil.verifyPhone(activity, APP, user, phone, code, answer = new Answer<>());
        assertNotNull(firstCode);
        assertNotNull(answer.value);
        assertEquals(phone, user.getTelNumber());
    }

    @Test
    public void socialCalls() {
        UserProfile first = signup(AccountProvider.IXVOLIO, unique("s1"), "pw1").value;
        String fb = unique("fb");
        UserSigninInfo facebook = new UserSigninInfo(AccountProvider.FACEBOOK, fb, "token");
        Answer<String> answer = new Answer<>();
        // connectSocialAccount takes no profile, so it links the Facebook account to the user
        // whose credentials were stored last, here the first sign-up.
        UserManagementUtil.connectSocialAccount(activity, APP, facebook, answer);
        assertNotNull(answer.value);
        Answer<UserProfile> profile = new Answer<>();
        UserManagementUtil.getUserFullProfile(activity, APP, first, profile);
        assertEquals(Collections.singletonList(AccountProvider.FACEBOOK.getValue()), profile.value.getSocialConnected());

        // This sign-up stores the second user's credentials, so the next calls act as that user:
        // linking fails and unlinking finds nothing linked.
        signup(AccountProvider.IXVOLIO, unique("s2"), "pw1");
        UserManagementUtil.connectSocialAccount(activity, APP, facebook, answer = new Answer<>());
        assertEquals("Tài khoản đã được liên kết với người dùng khác", answer.failure);
        UserManagementUtil.disconnectSocialAccount(activity, APP, facebook, answer = new Answer<>());
        assertEquals("Tài khoản chưa được liên kết", answer.failure);

        // Restoring the first user's credentials lets the unlink succeed.
        PreferenceUtil.storeUserCredentials(activity, first);
        UserManagementUtil.disconnectSocialAccount(activity, APP, facebook, answer = new Answer<>());
        assertNotNull(answer.value);
    }
}
