package mobi.ixvolio.superarrow.core.model;

import android.content.Context;

import mobi.ixvolio.superarrow.core.util.AccountProvider;
import mobi.ixvolio.superarrow.core.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a sign-up or a social connection sends: the provider, the account's name (the social
 * account's id for Facebook and Google), its password or token when there is one, and this device.
 */
public class UserSigninInfo {
    private final AccountProvider provider;
    private final String username;
    private final String password;

    public UserSigninInfo(AccountProvider provider, String username, String password) {
        this.provider = provider;
        this.username = username;
        this.password = password;
    }

    public AccountProvider getProvider() {
        return provider;
    }

    /**
     * The password travels as its MD5; absent values leave their keys out.
     */
    public JSONObject toJSONObject(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("provider", provider.getValue());
            json.put("username", username);
            json.put("password", password == null ? null : Util.MD5(password));
            json.put("device_id", Util.getDeviceId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
