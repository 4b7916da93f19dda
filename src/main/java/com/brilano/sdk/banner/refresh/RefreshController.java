/*
 * Drives periodic banner refresh. schedule() reads the placement strategy for the current unit id,
 * works out a delay and starts a RefreshTimer. When that timer fires, its task clears the
 * scheduled flag and asks the banner view to refresh itself. The view is held only weakly, so once
 * it is gone the next tick cancels the timer instead. Call setUnitId before schedule(); setAdapter
 * matters only when the interval comes from the adapter's unit group.
 */
package com.brilano.sdk.banner.refresh;

import android.text.TextUtils;
import android.util.Pair;

import com.brilano.sdk.banner.unitgroup.api.CustomBannerAdapter;
import com.brilano.sdk.banner.view.BannerRefreshListener;
import com.brilano.sdk.core.common.entity.UnitGroupInfo;
import com.brilano.sdk.core.common.manager.SdkContext;
import com.brilano.sdk.core.common.refresh.RefreshPolicy;
import com.brilano.sdk.core.common.timer.RefreshTimer;
import com.brilano.sdk.core.strategy.PlacementStrategy;
import com.brilano.sdk.core.strategy.PlacementStrategyManager;

import java.lang.ref.WeakReference;

public class RefreshController {
    /**
     * Held weakly so a pending timer does not keep the banner view alive.
     */
    WeakReference<BannerRefreshListener> listener;
    String unitId;
    CustomBannerAdapter adapter;
    RefreshTimer timer;

    private Runnable refreshTask;
    private boolean scheduled = false;

    public RefreshController(BannerRefreshListener customBannerView) {
        this.listener = new WeakReference<>(customBannerView);

        // Runs when the timer fires; scheduled is cleared before the view is notified, so
        // isScheduled() already reports false while the view refreshes.
        this.refreshTask = new Runnable() {
            @Override
            public final void run() {
                scheduled = false;
                RefreshController.this.notifyRefresh();
            }
        };
    }

    /**
     * If the view has been collected, this cancels the timer, so no further ticks fire for a view
     * that no longer exists.
     */
    private void notifyRefresh() {
        WeakReference<BannerRefreshListener> listenerRef = this.listener;
        BannerRefreshListener callback = null;
        if(listenerRef != null) {
            callback = listenerRef.get();
        }

        if(callback != null) {
            callback.timeUpRefreshView();
        } else {
            this.cancel();
        }

    }

    public final void setAdapter(CustomBannerAdapter adapter) {
        this.adapter = adapter;
    }

    public final void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public final boolean isScheduled() {
        return this.scheduled;
    }

    /**
     * Does nothing when unitId is null or empty. Any running timer is cancelled first, so each
     * call leaves at most one timer live.
     */
    public final synchronized void schedule() {
        if(!TextUtils.isEmpty(this.unitId)) {
            PlacementStrategy placementStrategy = PlacementStrategyManager.getInstance(SdkContext.getInstance().getContext()).getPlacementStrategy(this.unitId);
            if(this.timer != null) {
                this.cancel();
            }

            // The pair is (refresh on?, delay in ms); the second argument is true only when a
            // strategy exists and its refresh switch is 1.
            Pair refreshState = RefreshPolicy.getRefreshState(placementStrategy, placementStrategy != null && placementStrategy.getRefreshSwitch() == 1);
            boolean shouldRefresh = ((Boolean)refreshState.first).booleanValue();
            long delay = ((Long)refreshState.second).longValue();
            if(shouldRefresh) {
                this.scheduled = true;
                if(delay < 0) {
                    delay = 0;
                }

                // Source 2 takes the interval from the adapter's unit group
                if(delay <= 0 && placementStrategy.getRefreshIntervalSource() == 2) {
                    CustomBannerAdapter currentAdapter = this.adapter;
                    delay = 0;
                    if(currentAdapter != null) {
                        UnitGroupInfo unitGroupInfo = currentAdapter.getUnitGroupInfo();
                        if(unitGroupInfo != null) {
                            delay = unitGroupInfo.getRefreshInterval();
                        }
                    }
                }

                // Falls back to the placement's own interval when neither the policy nor the unit
                // group gave a positive delay.
                if(delay <= 0) {
                    delay = placementStrategy.getRefreshInterval();
                }

                // Floor of 2000 ms: a resolved delay of 1500 becomes 2000, and 2500 stays 2500.
                if(delay <= 2000L) {
                    delay = 2000L;
                }

                this.timer = new RefreshTimer(delay, this.refreshTask, (byte) 0);
                this.timer.start();
            }
        }

    }

    /**
     * Works with no timer present; it always leaves timer null and scheduled false, and schedule()
     * relies on this before starting a new timer.
     */
    public final synchronized void cancel() {
        if(this.timer != null) {
            this.timer.cancel();
        }

        this.timer = null;
        this.scheduled = false;
    }
}
