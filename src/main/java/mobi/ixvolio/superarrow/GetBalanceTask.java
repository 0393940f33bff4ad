/*
 * Fetches a balance off the main thread through PaymentUtil.getBalance and reports one outcome to
 * the Callback on the main thread. It calls onError when no response text came back, onFailed for
 * a non-200 code or unparsable JSON, and onSuccess otherwise.
 */
package mobi.ixvolio.superarrow;

import android.os.AsyncTask;

import mobi.ixvolio.superarrow.core.util.PaymentUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBalanceTask extends AsyncTask<String, Void, String> {
    private Callback callback;

    public GetBalanceTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        // Expects the request value as the first argument passed to execute.
        return PaymentUtil.getBalance(params[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            try {
                JSONObject obj = new JSONObject(result);
                int code = obj.getInt(PaymentUtil.CODE_KEY);
                // The message is read before the code is checked, so a 200 reply without it ends
                // in JSONException and onFailed.
                String message = obj.getString(PaymentUtil.MESSAGE_KEY);
                if (code == 200) {
                    // The balance is read as a long and passed on as text, e.g. 1500 becomes
                    // "1500".
                    callback.onSuccess(obj.getLong(PaymentUtil.VXU_KEY) + "");

                } else {
                    callback.onFailed(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onFailed(e.toString());
            }
        } else {
            callback.onError("Không kết nối được đến server");
        }
    }

    public interface Callback {
        void onSuccess(String balance);
        void onFailed(String message);
        void onError(String error);
    }
}
