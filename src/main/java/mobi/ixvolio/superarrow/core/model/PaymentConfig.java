package mobi.ixvolio.superarrow.core.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK config that the server gives at start: the IAP items that the payment screen shows.
 */
public class PaymentConfig {
    private final List<IAPItem> iapItems = new ArrayList<IAPItem>();

    public PaymentConfig(JSONArray items) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            iapItems.add(new IAPItem(item.getString("store_id"), item.getString("name"), item.getString("price")));
        }
    }

    public List<IAPItem> getIapItems() {
        return iapItems;
    }
}
