// Stand-in for the Play Billing library (its service is the Play Store's, which no machine here
// has). It sells the in-app products listed in products.json beside this file and answers unpaid:
// nothing is owned, and a purchase flow ends USER_CANCELED. It has no call that makes it paid.
// Its device state lives in the app's SharedPreferences "play_billing_stand_in":
// - "purchase:<purchaseToken>" = {"orderId": "...", "productId": "..."}: an owned purchase (only
//   code under src/test writes one); consume removes it by its token.
// - "unavailable" = true: the device's billing service is down; a connection fails with
//   BILLING_UNAVAILABLE, and a connected client is told it was disconnected.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BillingClient {
    static final String PREFS = "play_billing_stand_in";
    static final String PURCHASE = "purchase:";
    static final String UNAVAILABLE = "unavailable";

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Pending purchases never arise here: every owned purchase is a purchased one. */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /** The app reconnects itself after onBillingServiceDisconnected; nothing more to do here. */
        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context.getApplicationContext(), listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private final PurchasesUpdatedListener purchasesListener;
    private final SharedPreferences prefs;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BillingClientStateListener stateListener;
    private boolean connected;
    private final SharedPreferences.OnSharedPreferenceChangeListener serviceWatch = (p, key) -> {
        if (UNAVAILABLE.equals(key) && connected && p.getBoolean(UNAVAILABLE, false)) {
            connected = false;
            BillingClientStateListener l = stateListener;
            main.post(l::onBillingServiceDisconnected);
        }
    };

    private BillingClient(Context context, PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    /** OK while connected, else SERVICE_DISCONNECTED, as every call on the client answers. */
    private BillingResult state() {
        return connected ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not connected");
    }

    public void startConnection(BillingClientStateListener listener) {
        stateListener = listener;
        prefs.registerOnSharedPreferenceChangeListener(serviceWatch);
        connected = !prefs.getBoolean(UNAVAILABLE, false);
        BillingResult r = connected ? state()
                : result(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device");
        main.post(() -> listener.onBillingSetupFinished(r));
    }

    public void endConnection() {
        prefs.unregisterOnSharedPreferenceChangeListener(serviceWatch);
        connected = false;
    }

    /** The products of products.json whose ids are asked for, in the file's order. */
    private List<JSONObject> products(String type, List<String> ids) {
        List<JSONObject> found = new ArrayList<>();
        try (InputStream in = BillingClient.class.getResourceAsStream("products.json")) {
            JSONArray all = new JSONArray(new String(in.readAllBytes(), "UTF-8"));
            for (int i = 0; i < all.length(); i++) {
                JSONObject p = all.getJSONObject(i);
                if (ProductType.INAPP.equals(type) && ids.contains(p.getString("productId")))
                    found.add(p);
            }
        } catch (Exception e) {
            throw new IllegalStateException("products.json", e);
        }
        return found;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        BillingResult r = state();
        List<ProductDetails> details = new ArrayList<>();
        if (connected)
            for (JSONObject p : products(params.type, params.ids))
                details.add(new ProductDetails(p));
        main.post(() -> listener.onProductDetailsResponse(r, new QueryProductDetailsResult(details)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        BillingResult r = state();
        List<SkuDetails> details = new ArrayList<>();
        if (connected)
            for (JSONObject p : products(params.type, params.skus))
                details.add(new SkuDetails(p));
        main.post(() -> listener.onSkuDetailsResponse(r, details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(params.type, listener);
    }

    public void queryPurchasesAsync(String type, PurchasesResponseListener listener) {
        BillingResult r = state();
        List<Purchase> owned = new ArrayList<>();
        if (connected && ProductType.INAPP.equals(type))
            for (Map.Entry<String, ?> e : prefs.getAll().entrySet())
                if (e.getKey().startsWith(PURCHASE))
                    owned.add(new Purchase(e.getKey().substring(PURCHASE.length()), (String) e.getValue()));
        main.post(() -> listener.onQueryPurchasesResponse(r, owned));
    }

    /** The flow opens and the user, who cannot pay here, cancels it. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult r = state();
        if (connected)
            main.post(() -> purchasesListener.onPurchasesUpdated(
                    result(BillingResponseCode.USER_CANCELED, "User canceled the purchase"), null));
        return r;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String key = PURCHASE + params.purchaseToken;
        BillingResult r = state();
        if (connected && !prefs.contains(key))
            r = result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        else if (connected)
            prefs.edit().remove(key).apply();
        BillingResult answer = r;
        main.post(() -> listener.onConsumeResponse(answer, params.purchaseToken));
    }
}
