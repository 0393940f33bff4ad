package mobi.ixvolio.superarrow.core.model;

/**
 * A product that the game asks to pay for: its name, its display price and the game's id for it.
 */
public class SDKProductObject {
    private final String name;
    private final String price;
    private final String id;

    public SDKProductObject(String name, String price, String id) {
        this.name = name;
        this.price = price;
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
