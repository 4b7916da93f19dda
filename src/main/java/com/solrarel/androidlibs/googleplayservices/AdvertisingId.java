/*
 * Fetches the device's advertising ID once on a background task and hands it to a caller through a
 * one-shot callback. init creates a Handler on the calling thread and starts GetIdTask; the task
 * posts its result back through that handler, which stores the id, marks the request finished and
 * runs any pending listener. Callers must call init, then requestId with a listener, then getId
 * inside or after that listener; the id is null if the lookup failed.
 */
package com.solrarel.androidlibs.googleplayservices;

import android.os.AsyncTask;
import android.os.Handler;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

public class AdvertisingId {
    private boolean requestedId = false;
    private boolean requestFinished = false;
    private String id = null;

    private Handler handler = null;
    private Runnable callbackRunnable = null;

    public void init() {
        if (requestedId) {
            return;
        }

        // Handler with no arguments binds to the calling thread's Looper, so init must run on a
        // thread that has one.
        handler = new Handler();
        requestedId = true;
        new GetIdTask(this).execute();
    }

    /**
     * Once finished, the listener runs immediately on the caller's thread; otherwise it is stored,
     * replacing any earlier pending listener.
     */
    public void requestId(Runnable listener) throws Exception {
        if (!requestedId) {
            throw new Exception("call init");
        }
        if (requestFinished) {
            listener.run();
            return;
        }

        callbackRunnable = listener;
    }

    public String getId() throws Exception {
        if (!requestFinished) {
            throw new Exception("call requestId");
        }

        return id;
    }

    /**
     * Cleared after running so a listener fires at most once.
     */
    private void notifyListener() {
        if (callbackRunnable != null) {
            callbackRunnable.run();
            callbackRunnable = null;
        }
    }

    private static class GetIdTask extends AsyncTask<Void, Void, String> {
        private final AdvertisingId parent;

        GetIdTask(AdvertisingId parent) {
            this.parent = parent;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // The lookup blocks, which is why it runs in doInBackground.
                AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity);
                if (idInfo == null) {
                    return null;
                }

                return idInfo.getId();
            } catch (Exception e) {
                // id stays unavailable
            }

            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            // Posting to the handler makes the state change and the listener run on init's thread.
            parent.handler.post(new Runnable() {
                @Override
                public void run() {
                    parent.id = result;
                    parent.requestFinished = true;

                    parent.notifyListener();
                }
            });
        }
    }

}
