/*
 * Keeps one analytics Tracker per TrackerPlanApp key, creating it on first request and reusing it
 * afterwards.
 */
package co.milenor.planapp;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class InitAplication extends Application  {

    public enum TrackerPlanApp {
        APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER
    }

    HashMap<TrackerPlanApp, Tracker> mTrackers = new HashMap<>();

    /**
     * Synchronized so two first calls for the same key cannot both create and store a tracker; all
     * keys use the same property id.
     */
    synchronized Tracker getTracker(TrackerPlanApp trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            Tracker t = analytics.newTracker("UA-XXXXXXXX-X");
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }
}
