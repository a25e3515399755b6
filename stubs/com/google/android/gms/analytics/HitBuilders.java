// Stand-in for Google Play services' analytics HitBuilders: a plain stand-in, written from the
// app's callers. build() gives a Map<String, String> with plain keys: "type" ("appview" or
// "event") and, for events, "category", "action", "label", "value" (only those that were set).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    private HitBuilders() {}

    public static class AppViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            // The SDK's builders use protocol keys such as "&t", not these plain names.
            hit.put("type", "appview");
            return hit;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder() {
            hit.put("type", "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            hit.put("value", String.valueOf(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
