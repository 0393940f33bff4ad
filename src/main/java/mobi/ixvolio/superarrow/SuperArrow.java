/*
 * Keeps one shared SDK state per process: the activity from init, the game's listener, the loaded
 * payment config, the signed-in profile and the server and order of the last payment request. init
 * loads the config; showLogin signs in from stored credentials or through a dialog, then shows a
 * name tag and calls onLoginSuccess; showPaymentRequest opens the payment fragment. Each server
 * call runs on its own new thread and posts its result back with runOnUiThread. init must run
 * before Payment().processInAppPurchase, which uses the activity that init stored.
 */
package mobi.ixvolio.superarrow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;

import mobi.ixvolio.superarrow.core.listener.ISuperArrowListener;
import mobi.ixvolio.superarrow.core.listener.OnProcessDoneListener;
import mobi.ixvolio.superarrow.core.model.PaymentConfig;
import mobi.ixvolio.superarrow.core.model.SDKProductObject;
import mobi.ixvolio.superarrow.core.model.UserProfile;
import mobi.ixvolio.superarrow.core.model.UserSigninInfo;
import mobi.ixvolio.superarrow.core.util.AccountProvider;
import mobi.ixvolio.superarrow.core.util.NetworkUtil;
import mobi.ixvolio.superarrow.core.util.PaymentUtil;
import mobi.ixvolio.superarrow.core.util.PreferenceUtil;
import mobi.ixvolio.superarrow.core.util.ServiceEndpoint;
import mobi.ixvolio.superarrow.core.util.UserManagementUtil;
import mobi.ixvolio.superarrow.util.FunctionsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry point: config, login, logout and payment. Server calls run off the UI thread; the
 * listener hears of each result on the UI thread.
 */
public class SuperArrow {
    /**
     * The error loadConfig reports when the server gave no body at all.
     */
    private static final String NO_CONNECTION = "Không kết nối được đến server";
    /**
     * Made lazily by getInstance; the fields below then live as long as the process.
     */
    private static SuperArrow mInstance;

    /**
     * init sets this when the activity implements the interface, showLogin replaces it and
     * removeSuperArrowEventListener clears it. Every use checks for null.
     */
    private ISuperArrowListener mListener;
    private Activity mActivity;
    /**
     * Null until loadConfig first gets code 200; a later success replaces it.
     */
    private PaymentConfig mPaymentConfig;
    /**
     * Set by onLoggedIn, cleared by signout, and read through UserApi.getUserProfile.
     */
    private UserProfile mUserProfile;
    private String mServerId;
    private String mCharacterId;
    /**
     * The one name tag on screen, or null when none is shown.
     */
    private View mFloatingButton;
    /**
     * Inner-class instances, so they read this object's fields at call time.
     */
    private final UserApi mUser = new UserApi();
    private final PaymentApi mPayment = new PaymentApi();

    /**
     * Synchronized so that two threads making the first call at once still end with a single
     * instance.
     */
    public static synchronized SuperArrow getInstance() {
        if (mInstance == null) {
            mInstance = new SuperArrow();
        }
        return mInstance;
    }

    /**
     * Starts Facebook and the event loggers, takes the activity as listener when it is one, and
     * loads the SDK config.
     */
    public void init(Activity activity) {
        mActivity = activity;
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        LoggerEventsManager.init(activity);
        // Otherwise mListener keeps its earlier value, possibly null, and that value is what
        // loadConfig gets.
        if (activity instanceof ISuperArrowListener) {
            mListener = (ISuperArrowListener) activity;
        }
        loadConfig(activity, mListener);
    }

