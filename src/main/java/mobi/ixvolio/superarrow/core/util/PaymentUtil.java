package mobi.ixvolio.superarrow.core.util;

/**
 * Keys of the payment answers and arguments, and the balance request.
 */
public class PaymentUtil {
    public static final String CODE_KEY = "code";
    public static final String MESSAGE_KEY = "message";
    public static final String VXU_KEY = "vxu";
    public static final String ITEM_ID_KEY = "item_id";

    /**
     * The server's JSON answer (code, message, vxu), or null when no response came.
     */
    public static String getBalance(String userToken) {
        return NetworkUtil.sendGETRequestToServer(ServiceEndpoint.BALANCE_URL + "?user_token=" + userToken);
    }
}
