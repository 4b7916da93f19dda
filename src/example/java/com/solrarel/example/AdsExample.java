package com.solrarel.example;

import android.app.Activity;

import com.solrarel.DeadAheadTactics.unityads.UnityAdsListener;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The ads script's part: initializes Unity Ads, shows one rewarded ad and prints each event. */
class AdsExample {
    static void run(Activity activity) throws Exception {
        UnityAdsListener ads = new UnityAdsListener();
        ads.init("1234567", true, () -> {
            UnityAdsListener.CallBackData data = ads.getCallbackData();
            Example.print(data.event + " " + data.placement + " " + data.finishState);
        });
        Example.print("isReady rewardedVideo " + ads.isReady("rewardedVideo"));
        Example.settle(activity);
        Example.print("isReady rewardedVideo " + ads.isReady("rewardedVideo"));
        ads.show("rewardedVideo");
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMinutes(1)); // the ad plays to its end
        // The finish consumed the click's placement id; it is kept only while an ad is unfinished.
        Example.print("getPendingRewardPlacementId " + ads.getPendingRewardPlacementId());
    }
}
