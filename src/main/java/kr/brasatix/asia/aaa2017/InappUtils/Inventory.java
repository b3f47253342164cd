package kr.brasatix.asia.aaa2017.InappUtils;

import java.util.HashMap;
import java.util.Map;

/** The purchases the user owns, by SKU, as IabHelper.queryInventoryAsync found them. */
public class Inventory {
    private Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

    /** The owned purchase of this SKU, or null when the user owns none. */
    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }
}
