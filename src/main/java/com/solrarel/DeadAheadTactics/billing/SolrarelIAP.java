/*
 * Wraps the Google Play Billing client in one shared instance for the Unity activity, reporting
 * product details, purchases, purchase failures and consume results to an IBillingCallbackHandler.
 * init must run first: it builds the client with this object as purchase listener, connects, and
 * on success marks billing as initialized and queries owned purchases. Public requests
 * (queryPurchases, requestPrices, requestPurchase, consume) run through executeServiceRequest,
 * which reconnects first if the connection has dropped. Results from both the purchase query and
 * the purchase flow go through onPurchasesUpdated, which under lockUpdate records new orders in
 * owned, or fails every awaiting SKU on an error. requestPurchase needs details loaded by
 * requestPrices, and consume needs an order id already in owned.
 */
package com.solrarel.DeadAheadTactics.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SolrarelIAP implements PurchasesUpdatedListener, PurchasesResponseListener, SkuDetailsResponseListener, ConsumeResponseListener {
    private static final String TAG = "SolrarelIAP";

    /**
     * Shared instance; getInstance replaces it once destroy has marked it destroyed.
     */
    private static SolrarelIAP mInstance;

    private BillingClient   mBillingClient;
    private Activity        mActivity;

    /**
     * SKU to details, rebuilt by each successful onSkuDetailsResponse; requestPurchase refuses any
     * SKU not present here.
     */
    private Map<String, SkuDetails> availSkuList = null;
    /**
     * Set only in init's connection-success runnable; once true, further init calls only swap the
     * callback handler.
     */
    private boolean     isBillingInited = false;
    /**
     * Set true on an OK setup result and false on disconnect; while false, executeServiceRequest
     * reconnects before running a request.
     */
    private boolean     isConnected = false;     // flag when service is really connected
    private boolean     isDestroyed = false;     // flag to detect access to destroyed billing

    private IBillingCallbackHandler  callbackHandler;

    private Map<String, Purchase> owned = null;             // map with owned items (transaction id -> Purchase)
    /**
     * Keyed by SKU, so at most one purchase per SKU is in flight; entries leave on a matching
     * purchase or on any failed update.
     */
    private HashSet<String> awaitingPurchases = null;       // list with not completed purchases (due to inited requestPurchase)
    final private Object    lockUpdate = new Object();      // object to lock Update routine with owned list

    private SolrarelIAP() {
        Log.d(TAG, "new SolrarelIAP()");
    }

    /**
     * After destroy this returns a fresh instance with no client and no init, so the caller has to
     * call init again on it.
     */
    public static SolrarelIAP getInstance() {
        if (mInstance == null || mInstance.isDestroyed) {
            mInstance = new SolrarelIAP();
        }

        return mInstance;
    }

    /**
     * Query results reuse the update path; since owned is keyed by order id, an order already
     * reported is not passed to the handler again.
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
        onPurchasesUpdated(result, purchases);
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Updates arriving before init has connected, or after destroy, are dropped.
        if (!isPurchasesAvailable()) {
            return;
        }

        synchronized (lockUpdate) {
            if (purchases != null)
                Log.d(TAG, "Purchases updated. ResultCode:" + result.getResponseCode() + "; Count=" + purchases.size());
            else
                Log.d(TAG, "Purchases updated. ResultCode:" + result.getResponseCode() + "; No purchase list");

            // Example: an OK list with one PURCHASED new order and one PENDING order records and
            // reports only the first; the pending one stays out of owned, so a later update
            // showing it PURCHASED still gets through.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Purchase ch : purchases) {
                    if (!owned.containsKey(ch.getOrderId()) && ch.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        // Freeing the SKU lets requestPurchase accept it again.
                        for (String sku : ch.getSkus())
                            awaitingPurchases.remove(sku);
                        Log.d(TAG, "Purchase received: ID=" + ch.getOrderId() + "; Sku=" + ch.getSkus());
                        owned.put(ch.getOrderId(), ch);
                        callbackHandler.onPurchase(ch);
                    }
                }
            } else {
                // Any non-OK result, such as a user cancel, fails every awaiting SKU with that
                // same result, not just one, and then empties the set.
                Log.d(TAG, "Cancel all awating transactions. Count=" + awaitingPurchases.size());
                for (String sku : awaitingPurchases) {
                    Log.d(TAG, "Awaiting purchase failed: SKU=" + sku);
                    callbackHandler.onPurchaseFailed(result, sku);
                }
                awaitingPurchases.clear();
            }
        } // lockUpdate
    }

    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
        // A non-OK response leaves the previous details in place; an OK one clears first, so SKUs
        // missing from the new list become unpurchasable.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            availSkuList.clear();
            for (SkuDetails skuDetails : skuDetailsList) {
                Log.d(TAG, "Sku info received: " + skuDetails.getSku());
                availSkuList.put(skuDetails.getSku(), skuDetails);
                callbackHandler.onSkuReceived(skuDetails);
            }
        }
    }

    @Override
    public void onConsumeResponse(BillingResult result, String token) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, result.getDebugMessage());
        }

        Log.d(TAG, "Consume complete with code: " + result.getResponseCode());
        // The handler only learns success or failure; the token is not passed on.
        callbackHandler.onConsumeComplete(result.getResponseCode() == BillingClient.BillingResponseCode.OK);
    }

    public void init(IBillingCallbackHandler cb) {
        this.callbackHandler = cb;
        if (isBillingInited)
            return;

        Log.d(TAG, "Start init");

        availSkuList = new HashMap<String, SkuDetails>();
        owned = new HashMap<String, Purchase>();
        awaitingPurchases = new HashSet<String>();

        // This activity is used both to build the client and to launch the purchase flow.
        mActivity = com.unity3d.player.UnityPlayer.currentActivity;

        // Registering this object as listener routes purchase-flow results into
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mActivity)
                                .setListener(this)
                                .enablePendingPurchases()
                                .build();

        startServiceConnection(
                // Run when connected
                new Runnable() {
                    @Override
                    public void run() {
                        // Must be set before queryPurchases, which returns early while billing is
                        // not initialized.
                        isBillingInited = true;
                        Log.d(TAG, "Init finished");
                        queryPurchases();
                    }
                },
                // Run on failed service connect
                new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "Init failed");
                    }
                });
    }

    /**
     * Ends the connection and marks this instance destroyed, after which its requests and
     * connection callbacks are ignored.
     */
    public void destroy() {
        Log.d(TAG, "SolrarelIAP.destroy...");

        if (!isBillingInited) {
            Log.d(TAG, "SolrarelIAP is not init");
            return;
        }
        if (isDestroyed) {
            Log.d(TAG, "SolrarelIAP is already destroyed");
            return;
        }

        mBillingClient.endConnection();
        mBillingClient = null;
        isDestroyed = true;

        Log.d(TAG, "SolrarelIAP.destroy done");
    }

    /**
     * Queries owned in-app purchases; results arrive in onQueryPurchasesResponse.
     */
    public void queryPurchases() {
        if (!isPurchasesAvailable()) {
            return;
        }

        executeServiceRequest(
            // Run when connected
            new Runnable() {
                @Override
                public void run() {
                    // The response goes to onQueryPurchasesResponse of the current shared
                    // instance.
                    mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, getInstance());
                }
            },
            // Run on failed service connect
            null);
    }

    public boolean isPurchasesAvailable() {
        return  mBillingClient != null  &&  isBillingInited  &&  !isDestroyed;
    }

    /**
     * Returns true once the request is scheduled, not when details arrive; they come later through
     * onSkuDetailsResponse and onSkuReceived.
     */
    public boolean requestPrices(final String[] ids) {
        if (!isPurchasesAvailable())
            return false;

        Log.d(TAG, "Request prices start");

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setType(BillingClient.SkuType.INAPP)
                        .setSkusList(Arrays.asList(ids))
                        .build();

                mBillingClient.querySkuDetailsAsync(params, getInstance());
            }
        }, null);

        return true;
    }

    /**
     * No availability check here: executeServiceRequest reports SERVICE_UNAVAILABLE through the
     * failure runnable when billing is not initialized, and reports nothing after destroy.
     */
    public void requestPurchase(final String sku) {
        Log.d(TAG, "Request purchase. Sku: " + sku);

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // These checks run inside the success runnable, so they see the state at the
                // moment the connection is ready.
                if (!availSkuList.containsKey(sku)) {
                    Log.w(TAG, "Invalid Sku (has no details)");
                    callbackHandler.onPurchaseFailed(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE).setDebugMessage("Invalid sku").build(), sku);
                } else if (awaitingPurchases.contains(sku)) {
                    Log.w(TAG, "Purchase of " + sku + " is in progress already");
                    callbackHandler.onPurchaseFailed(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE).setDebugMessage("Duplicate sku purchase").build(), sku);
                } else {
                    SkuDetails details = availSkuList.get(sku);
                    BillingFlowParams purchaseParams;
                    purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(details).build();
                    // Marked before launching so a second request for the same SKU is refused
                    // until onPurchasesUpdated removes the mark.
                    awaitingPurchases.add(sku);

                    BillingResult responceCode = mBillingClient.launchBillingFlow(mActivity, purchaseParams);
                    // An OK code here only means the flow was launched; the outcome arrives later
                    // in onPurchasesUpdated.
                    if (responceCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Log.w(TAG, responceCode.getDebugMessage());
                        callbackHandler.onPurchaseFailed(responceCode, sku);
                    }
                }
            }},
           // Run on failed service connect
           new Runnable() {
               @Override
               public void run() {
                    callbackHandler.onPurchaseFailed(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE).build(), sku);
               }
           });
    }

    /**
     * Takes the order id used as key in owned, not a purchase token.
     */
    public void consume(final String orderId) {
        if (!isPurchasesAvailable()) {
            return;
        }

        Log.d(TAG, "Consume start");

        // Only a warning; the lookup inside the runnable is what reports the failure.
        if (!owned.containsKey(orderId)) {
            Log.w(TAG, "Try to consume not owned order!");
        }

        executeServiceRequest(new Runnable() {
                @Override
                public void run() {
                    // Looked up at run time, so an order recorded while a reconnect was pending is
                    // still found.
                    Purchase purchase = owned.get(orderId);
                    if (purchase == null) {
                        // nothing to consume for an unknown order
                        callbackHandler.onConsumeComplete(false);
                        return;
                    }
                    ConsumeParams consumeParams = ConsumeParams
                            .newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    // The order stays in owned after consuming; the result is reported by
                    // onConsumeComplete.
                    mBillingClient.consumeAsync(consumeParams, getInstance());
                }},
                // Run on failed service connect
                new Runnable() {
                    @Override
                    public void run() {
                        callbackHandler.onConsumeComplete(false);
                    }
                });
    }

    /**
     * Start connection with billing service.
     *
     * @param onSuccess Runnable will be executed on success connection. May be null.
     * @param onFailed Runnable will be executed on failed connection. May be null.
     */
    private void startServiceConnection(final Runnable onSuccess, final Runnable onFailed) {
        // With no client, before init or after destroy, neither runnable runs.
        if (mBillingClient == null)
            return;

        Log.d(TAG, "Try to setup connection");

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "Setup connection finished. ResultCode: " + billingResult.getResponseCode());
                // A setup result arriving after destroy runs neither runnable.
                if (isDestroyed) {
                    Log.w(TAG, "Billing service is destroyed");
                    return;
                }

                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    isConnected = true;
                    if (onSuccess != null)
                        onSuccess.run();
                } else {
                    Log.w(TAG, "Billing service failed to connect");
                    if (onFailed != null)
                        onFailed.run();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "Billing service disconnected.");
                // Only clears the flag; reconnecting waits for the next executeServiceRequest.
                isConnected = false;
            }
        });
    }

    /**
     * Check if service connection is done and if it is - just run needed service method,
     * otherwise try to reconnect and once connected - run service method.
     * @param onSuccess Runnable will be executed on success. !!!Cannot be null.
     * @param onFailed Runnable will be executed on failed connection. May be null.
     */
    private void executeServiceRequest(Runnable onSuccess, final Runnable onFailed) {
        // After destroy neither runnable runs, so callers get no failure callback.
        if (isDestroyed) {
            Log.w(TAG, "Billing service is destroyed");
            return;
        }
        if (mBillingClient == null  ||  !isBillingInited) {
            Log.w(TAG, "Billing service is not inited");
            if (onFailed != null)
                onFailed.run();
        } else if (!isConnected) {
            // Reconnects and then runs onSuccess or onFailed depending on the setup result.
            startServiceConnection(onSuccess, onFailed);
        } else {
            onSuccess.run();
        }
    }
}
