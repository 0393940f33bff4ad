/*
 * A base for payment screens shown over the game. On attach it takes the host activity, the shared
 * SuperArrow instance and its payment config; subclasses use them and can show or hide one
 * blocking wait dialog around server or store calls.
 */
package mobi.ixvolio.superarrow;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;

import mobi.ixvolio.superarrow.core.model.PaymentConfig;

/**
 * A payment screen over the game, with the SDK, the config that SuperArrow.init loaded, and a wait
 * dialog.
 */
public abstract class BasePaymentFragment extends Fragment {
    protected Activity mActivity;
    protected SuperArrow mSuperArrow;
    protected PaymentConfig paymentConfig;
    private ProgressDialog mLoading;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity, or this cast throws.
        mActivity = (Activity) context;
        mSuperArrow = SuperArrow.getInstance();
        // This is null if the config has not loaded yet, since SuperArrow sets it only after
        // loadConfig succeeds.
        paymentConfig = mSuperArrow.getPaymentConfig();
    }

    public void showLoading() {
        // Made once and reused, so repeated calls show the same dialog rather than stacking new
        // ones.
        if (mLoading == null) {
            mLoading = new ProgressDialog(mActivity);
            mLoading.setMessage("Đang xử lý...");
            // Not cancelable, so Back can't close it; only dismissLoading does.
            mLoading.setCancelable(false);
        }
        mLoading.show();
    }

    public void dismissLoading() {
        // If the dialog was never shown, this does nothing.
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }
}
