/*
 * Stand-in for the analytics service's hit builders (Google Analytics in Google Play services),
 * which no registry serves here. A hit is a map of parameters: "&t" is the hit type, and an event
 * has "&ec" (category), "&ea" (action), "&el" (label, left out when null) and "&ev" (value).
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {
    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> mParams = new LinkedHashMap<String, String>();

        public EventBuilder() {
            mParams.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }

        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(mParams);
        }

        private EventBuilder set(String key, String value) {
            if (value != null) {
                mParams.put(key, value);
            }
            return this;
        }
    }
}
