// Stand-in for Google Play in-app billing (not served here): what the store tells about a product.
package billing;

public class SkuDetails {

    private final String itemType;
    private final String sku;
    private final String title;

    public SkuDetails(String itemType, String sku, String title) {
        this.itemType = itemType;
        this.sku = sku;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + itemType + ":" + sku;
    }
}
