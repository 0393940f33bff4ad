/*
 * Keeps the SDK's on-device state in one private SharedPreferences file: the signed-in user's
 * token, written at sign-in and removed at sign-out, and the in-app purchase receipts, stored as
 * one JSON array string. The stored token feeds the token form of constructSigninBodyReq. The
 * synchronized add and remove methods read the whole receipt list, change it and write it back, so
 * two callers in this class cannot interleave a read-change-write. Every write uses commit, which
 * writes the file before returning.
 */
package mobi.ixvolio.superarrow.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;

import mobi.ixvolio.superarrow.core.model.InAppPurchaseItem;
import mobi.ixvolio.superarrow.core.model.UserProfile;
import mobi.ixvolio.superarrow.core.model.UserSigninInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the SDK keeps on the device: the signed-in user's token and the receipts that the server has
 * not taken yet.
 */
public class PreferenceUtil {
    private static final String PREFERENCES = "super_arrow_pref";
    /**
     * Keys inside that file; renaming one leaves what existing installs stored under the old key
     * unread.
     */
    private static final String USER_TOKEN = "super_arrow_pref_user_token";
    private static final String IAP_ITEMS = "super_arrow_pref_iap_items";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void storeUserCredentials(Context context, UserProfile profile) {
        // Only the profile's token is kept; getStoredUserToken and the token sign-in body read it
        // back.
        getPreferences(context).edit().putString(USER_TOKEN, profile.getUserToken()).commit();
    }

    public static void clearUserCredentials(Context context) {
        getPreferences(context).edit().remove(USER_TOKEN).commit();
    }

    public static String getStoredUserToken(Context context) {
        return getPreferences(context).getString(USER_TOKEN, null);
    }

    /**
     * The sign-in with the stored token, or null when none is stored.
     */
    public static String constructSigninBodyReq(Context context) {
        // With no stored token, null tells the caller that no sign-in by token is possible.
        String userToken = getStoredUserToken(context);
        if (userToken == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("user_token", userToken);
            // If the device has no Android ID, putting null leaves device_id out of the body.
            json.put("device_id", Util.getDeviceId(context));
        } catch (JSONException e) {
            return null;
        }
        return json.toString();
    }

    public static String constructSigninBodyReq(Context context, String username, String password) {
        // A username and password sign-in reuses the sign-up body: provider IXVOLIO, the password
        // as its MD5, and the device id.
        return new UserSigninInfo(AccountProvider.IXVOLIO, username, password).toJSONObject(context).toString();
    }

    /**
     * The advertising id from Google Play services, or "" where the device has none. Blocks, so it
     * runs off the UI thread.
     */
    public static String getAdvertisingIdClient(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            // Every exception, including Google Play services being missing, becomes "", so
            // callers cannot tell a failure from a device without an id.
            return "";
        }
    }

    public static synchronized void addInAppPurchaseItem(Context context, InAppPurchaseItem item) {
        // No duplicate check: adding the same receipt twice stores it twice, and one later remove
        // drops both.
        ArrayList<InAppPurchaseItem> items = loadListInAppPurchaseItem(context);
        items.add(item);
        storeInAppPurchaseItems(context, items);
    }

    public static synchronized void removeInAppPurchaseItem(Context context, InAppPurchaseItem item) {
        ArrayList<InAppPurchaseItem> items = loadListInAppPurchaseItem(context);
        // Walks backwards so that removing index i does not shift entries still to be checked;
        // each entry with an equal receipt goes, not just the first.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getReceiptData().equals(item.getReceiptData())) {
                items.remove(i);
            }
        }
        storeInAppPurchaseItems(context, items);
    }

    public static synchronized ArrayList<InAppPurchaseItem> loadListInAppPurchaseItem(Context context) {
        ArrayList<InAppPurchaseItem> items = new ArrayList<InAppPurchaseItem>();
        try {
            // A missing key reads as an empty array, so a fresh install gives an empty list.
            JSONArray array = new JSONArray(getPreferences(context).getString(IAP_ITEMS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                // The receipt is required: getString throws when it is missing, which ends the
                // loop and returns only the items read so far; the other fields become "" through
                // optString.
                items.add(new InAppPurchaseItem(json.getString("receipt"), json.optString("server_id"),
                        json.optString("character_id"), json.optString("item_id")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    private static void storeInAppPurchaseItems(Context context, ArrayList<InAppPurchaseItem> items) {
        JSONArray array = new JSONArray();
        try {
            for (InAppPurchaseItem item : items) {
                array.put(new JSONObject().put("receipt", item.getReceiptData()).put("server_id", item.getServerId())
                        .put("character_id", item.getCharacterId()).put("item_id", item.getItemID()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Written even after a JSONException, so the stored array then holds only the items put
        // before the failure.
        getPreferences(context).edit().putString(IAP_ITEMS, array.toString()).commit();
    }
}
