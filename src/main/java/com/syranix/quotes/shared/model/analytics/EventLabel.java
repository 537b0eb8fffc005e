/*
 * Supplies fixed label strings that distinguish image shares from text shares in analytics.
 */
package com.syranix.quotes.shared.model.analytics;

public class EventLabel {

    public static String getEventActionShareImageLabel() {
        return "Inicio Share Image";
    }

    public static String getEventActionShareTextLabel() { return "Inicio Share Text"; }
}
