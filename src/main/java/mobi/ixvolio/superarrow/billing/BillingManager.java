/*
 * Wraps a BillingClient made for one fragment, which must be both a Fragment and an
 * OnConsumeResponseListener. startPurchaseFlow connects, queries the single SKU and launches
 * Google Play's purchase screen. Google Play then calls onPurchasesUpdated, which consumes each
 * purchased item and reports it. Every failure along the way ends in onConsumeError with a
 * response code, and destroy ends the connection.
 */
package mobi.ixvolio.superarrow.billing;

import android.app.Activity;
import android.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.List;

/**
 * Buys one item at a time through Google Play Billing for the fragment that it was made for. A
 * bought item is consumed, so it can be bought again, and goes to onSuccessConsumed; every other
 * outcome goes to onConsumeError with Google Play's response code.
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Taken from the fragment at construction, so the fragment must already be attached, or
     * getActivity gives null.
     */
    private final Activity mActivity;
    private final OnConsumeResponseListener mListener;
    private final BillingClient mBillingClient;

    /**
     * The intersection bound makes the compiler accept only a Fragment that also implements the
     * listener.
     */
    public <F extends Fragment & OnConsumeResponseListener> BillingManager(F fragment) {
        mActivity = fragment.getActivity();
        mListener = fragment;
        // The billing library won't build the client without enablePendingPurchases. This object
        // receives every purchase update.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
    }

    /**
     * Connects, finds the SKU and launches Google Play's purchase screen. The developer payload goes
     * with the purchase as its obfuscated account id.
     */
    public void startPurchaseFlow(final String sku, final String developerPayload, final String skuType) {
        // Each purchase opens a new connection, and its setup result arrives asynchronously.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // For example, when billing is unavailable its code is passed on and no
                    // purchase screen appears.
                    mListener.onConsumeError(result.getResponseCode());
                    return;
                }
                // The query asks for exactly one SKU, so the first entry of the answer is that
                // SKU.
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(sku)).setType(skuType).build();
                mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details == null || details.isEmpty()) {
                            mListener.onConsumeError(result.getResponseCode());
                            return;
                        }
                        // A failed launch is reported to onPurchasesUpdated.
                        mBillingClient.launchBillingFlow(mActivity, BillingFlowParams.newBuilder()
                                .setSkuDetails(details.get(0)).setObfuscatedAccountId(developerPayload).build());
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped service connection is reported as SERVICE_DISCONNECTED.
                mListener.onConsumeError(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A purchase the user cancelled also ends here, with its own non-OK code.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            mListener.onConsumeError(result.getResponseCode());
            return;
        }
        for (final Purchase purchase : purchases) {
            // Pending purchases are skipped: they are neither consumed nor reported.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            // Consuming by purchase token lets the same item be bought again.
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            mBillingClient.consumeAsync(params, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult result, String purchaseToken) {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Each consumed purchase gets its own callback, with the Purchase captured
                        // from its loop pass.
                        mListener.onSuccessConsumed(purchase);
                    } else {
                        mListener.onConsumeError(result.getResponseCode());
                    }
                }
            });
        }
    }

    public void destroy() {
        // This closes the connection that startPurchaseFlow opened.
        mBillingClient.endConnection();
    }
}
