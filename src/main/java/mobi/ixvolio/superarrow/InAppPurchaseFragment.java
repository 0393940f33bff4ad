/*
 * Shows the configured in-app items in a grid and runs a Play Billing purchase for the tapped one
 * through a BillingManager that reports back to this fragment. After a purchase is consumed, its
 * receipt is stored in preferences and then sent to the game server. The receipt is removed once
 * the server accepts it, or when the failure message names neither TimeoutException nor
 * UnknownHostException. Stored receipts are resent each time the view is created, and
 * mLastClickTime throttles taps across purchases.
 */
package mobi.ixvolio.superarrow;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;

import mobi.ixvolio.superarrow.adapter.IAPItemGridAdapter;
import mobi.ixvolio.superarrow.billing.BillingManager;
import mobi.ixvolio.superarrow.billing.OnConsumeResponseListener;
import mobi.ixvolio.superarrow.core.listener.OnProcessDoneListener;
import mobi.ixvolio.superarrow.core.model.IAPItem;
import mobi.ixvolio.superarrow.core.model.InAppPurchaseItem;
import mobi.ixvolio.superarrow.core.util.PaymentUtil;
import mobi.ixvolio.superarrow.core.util.PreferenceUtil;
import mobi.ixvolio.superarrow.util.FunctionsUtil;

public class InAppPurchaseFragment extends BasePaymentFragment implements OnProcessDoneListener<String>, OnConsumeResponseListener {
    static final String TAG = "InAppPurchaseFragment";
    private BillingManager mBillingManager;
    /**
     * Elapsed realtime of the last accepted tap. 0 means no tap yet, or that the last purchase
     * flow threw, and lets the next tap through at once.
     */
    private long mLastClickTime = 0;

    public InAppPurchaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Items come from paymentConfig.getIapItems(). Each tap buys the clicked item's store id,
        // with the user's profile id as the developer payload.
        View rootView = inflater.inflate(R.layout.com_super_arrow_in_app_purchase_fragment, null);
        GridView gridView = rootView.findViewById(R.id.gridview);
        final IAPItemGridAdapter adapter = new IAPItemGridAdapter(mActivity, R.layout.com_super_arrow_iap_grid_item, paymentConfig.getIapItems());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Taps within 1 s of the last accepted one are ignored, and those within 10 s show
                // a please-wait dialog. E.g. with the last tap at 100000 ms, a tap at 100500 is
                // dropped, 105000 shows the dialog and 111000 starts a purchase.
                if (mLastClickTime != 0 && (SystemClock.elapsedRealtime() - mLastClickTime < 1000)) {
                    return;
                }
                if (mLastClickTime != 0 && (SystemClock.elapsedRealtime() - mLastClickTime < 10000)) {
                    FunctionsUtil.ShowInfoDialog(mActivity, "Hệ thống đang xử lý. Vui lòng đợi trong giây lát. Xin cảm ơn!");
                    return;
                }
                Log.d("payment", "IAP time click: " + mLastClickTime);
                mLastClickTime = SystemClock.elapsedRealtime();

