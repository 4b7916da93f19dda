/*
 * Robolectric tests of ProxyActivity's listener contract. The parent opens the proxy, the proxy
 * reports itself once it is set up, and it closes exactly once when it ends. The listener appends
 * each call to calls, so the tests check both order and count: the proxy first, then the Result or
 * null.
 */
package com.privonor.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProxyActivityTest {
    /**
     * JUnit builds a new test object for each test, so this list starts empty each time.
     */
    private final List<Object> calls = new ArrayList<>();

    /** Opens a proxy from a parent activity; the listener starts a screen from it, as a flow does. */
    private ActivityController<ProxyActivity> open(boolean forResult) throws Exception {
        Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
        ProxyActivity.open(parent, new ProxyActivity.IListener() {
            public void onProxyActivityOpened(Activity activity) {
                calls.add(activity);
                Intent flow = new Intent(Intent.ACTION_VIEW);
                if (forResult) {
                    // Request code 7 is the value the closing Result must report back.
                    activity.startActivityForResult(flow, 7);
                } else {
                    activity.startActivity(flow);
                }
            }

            public void onProxyActivityClosed(ProxyActivity.Result result) {
                calls.add(result);
            }
        });
        // open only asks the parent to start the proxy, so the test builds the proxy from that
        // intent, as the system would.
        Intent intent = shadowOf(parent).getNextStartedActivity();
        assertEquals(ProxyActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ProxyActivity> proxy = Robolectric.buildActivity(ProxyActivity.class, intent).setup();
        // By the end of setup the listener has been called exactly once, with this very proxy.
        assertEquals(List.of(proxy.get()), calls);
        // Pausing stands for the started screen covering the proxy; the tests later resume it as
        // if that screen had closed.
        return proxy.pause();
    }

    @Test
    public void closesOnceWithTheResultOfTheScreenItStarted() throws Exception {
        ActivityController<ProxyActivity> proxy = open(true);
        Intent data = new Intent().putExtra("invoice", "42");
        // Answers the screen that the listener started, returning RESULT_OK and the invoice extra.
        shadowOf(proxy.get()).receiveResult(shadowOf(proxy.get()).getNextStartedActivity(), Activity.RESULT_OK, data);
        proxy.resume().destroy();

        assertEquals(2, calls.size());
        ProxyActivity.Result result = (ProxyActivity.Result) calls.get(1);
        assertEquals(7, result.getRequestCode());
        assertEquals(Activity.RESULT_OK, result.getCode());
        assertEquals("42", result.getData().getStringExtra("invoice"));
        assertTrue(proxy.get().isFinishing());
    }

    @Test
    public void closesOnceWithNullWhenNoResultComesBack() throws Exception {
        ActivityController<ProxyActivity> proxy = open(false);
        // No result comes back, so the close reports null instead of a Result.
        proxy.resume().destroy();

        assertEquals(2, calls.size());
        assertNull(calls.get(1));
        assertTrue(proxy.get().isFinishing());
    }
}
