package mobi.ixvolio.superarrow.core.model;

/**
 * A Google Play receipt kept until the server has taken it, with the game server, character and
 * item that it pays for.
 */
public class InAppPurchaseItem {
    private final String receiptData;
    private final String serverId;
    private final String characterId;
    private final String itemID;

    public InAppPurchaseItem(String receiptData, String serverId, String characterId, String itemID) {
        this.receiptData = receiptData;
        this.serverId = serverId;
        this.characterId = characterId;
        this.itemID = itemID;
    }

    public String getReceiptData() {
        return receiptData;
    }

    public String getServerId() {
        return serverId;
    }

    public String getCharacterId() {
        return characterId;
    }

    public String getItemID() {
        return itemID;
    }
}
