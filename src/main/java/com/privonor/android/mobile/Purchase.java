package com.privonor.android.mobile;

import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app billing purchase.
 */
public final class Purchase {
    /**
     * getPurchaseState never returns UNSPECIFIED_STATE.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PurchaseState {
        int PENDING = 2;
        int PURCHASED = 1;
        int UNSPECIFIED_STATE = 0;
    }

    public static final String FIELD_PURCHASE_EVENT_ID = "purchaseEventId";

    public final String jsonPurchaseInfo;
    public final String signature;

    public final JSONObject json;

    public static final String FIELD_TRACKING_ID = "trackingId";

    /**
     * Creates a Purchase.
     * @param jsonPurchaseInfo String in JSON format that contains details
     * about this purchase order.
     * @param signature String containing the signature of the purchase data.
     * @throws JSONException thrown if the jsonPurchaseInfo could not be parsed.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.jsonPurchaseInfo = jsonPurchaseInfo;
        this.signature = signature;
        // The JSON is parsed once, here. The getters read from it with opt* calls, so a missing
        // key gives a default instead of throwing.
        this.json = new JSONObject(this.jsonPurchaseInfo);
    }

    /** Returns the JSON representation of the purchase information. */
    public String getOriginalJson() {
        return jsonPurchaseInfo;
    }

    /** Returns the developer payload from the purchase information. */
    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    /**
     * Returns the signature of the purchase data.
     * @return String representing the signature.
     */
    public String getSignature() {
        return signature;
    }

    /**
     * Returns the app package name stored in the purchase information.
     */
    public String getPackageName() {
        return json.optString("packageName");
    }

    /**
     * Returns the Privonor order identifier associated with the purchase, or null if absent.
     */
    public String getOrderId() {
        // optString returns "" for a missing key, so an empty value and an absent one both come
        // back as null.
        String orderId = json.optString("orderId");
        return TextUtils.isEmpty(orderId) ? null : orderId;
    }

    /**
     * Returns the Privonor original order identifier associated with the purchase, or null if absent.
     */
    public String getOriginalOrderId() {
        String originalOrderId = json.optString("originalOrderId");
        return TextUtils.isEmpty(originalOrderId) ? null : originalOrderId;
    }

    /**
     * Returns the unique payer identifier of the purchase, or null if absent.
     */
    public String getTrackingId() {
        String trackingId = json.optString(FIELD_TRACKING_ID);
        return TextUtils.isEmpty(trackingId) ? null : trackingId;
    }

    /**
     * Returns the product ids associated with the purchase.
     */
    public List<String> getProducts() {
        return asProductIds();
    }

    /**
     * Returns the quantity of the purchase.
     */
    public int getQuantity() {
        // A missing quantity means one unit. create leaves out any quantity below 1, so such
        // purchases also read back as 1.
        return json.optInt("quantity", 1);
    }

    /**
     * Returns the time the product was purchased.
     */
    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    /**
     * Returns the purchase state of the purchase.
     */
    @PurchaseState
    public int getPurchaseState() {
        // Only a raw value of 4 maps to PENDING. Every other value, including 0 and a missing key,
        // reads as PURCHASED.
        int state = json.optInt("purchaseState", PurchaseState.PURCHASED);
        if (state == 4) {
            return PurchaseState.PENDING;
        }
        return PurchaseState.PURCHASED;
    }

    /**
     * Returns a unique token representing the purchased product.
     */
    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    /**
     * Returns an identifier for an optional external transaction associated with the purchase,
     * or null if absent.
     */
    public String getExternalTransactionId() {
        return NonEmptyString.of(json.optString("externalTransactionId", ""))
                .map(NonEmptyString::getString).orElse(null);
    }

    /**
     * Returns the account identifiers associated with the purchase.
     */
    public AccountIdentifiers getAccountIdentifiers() {
        // Each id that is empty becomes null. The result is null only when both ids are absent.
        String obfuscatedAccountId = json.optString("obfuscatedAccountId");
        if (obfuscatedAccountId.isEmpty()) {
            obfuscatedAccountId = null;
        }

        String obfuscatedProfileId = json.optString("obfuscatedProfileId");
        if (obfuscatedProfileId.isEmpty()) {
            obfuscatedProfileId = null;
        }

        return obfuscatedAccountId != null || obfuscatedProfileId != null ?
                new AccountIdentifiers(obfuscatedAccountId, obfuscatedProfileId) : null;
    }

