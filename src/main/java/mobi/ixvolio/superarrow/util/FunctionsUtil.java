/*
 * Shows the SDK's alert dialogs, each built and shown inside the given activity's runOnUiThread.
 * The three message helpers differ only in their title and all end in showMessage with a plain OK
 * button. showDialog reports OK or a cancel through a ConfirmCallback. reConnectDialog cannot be
 * cancelled, and its retry button calls SuperArrow's loadConfig again with the same activity and
 * listener.
 */
package mobi.ixvolio.superarrow.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import mobi.ixvolio.superarrow.SuperArrow;
import mobi.ixvolio.superarrow.core.listener.ISuperArrowListener;

/**
 * The SDK's dialogs. Callers may run on any thread: each dialog is shown on the UI thread.
 */
public class FunctionsUtil {

    /**
     * Both methods are called on the UI thread, from the dialog's listeners.
     */
    public interface ConfirmCallback {
        void onConfirmClicked();

        void onCloseDialog();
    }

    /**
     * The OK button calls onConfirmClicked; closing a cancelable dialog otherwise calls onCloseDialog.
     */
    public static void showDialog(final Activity activity, final String title, final String message, final boolean cancelable,
                                  final ConfirmCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(cancelable)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK dismisses the dialog without cancelling it, so one press
                                // never reaches onCloseDialog as well.
                                callback.onConfirmClicked();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Back or an outside touch cancels only when cancelable is true,
                                // so with false only a programmatic cancel would get here.
                                callback.onCloseDialog();
                            }
                        }).show();
            }
        });
    }

    public static void alert(Activity activity, String message) {
        // These three helpers differ only in the fixed title they pass.
        showMessage(activity, "Lỗi", message);
    }

    public static void ShowInfoDialog(Activity activity, String message) {
        showMessage(activity, "Thông báo", message);
    }

    public static void ShowPaymentInfoDialog(Activity activity, String message) {
        showMessage(activity, "Thanh toán", message);
    }

    /**
     * Shown when the SDK config did not load; its button loads the config again for the listener.
     */
    public static void reConnectDialog(final Activity activity, final String message, final ISuperArrowListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With cancelable false the retry button is the only way out; it dismisses this
                // dialog, so any later reconnect dialog is a new one shown after loadConfig fails
                // again.
                new AlertDialog.Builder(activity).setTitle("Mất kết nối").setMessage(message).setCancelable(false)
                        .setPositiveButton("Thử lại", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Gets the same activity and listener, so the config callbacks
                                // reach the listener that saw the first failure.
                                SuperArrow.getInstance().loadConfig(activity, listener);
                            }
                        }).show();
            }
        });
    }

    private static void showMessage(final Activity activity, final String title, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null click listener makes OK just dismiss the dialog.
                new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }
}
