// Stand-in for Google Play services' legacy GoogleApiClient (not served): it connects locally, on
// the main looper, to the stand-in Play Games account (see com.google.android.gms.games.Games).
// Games.API counts as connected only while that account is signed in.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.List;

/**
 * Connecting always succeeds on a later main-looper turn and ignores the sign-in mode, and the
 * builder drops failure listeners and scopes, unlike the real client, which can report a failed
 * connection and requests its scopes; a disconnect before that turn cancels the connection with no
 * callback.
 */
public class GoogleApiClient {
    public static final int SIGN_IN_MODE_OPTIONAL = 2;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final Builder builder;
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        this.context = builder.context.getApplicationContext();
        this.builder = builder;
    }

    public Context getContext() {
        return context;
    }

    /** The options given with an API, e.g. the sign-in options. */
    public Object getOptions(Api<?> api) {
        return builder.options.get(builder.apis.indexOf(api));
    }

    public void connect(int signInMode) {
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connecting) {
                return;
            }
            connecting = false;
            connected = true;
            for (ConnectionCallbacks c : builder.callbacks) {
                c.onConnected(null);
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean hasConnectedApi(Api<?> api) {
        return connected && builder.apis.contains(api) && (api != Games.API || Games.signedInId(context) != null);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<Api<?>> apis = new ArrayList<>();
        private final List<Object> options = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.add(api);
            this.options.add(options);
            return this;
        }

        public Builder addApi(Api<?> api) {
            return addApi(api, null);
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
