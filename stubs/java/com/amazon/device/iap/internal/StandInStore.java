// Stand-in for the Amazon In-App Purchasing SDK (not the real library): the store, which has the catalogue's products and takes no payments.
package com.amazon.device.iap.internal;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.venezia.command.SuccessResult;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StandInStore {

    private static final String USER_ID = "standin-user";
    private static final String MARKETPLACE = "US";

    /** The listener set by PurchasingService.registerListener. */
    public static PurchasingListener listener;

    /** Every report sent, oldest first. */
    public static final List<Map<String, Object>> reports = new ArrayList<>();

    private static final List<Receipt> receipts = new ArrayList<>();

    private static Map<String, Product> catalogue;

    private StandInStore() { }

    /** The store's answer to a user data call: "userId" and "marketplace". */
    public static SuccessResult userResult() {
        Map<String, Object> data = new HashMap<>();
        data.put("userId", USER_ID);
        data.put("marketplace", MARKETPLACE);
        return new SuccessResult(data);
    }

    public static UserData user() {
        return new UserDataBuilder().setUserId(USER_ID).setMarketplace(MARKETPLACE).build();
    }

    /** The products of skus that are in the catalogue, by sku. */
    public static Map<String, Product> products(Set<String> skus) {
        if (catalogue == null) {
            catalogue = readCatalogue();
        }
        Map<String, Product> found = new HashMap<>();
        for (String sku : skus) {
            if (catalogue.containsKey(sku)) {
                found.put(sku, catalogue.get(sku));
            }
        }
        return found;
    }

    /** All receipts, canceled ones included. */
    public static List<Receipt> receipts() {
        return new ArrayList<>(receipts);
    }

    /**
     * TEST ONLY: as if the user had paid for sku. The next getPurchaseUpdates returns the
     * receipt. Neither the app nor the stand-in calls this.
     */
    public static Receipt addReceipt(String sku) {
        Receipt receipt = new Receipt("standin-receipt-" + (receipts.size() + 1), sku, new Date(), null);
        receipts.add(receipt);
        return receipt;
    }

    /** TEST ONLY: cancels the receipt now. Neither the app nor the stand-in calls this. */
    public static void cancelReceipt(String receiptId) {
        for (int i = 0; i < receipts.size(); i++) {
            Receipt r = receipts.get(i);
            if (r.getReceiptId().equals(receiptId)) {
                receipts.set(i, new Receipt(receiptId, r.getSku(), r.getPurchaseDate(), new Date()));
            }
        }
    }

    private static Map<String, Product> readCatalogue() {
        Map<String, Product> products = new HashMap<>();
        try (Reader in = new InputStreamReader(
                StandInStore.class.getResourceAsStream("/com/amazon/device/iap/catalogue.json"), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                products.put(entry.getKey(), new Product(entry.getKey(), entry.getValue().getAsString()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return products;
    }
}