    /**
     * Loads the IAP items off the UI thread, then calls onLoadConfigSuccess or onLoadConfigError.
     */
    public void loadConfig(final Activity activity, final ISuperArrowListener listener) {
        // The token is read here, on the calling thread, before the background thread starts.
        final String appToken = getAppToken(activity);
        runInBackground(new Runnable() {
            @Override
            public void run() {
                String error = null;
                String body = NetworkUtil.sendGETRequestToServer(ServiceEndpoint.CONFIG_URL + "?app_token=" + appToken);
                try {
                    // A null body becomes "", which JSONObject refuses, so an unreachable server
                    // reaches the catch and reports NO_CONNECTION. A body that parses but lacks
                    // the code field also throws, and reports the parser's message instead.
                    JSONObject response = new JSONObject(body != null ? body : "");
                    if (response.getInt(PaymentUtil.CODE_KEY) == 200) {
                        // The config is replaced only on code 200. An item without store_id, name
                        // or price throws inside PaymentConfig, the error is reported, and the old
                        // config stays.
                        mPaymentConfig = new PaymentConfig(response.getJSONArray("iap_items"));
                    } else {
                        error = response.getString(PaymentUtil.MESSAGE_KEY);
                    }
                } catch (JSONException e) {
                    error = body != null ? e.getMessage() : NO_CONNECTION;
                }
                final String message = error;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This checks the listener captured when loadConfig was called, not the
                        // current mListener.
                        if (listener == null) {
                            return;
                        }
                        if (message == null) {
                            listener.onLoadConfigSuccess();
                        } else {
                            listener.onLoadConfigError(message);
                        }
                    }
                });
            }
        });
    }

    /**
     * Signs in with the stored credentials when there are some; otherwise, or when the server
     * refuses them, shows the login dialog.
     */
    public void showLogin(final Activity activity, ISuperArrowListener listener) {
        // The listener is replaced even when null, which also silences onLoginSuccess for this
        // login.
        mListener = listener;
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // This runs off the UI thread. A null body means no stored credentials, so the
                // dialog comes up straight away.
                if (PreferenceUtil.constructSigninBodyReq(activity) == null) {
                    showLoginDialog(activity);
                    return;
                }
                UserManagementUtil.processSignin(activity, getAppToken(activity), new OnProcessDoneListener<UserProfile>() {
                    @Override
                    public void onSuccess(UserProfile profile) {
                        onLoggedIn(activity, profile);
                    }

                    @Override
                    public void onFailure(String message) {
                        // Any refusal falls back to the dialog; the server's message is dropped.
                        showLoginDialog(activity);
                    }
                });
            }
        });
    }

    /**
     * Username and password with a sign-in button, and a quick-play button that makes a guest
     * account. A failure shows the server's message over the dialog, which stays.
     */
    private void showLoginDialog(final Activity activity) {
        final String appToken = getAppToken(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final EditText username = new EditText(activity);
                username.setHint("Tên đăng nhập");
                final EditText password = new EditText(activity);
                password.setHint("Mật khẩu");
                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                LinearLayout form = new LinearLayout(activity);
                form.setOrientation(LinearLayout.VERTICAL);
                form.addView(username);
                form.addView(password);
                // The buttons get null listeners here, and their real ones are set below after
                // show(), because getButton has views only once shown. A listener set on the
                // button itself keeps the dialog open on click, so a failed sign-in leaves it up.
                // It is not cancelable, so Back can't close it.
                final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Đăng nhập").setView(form)
                        .setCancelable(false).setPositiveButton("Đăng nhập", null).setNeutralButton("Chơi ngay", null).show();

                // Both buttons share this: success closes the dialog and goes on to onLoggedIn,
                // while failure leaves the dialog up for another try.
                final OnProcessDoneListener<UserProfile> done = new OnProcessDoneListener<UserProfile>() {
                    @Override
                    public void onSuccess(UserProfile profile) {
                        dialog.dismiss();
                        onLoggedIn(activity, profile);
                    }

                    @Override
                    public void onFailure(String message) {
                        FunctionsUtil.alert(activity, message);
                    }
                };
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is read on the UI thread, before the work moves to the
                        // background thread.
                        final String name = username.getText().toString();
                        final String pass = password.getText().toString();
                        runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                UserManagementUtil.processSignin(activity, appToken, name, pass, done);
                            }
                        });
                    }
                });
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                // Quick play signs up a guest account with no name or password,
                                // and ends in the same listener as sign-in.
                                UserManagementUtil.processSignup(activity, appToken, new UserSigninInfo(AccountProvider.GUEST, null, null), done);
                            }
                        });
                    }
                });
            }
        });
    }

    private void onLoggedIn(final Activity activity, final UserProfile profile) {
        // The profile is stored at once, on the caller's thread, so getUserProfile has it before
        // the UI post runs.
        mUserProfile = profile;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The name tag goes up before the listener hears of the login.
                showFloatingButton(activity, profile);
                if (mListener != null) {
                    mListener.onLoginSuccess(profile);
                }
            }
        });
    }

    /**
     * A small view over the game's top corner with the user's name.
     */
    private void showFloatingButton(Activity activity, UserProfile profile) {
        // Any earlier tag is removed first, so repeated logins leave only one.
        hideFloatingButton(activity);
        TextView button = new TextView(activity);
        button.setText(profile.getUsername());
        // The colors are ARGB: opaque white text on a background whose alpha of CC lets the game
        // show through a little.
        button.setTextColor(0xFFFFFFFF);
        button.setBackgroundColor(0xCC1565C0);
        button.setPadding(16, 8, 16, 8);
        // The tag is added over the activity's content; the FrameLayout gravity puts it in the top
        // start corner.
        activity.addContentView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        mFloatingButton = button;
    }

    public void hideFloatingButton(Activity activity) {
        // The parent check skips views that are already detached, and the field is cleared either
        // way.
        if (mFloatingButton != null && mFloatingButton.getParent() != null) {
            ((ViewGroup) mFloatingButton.getParent()).removeView(mFloatingButton);
        }
        mFloatingButton = null;
    }

    /**
     * Forgets the stored credentials and the profile, then tells the listener.
     */
    public void signout(Context context) {
        PreferenceUtil.clearUserCredentials(context);
        mUserProfile = null;
        // The stored credentials and the profile are gone before the listener hears of the logout.
        if (mListener != null) {
            mListener.onLogoutSuccess();
        }
    }

    public void removeSuperArrowEventListener() {
        // Later login, logout and purchase callbacks stop. A loadConfig already running keeps the
        // listener it was given.
        mListener = null;
    }

    /**
     * Keeps the game server and order, and shows the payment screen over the game for the product.
     */
    public void showPaymentRequest(final Activity activity, String serverId, String orderId, SDKProductObject product) {
        // Both values are kept on the calling thread; the getters return those of the most recent
        // request. The orderId is stored as the character id.
        mServerId = serverId;
        mCharacterId = orderId;
        Bundle arguments = new Bundle();
        // Only the product's id goes to the fragment.
        arguments.putString(PaymentUtil.ITEM_ID_KEY, product.getId());
        final InAppPurchaseFragment fragment = new InAppPurchaseFragment();
        fragment.setArguments(arguments);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Adding it to android.R.id.content lays the fragment over the game's view, and
                // the back stack entry lets Back remove it.
                activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment)
                        .addToBackStack(null).commit();
            }
        });
    }

    public String getServerId() {
        return mServerId;
    }

    public String getCharacterId() {
        return mCharacterId;
    }

    /**
     * BasePaymentFragment reads this on attach; it is null before the config loads.
     */
    public PaymentConfig getPaymentConfig() {
        return mPaymentConfig;
    }

    public UserApi User() {
        return mUser;
    }

    public PaymentApi Payment() {
        return mPayment;
    }

    public class UserApi {
        public UserProfile getUserProfile() {
            return mUserProfile;
        }
    }

    public class PaymentApi {
        /**
         * Sends a receipt for the signed-in user off the UI thread. Code 200 gives onSuccess and the
         * listener's onPurchaseCompleted; another code gives onFailure with the server's message; no
         * response gives onFailure with the exception's text. Results come on the UI thread.
         */
        public void processInAppPurchase(final String receipt, final String serverId, final String characterId,
                                         final String itemId, final OnProcessDoneListener<String> listener) {
            // This is the activity stored by init, so init must have run first.
            final Activity activity = mActivity;
            // Both tokens are read here and go as query parameters; the receipt and ids go in the
            // JSON body.
            final String url = ServiceEndpoint.IAP_URL + "?app_token=" + getAppToken(activity)
                    + "&user_token=" + PreferenceUtil.getStoredUserToken(activity);
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    // This stays false unless the server answers with code 200.
                    boolean paid = false;
                    String message;
                    try {
                        JSONObject body = new JSONObject().put("receipt", receipt).put("server_id", serverId)
                                .put("character_id", characterId).put("item_id", itemId);
                        JSONObject response = new JSONObject(NetworkUtil.request(url, body.toString()));
                        paid = response.getInt(PaymentUtil.CODE_KEY) == 200;
                        message = response.getString(PaymentUtil.MESSAGE_KEY);
                    } catch (Exception e) {
                        // Any failure, whether network, unparseable body or missing field, ends
                        // here with the exception's text as the message.
                        message = e.toString();
                    }
                    final boolean success = paid;
                    final String result = message;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The caller's listener gets the message either way; the game's
                            // listener hears only of a success.
                            if (success) {
                                listener.onSuccess(result);
                                if (mListener != null) {
                                    mListener.onPurchaseCompleted();
                                }
                            } else {
                                listener.onFailure(result);
                            }
                        }
                    });
                }
            });
        }
    }

    private static String getAppToken(Context context) {
        return context.getString(R.string.super_arrow_app_token);
    }

    /**
     * Each call gets a fresh thread, with no pool or queue, so calls may finish in any order.
     */
    private static void runInBackground(Runnable task) {
        new Thread(task, "SuperArrow").start();
    }
}
