/*
 * Runs the shared bridge tests against UnityAdsListener, forwarding each Bridge call to a fresh
 * listener and building data() from its public CallBackData fields event, placement and
 * finishState, joined by single spaces.
 */
package com.solrarel.DeadAheadTactics.unityads;

public class UnityAdsListenerTest extends UnityAdsBridgeTest {
    @Override
    Bridge create() {
        UnityAdsListener listener = new UnityAdsListener();
        return new Bridge() {
            public void init(String gameId, boolean testMode, Runnable callbackHandler) { listener.init(gameId, testMode, callbackHandler); }
            public boolean isReady(String placementId) { return listener.isReady(placementId); }
            public void show(String placementId) { listener.show(placementId); }
            public String getPendingRewardPlacementId() { return listener.getPendingRewardPlacementId(); }
            public String data() {
                UnityAdsListener.CallBackData d = listener.getCallbackData();
                // A null field would print as "null", so the shared expectations need empty
                // strings rather than nulls in unused fields.
                return d.event + " " + d.placement + " " + d.finishState;
            }
        };
    }
}