    /**
     * Returns whether the purchase has been acknowledged.
     */
    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", false);
    }

    /**
     * Returns whether the purchased item is auto-renewing.
     */
    public boolean isAutoRenewing() {
        return json.optBoolean("autoRenewing", false);
    }

    /**
     * Returns whether the purchase is a free offer.
     */
    public boolean isFree() {
        // Free means no orderId. create writes orderId only when it is non-null, so a purchase
        // created with a null orderId reports free.
        String orderId = getOrderId();
        return orderId == null;
    }

    /**
     * The hash code of a Purchase depends on the hash code of the JSON representation
     * of the purchase information.
     */
    @Override
    public int hashCode() {
        // The hash uses only the JSON while equals also compares the signature. Equal purchases
        // share their JSON, so the contract still holds.
        return jsonPurchaseInfo.hashCode();
    }

    /*
     * The equality of two Purchase instances depends on the equality
     * of their original JSON representations and signatures.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object instanceof Purchase) {
            Purchase otherPurchase = (Purchase)object;
            return TextUtils.equals(this.jsonPurchaseInfo, otherPurchase.getOriginalJson())
                    && TextUtils.equals(this.signature, otherPurchase.getSignature());
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + jsonPurchaseInfo;
    }

    private ArrayList<String> asProductIds() {
        ArrayList<String> result = new ArrayList<>();

        // A "productIds" key takes precedence over "productId". If "productIds" is present but is
        // not an array, the list is empty.
        if (json.has("productIds")) {
            JSONArray array = json.optJSONArray("productIds");
            if (array != null) {
                for (int i = 0; i < array.length(); ++i) {
                    result.add(array.optString(i));
                }
            }
        } else if (json.has("productId")) {
            result.add(json.optString("productId"));
        }

        return result;
    }

    /**
     * Empty when the key is missing or getInt cannot read it as an int. getInt throws in that
     * case, and the catch turns the throw into empty.
     */
    Optional<Integer> getPurchaseEventId() {
        try {
            return Optional.of(json.getInt(FIELD_PURCHASE_EVENT_ID));
        } catch (Exception exc) {
            return Optional.empty();
        }
    }

    /**
     * Generates a signature from a pair of longs.
     *
     * @param partA The first part of the signature data.
     * @param partB The second part of the signature data.
     *
     * @return A new UUID if generation was successful; null otherwise.
     */
    public static UUID generateSignature(long partA, long partB) {
        try {
            final StringBuilder buf = new StringBuilder();
            // For example, partA=1 and partB=2 give "1:2", hashed into a name-based (MD5, version
            // 3) UUID. The same pair always yields the same UUID.
            buf.append(partA).append(':').append(partB);

            return UUID.nameUUIDFromBytes(buf.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception exc) {
            Logger.errorD(Error.of(exc, "Failed to generate a signature (partA=%d partB=%d)", partA, partB));
            return null;
        }
    }

    public static Either<Error, Purchase> create(String productId, int quantity, UUID signature,
                                          Long orderId, Long originalOrderId, String developerPayload,
                                          String externalTransactionId,
                                          String obfuscatedAccountId, String obfuscatedProfileId,
                                          String trackingId, Integer purchaseEventId, String purchaseToken) {
        try {
            // acknowledged is always false. Every other key is written only when its value is
            // non-empty or non-null, so the getters see skipped values as absent.
            final JSONObject json = new JSONObject()
                    .put("acknowledged", false);

            if (!TextUtils.isEmpty(purchaseToken)) json.put("purchaseToken", purchaseToken);
            if (!TextUtils.isEmpty(productId)) json.put("productId", productId);
            // A quantity below 1 is not written and reads back as 1.
            if (quantity >= 1) json.put("quantity", quantity);

            if (orderId != null) json.put("orderId", orderId);
            if (originalOrderId != null) json.put("originalOrderId", originalOrderId);
            if (!TextUtils.isEmpty(developerPayload)) json.put("developerPayload", developerPayload);
            if (!TextUtils.isEmpty(externalTransactionId)) json.put("externalTransactionId", externalTransactionId);
            if (!TextUtils.isEmpty(obfuscatedAccountId)) json.put("obfuscatedAccountId", obfuscatedAccountId);
            if (!TextUtils.isEmpty(obfuscatedProfileId)) json.put("obfuscatedProfileId", obfuscatedProfileId);
            if (!TextUtils.isEmpty(trackingId)) json.put("trackingId", trackingId);
            if (purchaseEventId != null) json.put(FIELD_PURCHASE_EVENT_ID, purchaseEventId);

            // A null signature throws here and is returned as a Left.
            return Either.right(new Purchase(json.toString(), signature.toString()));
        } catch (Exception exc) {
            return Either.left(Error.of(exc, "Failed to encode a purchase token"));
        }
    }

    public static Either<BillingResult, Purchase> createForPrivonor(NonEmptyString productId, int quantity, UUID signature,
                                                           Long orderId, Long originalOrderId, String developerPayload,
                                                           String externalTransactionId,
                                                           String obfuscatedAccountId, String obfuscatedProfileId,
                                                           String trackingId, Integer purchaseEventId) {
        // The token is built from the product, the order ids and the quantity, then deflated and
        // stored as purchaseToken. An Error from any step is converted to a BillingResult.
        return DecodedPurchaseToken.forPrivonor(productId, orderId, originalOrderId, quantity)
                .deflate()
                .flatMapRight(purchaseToken -> create(productId.getString(), quantity, signature,
                        orderId, originalOrderId, developerPayload,
                        externalTransactionId, obfuscatedAccountId, obfuscatedProfileId,
                        trackingId, purchaseEventId, purchaseToken))
                .mapLeft(Error::toBillingResult);
    }
}
