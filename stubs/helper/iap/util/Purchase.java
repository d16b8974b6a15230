// Stand-in for Play billing's purchase (see IabHelper): a new order id and token, the purchase's
// JSON and a signature made from that JSON.
package helper.iap.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The signature here is a name-based UUID of the purchase's JSON, unlike Play billing, whose
 * signature is the store's Base64 RSA signature of that JSON.
 */
public class Purchase {

	private final String sku;
	private final String developerPayload;
	private final String orderId = "GPA." + UUID.randomUUID();
	private final String token = UUID.randomUUID().toString();
	private final String originalJson;
	private final String signature;

	Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("orderId", orderId);
		info.put("productId", sku);
		info.put("purchaseTime", System.currentTimeMillis());
		info.put("developerPayload", developerPayload);
		info.put("purchaseToken", token);
		originalJson = new JSONObject(info).toString();
		signature = UUID.nameUUIDFromBytes(originalJson.getBytes()).toString();
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getToken() {
		return token;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
