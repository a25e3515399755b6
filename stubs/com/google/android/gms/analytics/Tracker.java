// Stand-in for Google Play services' analytics Tracker: a plain stand-in, written from the app's
// callers. Nothing is sent anywhere: every hit is kept, in order, in the public list `hits`
// (read by tests). Each kept hit is the builder's map plus "tid" (the tracking id) and, when a
// screen name is set at send time, "screen" (the screen name).
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    /** Every hit sent to this tracker, oldest first. */
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<>());
    private final String trackingId;
    private volatile String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("tid", trackingId);
        String screen = screenName;
        if (screen != null) hit.put("screen", screen);
        hits.add(Collections.unmodifiableMap(hit));
    }
}