                IAPItem item = adapter.getItem(position);
                onBuyItem(item.getStoreId(), String.valueOf(mSuperArrow.User().getUserProfile().getId()));
            }
        });
        // The loading indicator is hidden again as soon as setupInAppHelper returns.
        setWaitScreen(true);
        setupInAppHelper();
        setWaitScreen(false);

        // Retries receipts left from earlier sessions every time the view is created.
        sendPurchasedItemToServer();
        return rootView;
    }

    // Resends stored receipts that the server has not accepted yet
    public void sendPurchasedItemToServer() {
        // Each stored receipt is sent separately and removed by its own callback, so one rejection
        // does not affect the others.
        ArrayList<InAppPurchaseItem> inAppPurchaseItems = PreferenceUtil.loadListInAppPurchaseItem(getContext());
        for (final InAppPurchaseItem inAppPurchaseItem : inAppPurchaseItems) {
            mSuperArrow.Payment().processInAppPurchase(inAppPurchaseItem.getReceiptData(), inAppPurchaseItem.getServerId(), inAppPurchaseItem.getCharacterId(), inAppPurchaseItem.getItemID(), new OnProcessDoneListener<String>() {
                @Override
                public void onSuccess(String message) {
                    PreferenceUtil.removeInAppPurchaseItem(getContext(), inAppPurchaseItem);
                }

                @Override
                public void onFailure(String message) {
                    // keep the receipt only for network failures so it can be retried
                    if (!message.contains("TimeoutException") && !message.contains("UnknownHostException")) {
                        PreferenceUtil.removeInAppPurchaseItem(getContext(), inAppPurchaseItem);
                    }
                }
            });
        }
    }

    private void setupInAppHelper() {
        // Destroys any earlier manager first so only one manager reports to this fragment.
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        mBillingManager = new BillingManager(this);
    }

    /**
     * If startPurchaseFlow throws, the error is shown, the wait screen is removed and the next tap
     * buys. Otherwise the wait screen stays until a success, failure or consume-error callback.
     */
    private void onBuyItem(String sku, String developerPayload) {
        setWaitScreen(true);
        try {
            mBillingManager.startPurchaseFlow(sku, developerPayload, BillingClient.SkuType.INAPP);
        } catch (Exception e) {
            Log.e(TAG, "purchase flow failed", e);
            mLastClickTime = 0;
            onFailure(e.toString());
        }
    }

    public void setWaitScreen(boolean set) {
        if (set) {
            showLoading();
        } else {
            dismissLoading();
        }
    }

    @Override
    public void onSuccess(String message) {
        FunctionsUtil.ShowPaymentInfoDialog(mActivity, message);
        setWaitScreen(false);
    }

    /**
     * Also called directly by onBuyItem when the purchase flow throws. It shows the message as an
     * alert and removes the wait screen.
     */
    @Override
    public void onFailure(String message) {
        FunctionsUtil.alert(mActivity, message);
        setWaitScreen(false);
    }
    //on buy IAP item success
    @Override
    public void onSuccessConsumed(Purchase purchase) {
        // The receipt joins three parts with "||": a fixed leading string, the purchase's original
        // JSON and its signature, in that order.
        String receiptData = "YOUR_BASE64_PUBLIC_KEY||"
                + purchase.getOriginalJson() + "||" + purchase.getSignature();
        // Requires the fragment's arguments to hold ITEM_ID_KEY. The server and character ids are
        // read from mSuperArrow at consume time.
        String itemID = getArguments().getString(PaymentUtil.ITEM_ID_KEY);
        final InAppPurchaseItem inAppPurchaseItem = new InAppPurchaseItem(receiptData, mSuperArrow.getServerId(), mSuperArrow.getCharacterId(), itemID);

        // Saved before the server call, so the receipt survives a network failure or a process
        // kill and is resent by sendPurchasedItemToServer.
        PreferenceUtil.addInAppPurchaseItem(getContext(), inAppPurchaseItem);
        mSuperArrow.Payment().processInAppPurchase(receiptData, mSuperArrow.getServerId(), mSuperArrow.getCharacterId(), itemID, new OnProcessDoneListener<String>() {
            @Override
            public void onSuccess(String message) {
                PreferenceUtil.removeInAppPurchaseItem(getContext(), inAppPurchaseItem);

                FunctionsUtil.ShowPaymentInfoDialog(mActivity, message);
                setWaitScreen(false);
            }

            @Override
            public void onFailure(String message) {
                // keep the receipt only for network failures so it can be retried
                if (!message.contains("TimeoutException") && !message.contains("UnknownHostException")) {
                    PreferenceUtil.removeInAppPurchaseItem(getContext(), inAppPurchaseItem);
                }
                FunctionsUtil.alert(mActivity, message);
                setWaitScreen(false);
            }

        });
    }
    //on Error
    @Override
    public void onConsumeError(int errorCode) {
        // Only clears the wait screen and logs the code, so the user sees no message.
        setWaitScreen(false);
        Log.e(TAG, "in app purchase error code: " + errorCode);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Destroys the manager when the fragment detaches, matching the destroy in
        // setupInAppHelper.
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
    }

}
