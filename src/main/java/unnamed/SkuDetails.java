/*
 * Parses one product listing's JSON into fields and keeps the raw JSON and the item type passed
 * in.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public class SkuDetails {
    String productId;
    String productType;
    String price;
    String title;
    String mDescription;
    String json;
    String type;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        type = itemType;
        json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        // productType comes from the JSON type key and is separate from the type field, which is
        // set from itemType; missing keys give empty strings.
        productType = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        mDescription = o.optString("description");

    }

    public String getProductId() {return productId;}

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
