package mobi.ixvolio.superarrow.core.model;

/**
 * One Google Play item of the payment screen: its store SKU, name and display price.
 */
public class IAPItem {
    private final String storeId;
    private final String name;
    private final String price;

    public IAPItem(String storeId, String name, String price) {
        this.storeId = storeId;
        this.name = name;
        this.price = price;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }
}
