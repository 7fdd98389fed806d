/*
 * Parses one purchase's JSON into fields and keeps the raw JSON, the item type and the signature
 * alongside them.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app billing purchase.
 */
public class PurchaseInfo {
    String type;
    String orderId;
    String mPackageName;
    String productId;
    long purchaseTime;
    int purchaseState;
    String developerPayload;
    String token;
    String json;
    String signature;

    public PurchaseInfo(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        type = itemType;
        json = jsonPurchaseInfo;
        // Throws JSONException when the text is not a JSON object; the opt getters give an empty
        // string or 0 for missing keys.
        JSONObject o = new JSONObject(json);
        orderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        productId = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        // Prefers the token key and falls back to purchaseToken; with neither key present, the
        // token is an empty string.
        token = o.optString("token", o.optString("purchaseToken"));
        this.signature = signature;
    }

    public String getToken() { return token; }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + type + "):" + json;
    }

    public  String getType() {return type;}

    public String getProductId() {return productId;  }
}
