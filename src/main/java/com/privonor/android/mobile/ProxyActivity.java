/*
 * Lets other code borrow a short-lived activity. open records a listener under a numeric id and
 * starts this activity with that id as an intent extra. onCreate claims the matching request and
 * passes itself to onProxyActivityOpened. The close is reported at most once per instance, from
 * handleFinish or onDestroy, guarded by mWasAlreadyClosed. The wrapper built in RequestManager
 * frees the id before forwarding the close to the caller's listener.
 */
package com.privonor.android.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public final class ProxyActivity extends AppCompatActivity {
    public static final class Result {
        public final int requestCode;
        public final int code;
        public final Intent data;

        public Result(int requestCode, int code, Intent data) {
            this.requestCode = requestCode;
            this.code = code;
            this.data = data;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public int getCode() {
            return code;
        }

        public Intent getData() {
            return data;
        }
    }

    /**
     * The receiving side of a proxy session. onProxyActivityClosed gets null when the activity
     * ends without an activity result, such as after returning from a pause or on destroy.
     */
    public interface IListener {
        void onProxyActivityOpened(Activity activity);

        void onProxyActivityClosed(Result result);
    }

    private static final class Request {
        public final int id;
        public final IListener listener;

        public Request(int id, IListener listener) {
            this.id = id;
            this.listener = listener;
        }
    }

    public IListener mActiveListener = null;
    /**
     * Becomes true on the first pause, so the next resume is read as the end of the launched flow
     * rather than as the initial resume.
     */
    public boolean mWasAlreadyPaused = false;
    public boolean mWasAlreadyClosed = false;

    /**
     * The flag stops a later onResume or onDestroy from calling the listener a second time, which
     * would also free the id twice.
     */
    private void handleFinish(Result result) {
        if (!mWasAlreadyClosed) {
            mWasAlreadyClosed = true;
            mActiveListener.onProxyActivityClosed(result);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!mWasAlreadyClosed && mActiveListener != null) {
            mWasAlreadyClosed = true;
            mActiveListener.onProxyActivityClosed(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWasAlreadyPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning here after a pause means the launched flow has ended
        if (mWasAlreadyPaused) {
            handleFinish(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handled before super. Android delivers results before onResume, so the real result
        // reaches the listener instead of the null from the resume path.
        handleFinish(new Result(requestCode, resultCode, data));
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFinishOnTouchOutside(false);

        // A non-null bundle means the system recreated this activity. Its request was already
        // popped, so there is nothing to serve.
        if (savedInstanceState != null) {
            finish();
            return;
        }

        // Null when the intent has no valid id or the request was already claimed. Finishing then
        // skips onDestroy's report, because mActiveListener is still null.
        final Request request = RequestManager.getInstance().popPendingRequest(getIntent());
        if (request == null) {
            finish();
            return;
        }

        mWasAlreadyPaused = false;
        mWasAlreadyClosed = false;

        mActiveListener = request.listener;
        mActiveListener.onProxyActivityOpened(this);
    }

    public static void open(Activity parentActivity, IListener listener) throws Exception {
        RequestManager.getInstance().startActivity(parentActivity, listener);
    }

    private static final class RequestManager {
        public static final int MAX_NUM_ACTIVITIES = 4;

        public static final String INTERNAL_INTENT_EXTRA_PENDING_ACTIVITY_ID = String.format("%08X", 0xA37F3031);

        public final FreeIdList idAllocator = new FreeIdList(MAX_NUM_ACTIVITIES);

        public final ArrayList<Request> pendingRequests = new ArrayList<>();

        public void startActivity(Activity parentActivity, IListener listener) throws Exception {
            // An id of zero or below counts as allocation failure, so popPendingRequest can use 0
            // as its missing-extra default.
            int id = idAllocator.alloc();
            if (id <= 0) {
                throw new Exception("Too many pending activities (cannot allocate a new ID for proxy activity)");
            }

            Intent intent = new Intent(parentActivity, ProxyActivity.class);
            intent.putExtra(INTERNAL_INTENT_EXTRA_PENDING_ACTIVITY_ID, id);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            // The request is stored before startActivity, so it is in the list by the time
            // onCreate looks it up. The wrapper checks the caller's listener for null.
            pendingRequests.add(new Request(id, new IListener() {
                @Override
                public void onProxyActivityOpened(Activity activity) {
                    if (listener != null) {
                        listener.onProxyActivityOpened(activity);
                    }
                }

                @Override
                public void onProxyActivityClosed(Result result) {
                    // Freed before forwarding, so the id is already available again if the
                    // listener opens another proxy from this callback.
                    idAllocator.free(id);

                    if (listener != null) {
                        listener.onProxyActivityClosed(result);
                    }
                }
            }));

            parentActivity.startActivity(intent);
        }

        public Request popPendingRequest(Intent intent) {
            final int id = intent.getIntExtra(INTERNAL_INTENT_EXTRA_PENDING_ACTIVITY_ID, 0);
            if (id <= 0) {
                return null;
            }

            for (int i = 0; i < pendingRequests.size(); ++i) {
                final Request request = pendingRequests.get(i);
                if (request.id != id) {
                    continue;
                }

                // Removal means each request can be claimed only once; a second instance with the
                // same intent gets null and finishes.
                pendingRequests.remove(i);
                return request;
            }

            return null;
        }

        public RequestManager() { }

        public static RequestManager getInstance() {
            return InstanceHolder.instance;
        }

        private static final class InstanceHolder {
            public static final RequestManager instance = new RequestManager();

            public InstanceHolder() { }
        }
    }
}
