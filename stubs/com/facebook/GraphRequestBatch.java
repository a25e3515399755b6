// Stand-in for the Facebook SDK's GraphRequestBatch: a plain stand-in, written from the app's
// callers. executeAsync calls, on the main thread, each request's callback in order, then the
// batch's own callbacks.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GraphRequestBatch {

    public interface Callback {
        void onBatchCompleted(GraphRequestBatch batch);
    }

    private final List<GraphRequest> requests;
    private final List<Callback> callbacks = new ArrayList<>();

    public GraphRequestBatch(GraphRequest... requests) {
        this.requests = new ArrayList<>(Arrays.asList(requests));
    }

    public void addCallback(Callback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (GraphRequest request : requests) request.complete();
            for (Callback callback : new ArrayList<>(callbacks)) callback.onBatchCompleted(this);
        });
    }
}
