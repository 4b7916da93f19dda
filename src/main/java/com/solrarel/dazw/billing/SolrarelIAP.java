/*
 * Wraps the Play Billing client as a process-wide singleton that connects once on init, fetches
 * one-time product details into a lookup map, launches purchase flows and consumes owned
 * purchases. Results arrive on the listener callbacks implemented here, which update the shared
 * maps and forward outcomes to the IBillingCallbackHandler given to init. requestPurchase works
 * only for ids stored by an earlier successful requestPrices response, and consume only for
 * purchases that processPurchases recorded, so calls must follow the order init, requestPrices,
 * requestPurchase, consume. Purchase updates and purchase queries both end in processPurchases,
 * which guards its map changes with lockUpdate.
 */
package com.solrarel.dazw.billing;

import a1.b2.c3;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.solrarel.activity.ActivityEvents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SolrarelIAP implements PurchasesUpdatedListener, PurchasesResponseListener, ProductDetailsResponseListener, ConsumeResponseListener
{
    /**
     * Replaced by getInstance once destroy has marked it destroyed, so a destroyed instance is
     * never handed out again.
     */
    private static SolrarelIAP mInstance = null;
    private final static String TAG = "SolrarelIAP";
    private IBillingCallbackHandler callbackHandler;
    private BillingClient mBillingClient;
    /**
     * Keyed by product id, filled only by an OK details response and cleared before each refill,
     * so it holds just the latest requestPrices result.
     */
    private Map<String, ProductDetails> availSkuList = null; // from billing server
    /**
     * Set only after the first successful connection in init; until then executeServiceRequest
     * fails requests with SERVICE_UNAVAILABLE and isPurchasesAvailable reports false.
     */
    private boolean didInitBilling = false;
    /**
     * Set on an OK setup and cleared on disconnect; decides whether executeServiceRequest runs a
     * request at once or connects first.
     */
    private boolean isConnected = false;
    private boolean isDestroyed = false;
    /**
     * Purchases already reported to the handler, keyed by order id, so an order returned by both
     * the update listener and a query is reported once.
     */
    private Map<String, Purchase> owned = null;
    /**
     * Product ids whose purchase flow has been launched but not resolved; blocks a second purchase
     * of the same id and is the set failed as a whole on a non-OK update.
     */
    private HashSet<String> awaitingPurchases = null;
    /**
     * Serializes processPurchases, which both purchase callbacks reach.
     */
    private final Object lockUpdate = new Object();


    private SolrarelIAP()
    {
        Log.d(TAG, "new SolrarelIAP()");
    }

    private Activity getActivity()
    {
        return ActivityEvents.getInstance().getCurrentActivity();
    }

    /**
     * A destroyed instance is swapped for a fresh, uninitialized one, which needs init again
     * before any billing call works.
     */
    public static SolrarelIAP getInstance()
    {
        if(mInstance == null || mInstance.isDestroyed)
            mInstance = new SolrarelIAP();
        return mInstance;
    }

    private interface IFailedCallback
    {
        void onFailed(int responseCode);
    }

    /**
     * Connects asynchronously; onSuccess runs only after an OK setup result and only if destroy
     * has not run meanwhile. With no client neither callback fires.
     */
    private void startServiceConnection(Runnable onSuccess, IFailedCallback onFailed)
    {
        if(mBillingClient == null)
            return;

        Log.d(TAG, "Try to setup connection");

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                Log.d(TAG, "Setup connection finished. ResultCode: " + billingResult.getResponseCode());
                // destroy may run while setup is pending; dropping the result keeps callbacks from
                // reaching a torn-down instance.
                if(isDestroyed)
                {
                    Log.w(TAG, "Billing service is destroyed");
                    return;
                }
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    isConnected = true; // mark our service connected
                    if (onSuccess != null)
                        onSuccess.run();
                } else
                {
                    Log.w(TAG, "Billing service failed to connect");
                    if (onFailed != null)
                        onFailed.onFailed(billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected()
            {
                Log.d(TAG, "Billing service disconnected.");
                // Makes the next executeServiceRequest reconnect before running its request.
                isConnected = false;
            }
        });
    }

    /**
     * Runs the request now when connected, otherwise hands it to startServiceConnection as the
     * success action so it runs after setup. A destroyed instance drops the request without
     * calling onFailed.
     */
    private void executeServiceRequest(Runnable runnable, IFailedCallback onFailed)
    {
        if(isDestroyed)
        {
            Log.w(TAG, "Billing service is destroyed");
            return;
        }
        if(mBillingClient == null || !didInitBilling)
        {
            Log.w(TAG, "Billing service did not init");
            if(onFailed != null)
                onFailed.onFailed(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE);
            return;
        }

        if(isConnected)
        {
            runnable.run();
        }
        else
        {
            startServiceConnection(runnable, onFailed);
        }
    }

    public boolean isPurchasesAvailable()
    {
        if(mBillingClient == null || !didInitBilling || isDestroyed)
        {
            return false;
        }
        return true;
    }

    /**
     * The handler is replaced on every call, but the client and maps are built only while init has
     * not yet succeeded, so a later call just redirects callbacks. Needs a current activity from
     * ActivityEvents.
     */
    public void init(IBillingCallbackHandler callbackHandler) {
        this.callbackHandler = callbackHandler;

        if(didInitBilling)
            return;

        Log.d(TAG, "Start init");
        availSkuList = new HashMap<>();
        owned = new HashMap<>();
        awaitingPurchases = new HashSet<>();
        // Registers this object as the purchase listener and allows pending one-time purchases;
        // processPurchases reports them only once they reach the purchased state.
        mBillingClient = BillingClient.newBuilder(getActivity())
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .enableAutoServiceReconnection()
            .build();

        startServiceConnection(() -> {
            Log.d(TAG, "init onConnected");
            // didInitBilling is set before the handler call, so onInitComplete fires at most once
            // per instance.
            if(!didInitBilling)
            {
                didInitBilling = true;
                callbackHandler.onInitComplete();
            }
        },(code) -> {
            // didInitBilling stays false here, so a later init call rebuilds the client and tries
            // again.
            Log.d(TAG, "Init failed, code: " + code);
        });
    }

    /**
     * Only an initialized, not yet destroyed instance is torn down; afterwards getInstance returns
     * a new instance.
     */
    public void destroy()
    {
        Log.d(TAG, c3.d4(558));
        if(!didInitBilling)
        {
            Log.d(TAG, "SolrarelIAP is not init");
            return;
        }
        if(isDestroyed)
        {
            Log.d(TAG, "SolrarelIAP is already destroyed");
            return;
        }
        mBillingClient.endConnection();
        mBillingClient = null;
        isDestroyed = true;
        Log.d(TAG, "SolrarelIAP.destroy done");
    }


    /**
     * Queries the ids as one-time in-app products and returns true once the query is sent, not
     * when it succeeds; details arrive in onProductDetailsResponse. It calls the client directly
     * rather than through executeServiceRequest.
     */
    public boolean requestPrices(String[] skuList)
    {
        if(skuList == null || skuList.length == 0)
            return false;

        if(!isPurchasesAvailable())
        {
            Log.d(TAG, "requestPrices ignored, !isPurchasesAvailable");
            return false;
        }

        Log.d(TAG, "requestPrices");

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String sku : skuList)
        {
            QueryProductDetailsParams.Product product =
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build();
            productList.add(product);
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams , this);
        return true;
    }

    /**
     * The response goes to onQueryPurchasesResponse, which reports new purchases and then signals
     * completion.
     */
    public void queryPurchases()
    {
        if(!isPurchasesAvailable())
        {
            Log.d(TAG, "SolrarelIAP.queryPurchases !isPurchasesAvailable");
            return;
        }
        Log.d(TAG, "SolrarelIAP mBillingClient.queryPurchasesAsync");
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams
                        .newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                this);
    }

    /**
     * Every failure comes back through onPurchaseFailed: no stored details, a purchase of the id
     * already awaiting, a launch error or a failed connection. Success arrives later via
     * onPurchasesUpdated.
     */
    public void requestPurchase(String id, String obfuscatedAccountId, String obfuscatedProfileId)
    {
        Log.d(TAG, "Request purchase. ID: " + id);

        executeServiceRequest(() -> {
            ProductDetails productDetails = availSkuList.get(id);

            if (productDetails == null) // this is "Not found" error
            {
                Log.w(TAG, "Invalid Sku (has no details)");
                BillingResult failResult = BillingResult
                    .newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
                    .setDebugMessage("Invalid id")
                    .build();

                callbackHandler.onPurchaseFailed(failResult, id);
                return;
            }

            // This and the missing-details case both report ITEM_UNAVAILABLE; only the debug
            // message tells them apart.
            if (awaitingPurchases.contains(id)) // this is "Forbidden" error
            {
                Log.w(TAG, "Purchase of " + id + " is already in progress");

                BillingResult failResult = BillingResult
                        .newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
                        .setDebugMessage("Duplicate id purchase")
                        .build();

                callbackHandler.onPurchaseFailed(failResult, id);
                return;
            }

            // Added before launch; removed when processPurchases sees a purchased order for the
            // id, or when a non-OK update clears the whole set.
            awaitingPurchases.add(id);

            BillingFlowParams.ProductDetailsParams pdp = BillingFlowParams.ProductDetailsParams
                    .newBuilder()
                    .setProductDetails(productDetails)
                    .build();

            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(pdp))
                    .setObfuscatedAccountId(obfuscatedAccountId)
                    .setObfuscatedProfileId(obfuscatedProfileId)
                    .build();

            BillingResult br = mBillingClient.launchBillingFlow(getActivity(), flowParams);
            if(br.getResponseCode() != BillingClient.BillingResponseCode.OK)
            {
                Log.w(TAG, br.getDebugMessage());
                callbackHandler.onPurchaseFailed(br, id);
            }
        }, (code) -> {
            // The connection failure code becomes the response code of a built result, so the
            // handler sees the same type as for other failures.
            BillingResult br = BillingResult.newBuilder().setResponseCode(code).build();
            callbackHandler.onPurchaseFailed(br, id);
        });
    }

    /**
     * An OK result with a list reports each new purchased order once and releases its product ids;
     * any other result, including OK with a null list, fails every awaiting id with that result
     * and empties the set. For example, a cancelled flow while ids A and B await gives two
     * onPurchaseFailed calls carrying the same result.
     */
    public void processPurchases(@NonNull BillingResult result, List<Purchase> purchases)
    {
        if(!isPurchasesAvailable())
        {
            Log.d(TAG, "processPurchases, !isPurchasesAvailable");
            return;
        }
        synchronized (lockUpdate)
        {
            if(purchases != null)
                Log.d(TAG, "Purchases updated. ResultCode:" + result.getResponseCode() + "; Count=" + purchases.size());
            else
                Log.d(TAG, "Purchases updated. ResultCode:" + result.getResponseCode() + "; No purchase list");

            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    // Known order ids are skipped, and pending orders are not stored, so a pending
                    // order is reported once it later arrives as purchased.
                    if (!owned.containsKey(purchase.getOrderId())) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            for (String sku : purchase.getProducts())
                                awaitingPurchases.remove(sku);
                            owned.put(purchase.getOrderId(), purchase);
                            callbackHandler.onPurchase(purchase);
                        }
                    }
                }
            } else {
                Log.d(TAG, "Cancelling all awaiting transactions. Count=" + awaitingPurchases.size());
                for (String sku : awaitingPurchases) {
                    Log.d(TAG, "Awaiting purchase failed: ID=" + sku);
                    callbackHandler.onPurchaseFailed(result, sku);
                }
                awaitingPurchases.clear();
            }
        }
    }

    /**
     * Looks the purchase up in owned, which is keyed by order id, so id must be an order id; an
     * unknown id returns without any callback.
     */
    public void consume(String id)
    {
        if(!isPurchasesAvailable())
            return;

        Log.d(TAG, "Consume start");

        executeServiceRequest(() -> {
            Purchase purchase = owned.get(id);
            if (purchase == null) {
                return;
            }

            ConsumeParams params = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            // The singleton is the listener, so onConsumeResponse reports the outcome.
            mBillingClient.consumeAsync(params, getInstance());
        }, code -> {
            callbackHandler.onConsumeComplete(false);
        });
    }

    @Override
    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, billingResult.getDebugMessage());
        }
        Log.d(TAG, "Consume complete with code: " + billingResult.getResponseCode());
        callbackHandler.onConsumeComplete(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
    }

    /**
     * A non-OK response leaves the previous availSkuList in place.
     */
    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult productDetailsResult) {
        Log.d(TAG, "SolrarelIAP onProductDetailsResponse ResponseCode: " + billingResult.getResponseCode());
        if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
            return;
        availSkuList.clear();
        List<ProductDetails> list = productDetailsResult.getProductDetailsList();
        int listSize = list.size();
        for(int i = 0; i < listSize; i++)
        {
            ProductDetails details = list.get(i);
            // Only products with a one-time offer are stored and reported; others are skipped.
            if(details.getOneTimePurchaseOfferDetails() != null)
            {
                // Logs only the first and last entries, e.g. 1/20 and 20/20 for a list of twenty.
                if(i == 0 || i == listSize - 1)
                    Log.d(TAG, String.format("Product details received: %s %d/%d", details.getProductId(), i+1, listSize));
                availSkuList.put(details.getProductId(), details);
                // The flag is false only at the last list index; with three products the calls
                // carry true, true, false.
                callbackHandler.onProductDetailsReceived(details, i < listSize - 1);
            }
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list)
    {
        processPurchases(billingResult, list);
    }

    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
        processPurchases(billingResult, list);
        callbackHandler.onQueryPurchasesComplete();
    }
}
