/*
 * Checks two AdvertisingId classes against one running activity: getId throws before any lookup,
 * requestId runs its callback once the id is there, and both classes end up with the same
 * UUID-shaped id.
 */
package com.solrarel.advertisingid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrarel.dazw.unityLibrary.GPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdTest {
    private final List<String> calls = new ArrayList<>();

    /** Lets the background lookup finish and its result reach the main thread. */
    private void awaitCalls(int count) throws InterruptedException {
        // Up to 50 rounds of 100 ms, about five seconds, draining the main looper each round; any
        // other final count fails the assertion.
        for (int i = 0; i < 50 && calls.size() < count; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, calls.size());
    }

    @Test
    public void bothVersionsLookUpOneIdPerInstallAndCallBackWhenItIsThere() throws Exception {
        Robolectric.buildActivity(GPlayActivity.class).setup();
        AdvertisingId advertisingId = new AdvertisingId();
        advertisingId.init();
        assertThrows(Exception.class, advertisingId::getId);
        advertisingId.requestId(() -> calls.add("id " + advertisingId.getId()));
        awaitCalls(1);
        String id = advertisingId.getId();
        // Throws if the id is not a UUID string, which fails the test.
        UUID.fromString(id);
        assertEquals("id " + id, calls.get(0));
        advertisingId.requestId(() -> calls.add("again"));
        // With the id already known, the callback runs at once, with no looper draining or
        // waiting.
        assertEquals("again", calls.get(1));

        com.solrarel.androidlibs.googleplayservices.AdvertisingId older = new com.solrarel.androidlibs.googleplayservices.AdvertisingId();
        older.init();
        assertThrows(Exception.class, older::getId);
        older.requestId(() -> calls.add("older"));
        awaitCalls(3);
        // The older class reports the same id, so both read one value per install.
        assertEquals(id, older.getId());
    }
}
