/*
 * Turns the payment config's IAP items into grid cells. The layout passed to the constructor must
 * hold TextViews with the ids iap_item_name and iap_item_price; getView fills those two with the
 * item's name and display price.
 */
package mobi.ixvolio.superarrow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mobi.ixvolio.superarrow.R;
import mobi.ixvolio.superarrow.core.model.IAPItem;

/**
 * One cell of the payment grid per IAP item: its name and price.
 */
public class IAPItemGridAdapter extends ArrayAdapter<IAPItem> {
    private final int layout;

    public IAPItemGridAdapter(Context context, int layout, List<IAPItem> items) {
        // The list is handed to ArrayAdapter, which then serves getItem and the item count.
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; a new one is inflated into the parent without being
        // attached, as a grid expects.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        IAPItem item = getItem(position);
        ((TextView) view.findViewById(R.id.iap_item_name)).setText(item.getName());
        ((TextView) view.findViewById(R.id.iap_item_price)).setText(item.getPrice());
        return view;
    }
}
