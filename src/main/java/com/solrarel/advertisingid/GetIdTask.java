/*
 * Looks up the advertising id off the main thread and hands the result, or null on any failure,
 * back to AdvertisingId through its Handler.
 */
package com.solrarel.advertisingid;

import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

class GetIdTask extends AsyncTask<Void, Void, String> {

    AdvertisingId parent;

    GetIdTask(AdvertisingId parent) {
        this.parent = parent;
    }

    protected String doInBackground(Void... params) {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity);
            // Any failure, including a null info, yields null rather than an error, so the caller
            // sees a finished request with no id.
            if (info == null) return null;
            return info.getId();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(final String adId) {
        // Posting to the parent's Handler makes the fields change and the callback run on the
        // thread that called init.
        parent.handler.post(new Runnable() {
            @Override
            public void run() {
                parent.id = adId;
                parent.requestFinished = true;
                parent.notifyListener();
            }
        });
    }
}
