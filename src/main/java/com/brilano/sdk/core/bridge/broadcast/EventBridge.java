/*
 * Sends broadcasts limited to the host package through BroadcastSender, gated by flags that
 * start() sets from the app strategy. Until start() finds a strategy that enables the bridge,
 * enabled stays false and the public send methods return early. Every intent shares one lazily
 * computed action, carries "s" set to 1 and an event kind under "a". Each send runs as a
 * TaskManager task that swallows any exception. Data and stats events each keep their own
 * timestamp and pass only when more than a minute has gone by since the last one of that kind.
 */
package com.brilano.sdk.core.bridge.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.brilano.sdk.core.common.manager.BroadcastSender;
import com.brilano.sdk.core.common.manager.SdkContext;
import com.brilano.sdk.core.common.util.DigestUtil;
import com.brilano.sdk.core.common.util.EncodeUtil;
import com.brilano.sdk.core.common.util.task.TaskManager;
import com.brilano.sdk.core.strategy.AppStrategy;
import com.brilano.sdk.core.strategy.AppStrategyManager;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class EventBridge {
    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly built object.
     */
    private static volatile EventBridge instance;
    private final String channelName = "mn";
    String action = "";

    private final int version = 1;
    /**
     * 60 * 1000 ms is one minute, the gap that data events and stats events must each exceed.
     */
    private final int throttleMs = 60 * 1000;
    /**
     * Starting at zero lets the first event through, since the current time minus zero is far
     * above 60000.
     */
    private final AtomicLong lastDataSentAt = new AtomicLong(0);
    private final AtomicLong lastEventSentAt = new AtomicLong(0);

    /**
     * enabled gates every send, canSend is false in bridge mode 2, and ready is set by start();
     * the queued tasks read all three when they run, not when they are posted.
     */
    final AtomicBoolean enabled = new AtomicBoolean(false);
    final AtomicBoolean ready = new AtomicBoolean(false);
    final AtomicBoolean canSend = new AtomicBoolean(false);


    private EventBridge() {
    }

    /**
     * The unlocked first check avoids taking the lock once the instance exists; the second check
     * stops two threads from both creating one.
     */
    public static EventBridge getInstance() {
        if(instance == null) {
            synchronized(EventBridge.class) {
                if(instance == null) {
                    instance = new EventBridge();
                }
            }
        }

        return instance;
    }

    /**
     * Only states 5, 6 and 7 are broadcast, with the bundle under "b"; any other state is dropped
     * without notice.
     */
    private void sendStateBundle(final Context context, final int state, final Bundle bundle) {
        TaskManager.getInstance().run(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!enabled.get()) return;
                    if (!canSend.get()) return;
                    if (state == 5 || state == 6 || state == 7) {

                        Intent intent = buildIntent(context);
                        intent.putExtra("a", state);
                        intent.putExtra("b", bundle);
                        BroadcastSender.getInstance(context).send(intent);
                    }
                } catch (Throwable e) {}
            }
        }, 2);


    }

    /**
     * Posts the same kind-1 start broadcast as start(), and also requires ready.
     */
    private void sendStartEvent(final Context context) {
        TaskManager.getInstance().run(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!enabled.get()) return;
                    if (!canSend.get()) return;
                    if (!ready.get()) return;

                    Intent intent = buildIntent(context);
                    intent.putExtra("a", 1);
                    BroadcastSender.getInstance(context).send(intent);
                } catch (Throwable e) {}
            }
        }, 2);



    }

    /**
     * The action is cached in a field after the first call, so later intents reuse it without
     * hashing again.
     */
    private Intent buildIntent(Context context) {
        String pkg = context.getPackageName();

        // The action name is derived from the package name written twice
        if(TextUtils.isEmpty(this.action)) {
            String digestInput = "";

            // The loop appends the package name twice, so "a.b" becomes "a.ba.b" before it is
            // digested and encoded.
            for (int i = 0; i < 2; i++) {
                digestInput += pkg;
            }

            this.action = EncodeUtil.encode(DigestUtil.digest(digestInput));
        }

        Intent intent = new Intent(this.action);
        // setPackage limits delivery to receivers inside this same app.
        intent.setPackage(pkg);
        intent.putExtra("s", 1);
        return intent;
    }

    /**
     * Each call resets enabled to false, and a strategy that enables the bridge sets it again. When
     * the strategy is missing or disables the bridge, ready and canSend keep their previous values.
     * Bridge mode 2 blocks the sends that check canSend.
     */
    public final void start(final Context context) {
        if(context == null) return;

        SdkContext.getInstance();
        enabled.set(false);

        AppStrategy appStrategy = AppStrategyManager.getInstance(context).getAppStrategy(SdkContext.getInstance().getAppId());
        if(appStrategy == null || appStrategy.isBridgeDisabled()) {
            return;
        }

        if (appStrategy.getBridgeMode() == 2)
            canSend.set(false);
        else
            canSend.set(true);

        ready.set(true);
        enabled.set(true);

        // The flags are read again on the task thread, so a later start() that disables the bridge
        // before this task runs suppresses the broadcast.
        TaskManager.getInstance().run(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!enabled.get()) return;
                    if (!canSend.get()) return;
                    if (!ready.get()) return;

                    Intent intent = buildIntent(context);
                    intent.putExtra("a", 1);
                    BroadcastSender.getInstance(context).send(intent);
                } catch (Throwable e) {}
            }
        }, 2);
    }

    /**
     * Sends kind 2 with the JSON text under "d". Unlike the start and state sends, it checks only
     * enabled, not canSend or ready.
     */
    public final void sendDataEvent(final Context context, final JSONObject json) {
        if (context == null) return;
        if (!enabled.get()) return;
        long now = System.currentTimeMillis();
        long prev = lastDataSentAt.get();
        // With prev at 100000, a call at 150000 gives 50000, which is at most 60000, so it
        // returns; a call at 160001 gives 60001 and goes on.
        if (now - prev <= throttleMs) return;
        // When calls race, compareAndSet lets only one of them claim the slot; the others drop
        // their event.
        if (!lastDataSentAt.compareAndSet(prev, now)) return;

        // The JSON is turned into a string on the caller's thread, so changes made to the object
        // after this call do not reach the payload.
        final String payload = json.toString();
        TaskManager.getInstance().run(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = buildIntent(context);
                    intent.putExtra("a", 2);
                    intent.putExtra("d", payload);
                    BroadcastSender.getInstance(context).send(intent);
                } catch (Throwable e) {}
            }
        }, 2);
    }

    /**
     * Same flow as sendDataEvent but with kind 3, using its own timestamp so stats events and data
     * events are throttled apart.
     */
    public final void sendStatsEvent(final Context context, final JSONObject json) {
        if (context == null) return;
        if (!enabled.get()) return;
        long now = System.currentTimeMillis();
        long prev = lastEventSentAt.get();
        if (now - prev <= throttleMs) return;
        if (!lastEventSentAt.compareAndSet(prev, now)) return;

        final String payload = json.toString();
        TaskManager.getInstance().run(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = buildIntent(context);
                    intent.putExtra("a", 3);
                    intent.putExtra("d", payload);
                    BroadcastSender.getInstance(context).send(intent);
                } catch (Throwable e) {}
            }
        }, 2);
    }



}
