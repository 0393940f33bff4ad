/*
 * Builds every server URL once, when the class initializes, by appending a fixed path to SERVER:
 * account calls live under /user, the SDK configuration at /sdk/config, and payments under
 * /payment. Since SERVER is read at that moment, setting superarrow.server later changes none of
 * these constants.
 */
package mobi.ixvolio.superarrow.core.util;

/**
 * The server's URLs, all on one address: the system property superarrow.server, else this machine.
 */
public class ServiceEndpoint {
    /**
     * Must be set before anything touches this class; give it without a trailing slash, since each
     * path below begins with one.
     */
    public static final String SERVER = System.getProperty("superarrow.server", "http://localhost:8089");

    public static final String SIGN_UP_URL = SERVER + "/user/signup";
    public static final String SIGN_IN_URL = SERVER + "/user/signin";
    public static final String CONNECT_SOCIAL_URL = SERVER + "/user/social/connect";
    public static final String UNLINK_SOCICAL_ACCOUNT = SERVER + "/user/social/disconnect";
    public static final String UPDATE_PASSWORD_URL = SERVER + "/user/password/update";
    public static final String INIT_PASSWORD_URL = SERVER + "/user/password/init";
    public static final String FORGET_PASSWORD_URL = SERVER + "/user/password/forget";
    public static final String VERIFY_PASSWORD_URL = SERVER + "/user/password/verify";
    public static final String UPDATE_PROFILE_URL = SERVER + "/user/profile/update";
    public static final String GET_USER_PROFILE_URL = SERVER + "/user/profile";
    public static final String UPDATE_EMAIL_URL = SERVER + "/user/email/update";
    public static final String UPDATE_PHONE_URL = SERVER + "/user/phone/update";
    public static final String RETRY_SEND_VERIFY_CODE_URL = SERVER + "/user/phone/resend";
    public static final String VERIFY_PHONE_URL = SERVER + "/user/phone/verify";
    public static final String UPDATE_USERNAME_URL = SERVER + "/user/username/update";
    public static final String REGISTER_ADVERTISING_ID = SERVER + "/user/adv";
    public static final String CONFIG_URL = SERVER + "/sdk/config";
    public static final String IAP_URL = SERVER + "/payment/iap";
    public static final String BALANCE_URL = SERVER + "/payment/balance";
}
