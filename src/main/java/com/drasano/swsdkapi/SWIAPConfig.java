/*
 * Parses an in-app purchase config JSON into a list of SWIAPConfigItem and a map from productId to
 * type. Fields that are absent fall back to empty strings or zero prices. A malformed document, or
 * an items element that is not an object, is only logged, and the items parsed before the error
 * are kept.
 */
package com.drasano.swsdkapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SWIAPConfig {

    static public class SWIAPConfigItem {
        public String productId;
        public String type;
        public double usdPrice;
        public double jpyPrice;
        public String adjustToken;

        public SWIAPConfigItem(String productId, String type, double usdPrice, double jpyPrice, String adjustToken){
            this.productId = productId;
            this.type = type;
            this.usdPrice = usdPrice;
            this.jpyPrice = jpyPrice;
            this.adjustToken = adjustToken;
        }
    }

    public List<SWIAPConfig.SWIAPConfigItem> items = new ArrayList<>();
    /**
     * A later entry with the same productId replaces the type stored by an earlier one, while
     * items keeps every entry.
     */
    public Map<String,String> itemsMap = new HashMap<>();

    public SWIAPConfig(String jsonStr) {

        try {
            JSONArray itemsJsonArray = new JSONObject(jsonStr).getJSONArray("items");

            for(int i = 0 ; i < itemsJsonArray.length() ; i++) {
                JSONObject itemJason = itemsJsonArray.getJSONObject(i);

                // The Android-specific id takes precedence, and product_id is used only when it is
                // absent or empty. For example, an entry with only product_id gem1 yields gem1;
                // with neither field, an empty id is still added.
                String productId = itemJason.optString("android_product_id");
                if (productId.isEmpty()) {
                    productId = itemJason.optString("product_id");
                }

                String type = itemJason.optString("type");
                double usdPrice = itemJason.optDouble("usd_price", 0);
                double jpyPrice = itemJason.optDouble("jpy_price", 0);
                String adjustToken = itemJason.optString("adjust_token");
                SWIAPConfigItem configItem = new SWIAPConfigItem(productId, type, usdPrice, jpyPrice, adjustToken);
                items.add(configItem);
                itemsMap.put(productId,type);
            }
        }
        catch (JSONException e) {
            SwsdkAPI.debugLog("Parsing IAP item json failed, error : " + e.getMessage());
            e.printStackTrace();
        }
    }
}
