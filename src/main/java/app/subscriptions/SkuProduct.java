/*
 * Pairs a store sku with the Product the store returns for it; the Product is null until one is
 * found.
 */
package app.subscriptions;

import com.amazon.device.iap.model.Product;

public class SkuProduct {
    public Product product;
    public String sku = "";

    public SkuProduct(String sku) {
        this.sku = sku;
    }

    public boolean hasProduct() {
        return product != null;
    }
}
