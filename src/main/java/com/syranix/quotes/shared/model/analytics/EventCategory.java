/*
 * Groups analytics events into four categories, each returning a fixed name for
 * EventBuilder.setCategory; other reports as "Other Actions", not its constant name.
 */
package com.syranix.quotes.shared.model.analytics;

public enum EventCategory {

    navigation {
        public String getEventCategName() {
            return "Navigation";
        }
    },

    social {
        public String getEventCategName() {
            return "Social";
        }
    },

    engage {
        public String getEventCategName() { return "Engage"; }
    },

    other {
        public String getEventCategName() {
            return "Other Actions";
        }
    };

    public abstract String getEventCategName();
}
