/*
 * Runs the shared bridge tests against UnityAdsListner, whose callback data class is private, so
 * data() reads its CallbackAction, CallbackPlacementId and CallbackInfo fields by reflection and
 * joins them with single spaces.
 */
package com.solrarel.DeadAheadTactics.unityads;

import java.lang.reflect.Field;

public class UnityAdsListnerTest extends UnityAdsBridgeTest {
    @Override
    Bridge create() {
        // Each create call makes its own listener, and the anonymous Bridge captures just that
        // one.
        UnityAdsListner listener = new UnityAdsListner();
        return new Bridge() {
            public void init(String gameId, boolean testMode, Runnable callbackHandler) { listener.init(gameId, testMode, callbackHandler); }
            public boolean isReady(String placementId) { return listener.isReady(placementId); }
            public void show(String placementId) { listener.show(placementId); }
            public String getPendingRewardPlacementId() { return listener.getPendingRewardPlacementId(); }
            public String data() { // its CallBackData is private: read by field name, as the scripts do
                Object d = listener.getCallbackData();
                return field(d, "CallbackAction") + " " + field(d, "CallbackPlacementId") + " " + field(d, "CallbackInfo");
            }
        };
    }

    /**
     * Looks up a field declared on the object's own class (inherited fields are not found) and
     * makes it readable; a renamed or missing field becomes an AssertionError, so the test fails
     * without needing a throws clause.
     */
    private static Object field(Object data, String name) {
        try {
            Field f = data.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(data);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
