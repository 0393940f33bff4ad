package mobi.ixvolio.superarrow.billing;

import com.android.billingclient.api.Purchase;

/**
 * The end of one Google Play purchase: the bought and consumed item, or Google Play's response code.
 */
public interface OnConsumeResponseListener {
    void onSuccessConsumed(Purchase purchase);

    void onConsumeError(int errorCode);
}
