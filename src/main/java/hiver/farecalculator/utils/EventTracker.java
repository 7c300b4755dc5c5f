/*
 * Sends named analytics events to Firebase Analytics through one process-wide instance. Callers
 * pass one of the readable event constants below, and either trackEvent overload rewrites spaces
 * to underscores before logging, with or without a parameter Bundle. Any exception on that path is
 * printed and handed to the application's exception tracker rather than thrown to the caller, so
 * recording an event cannot interrupt the calling screen.
 */
package hiver.farecalculator.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import hiver.farecalculator.FareApplication;

public class EventTracker {

    /**
     * Bound once in the private constructor from the first Context given to getInstance, and
     * shared by both trackEvent overloads.
     */
    private FirebaseAnalytics analytics;
    /**
     * Event names are written with spaces for readability and converted at log time, so "Places
     * API Called" is logged as "Places_API_Called"; Firebase event names may contain only letters,
     * digits and underscores.
     */
    public static final String EVENT_PLACES_API_CALLED = "Places API Called";
    public static final String EVENT_DIRECTION_API_CALLED = "Direction API Called";
    public static final String EVENT_FOURSQUARE_API_CALLED = "Four Square API Called";
    public static final String EVENT_FARE_CALCULATOR_CLICKED = "Fare Calculator Clicked";
    public static final String EVENT_MAP_CLICKED = "Fare Calculator Map Clicked";
    public static final String EVENT_TRY_MANUAL_SHOWED = "Try Manual Showed";
    public static final String EVENT_TRY_MANUAL_CLICKED = "Try Manual Clicked";
    public static final String EVENT_MANUAL_CLICKED = "Manual Calculator Clicked";
    public static final String EVENT_BANNER_CLICKED = "Banner Clicked";
    public static final String EVENT_SERVICE_CLICKED = "Service Clicked";
    public static final String EVENT_SERVICE_CLICKED_FROM_INFO = "Service Clicked From Info";
    public static final String EVENT_SERVICE_COMPARE_CLICKED = "Service Compare Clicked";
    public static final String EVENT_SERVICE_COMPARE_SLIDE_UP = "Service Compare Slide Up";
    public static final String EVENT_SEE_ALL_CLICKED = "See All Clicked";
    public static final String EVENT_RICKSHAW_VIEWED = "Rickshaw Page Viewed";
    public static final String EVENT_UBER_VIEWED = "Uber Page Viewed";
    public static final String EVENT_TERMS_VIEWED = "Terms Page Viewed";
    public static final String EVENT_TRAVEL_BLOG_VIEWED = "Travel Blog Page Viewed";
    public static final String EVENT_PROMO_CODE_VIEWED = "Promo Code Page Viewed";
    public static final String EVENT_INTER_BUS_TICKET_VIEWED = "Inter Bus Tickets Page Viewed";
    public static final String EVENT_INTER_BUS_TICKET_LIST_VIEWED = "Inter Bus Tickets List Viewed";
    public static final String EVENT_FARE_BREAKDOWN_CLICKED = "Fare Breakdown Clicked";
    public static final String EVENT_FARE_BREAKDOWN_VIEWED = "Fare Calculator Breakdown Viewed";
    public static final String EVENT_CUSTOM_AD_CLICKED = "Custom Ad Clicked";
    public static final String EVENT_UPDATE_CLICKED = "Update Clicked";
    public static final String EVENT_CONTRIBUTOR_CLICKED = "Contributor Clicked";
    public static final String EVENT_DRAWER_CLICKED = "Drawer Clicked";
    public static final String EVENT_USE_APP_CLICKED = "Use App Button Clicked";
    public static final String EVENT_TRAIN_TRACKING_CLICKED = "Train Tracking Clicked";
    public static final String EVENT_TRAIN_TRACKING_CODE_SEND = "Train Tracking Code Send";
    public static final String EVENT_TRAIN_TIMING_CLICKED = "Train Timing Clicked";
    public static final String EVENT_TRAIN_EAST_ZONE_CLICKED = "Train East Zone Clicked";
    public static final String EVENT_TRAIN_WEST_ZONE_CLICK_CLICKED = "Train West Zone Clicked";
    public static final String EVENT_POINT_CALCULATION = "Point to Point Calculation";
    public static final String EVENT_START_POSITION_CLICKED = "Start Position Clicked";
    public static final String EVENT_END_POSITION_CLICKED = "End Position Clicked";

    private static EventTracker eventTracker;

    /**
     * Creates the single instance on first use; only the Context passed on that first call is
     * used, and Context arguments on later calls are ignored.
     */
    public static EventTracker getInstance(Context context) {
        if (eventTracker == null) {
            eventTracker = new EventTracker(context);
        }
        return eventTracker;
    }

    private EventTracker(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Logs an event with no parameters. A null event makes replace throw NullPointerException,
     * which the catch handles and reports like any other failure.
     */
    public void trackEvent(String event) {
        try {
            event = event.replace(" ", "_");
            analytics.logEvent(event, null);

        } catch (Exception e) {
            FareUtils.printStackTrace(e);
            FareApplication.getInstance().trackException(e);

        }
    }

    /**
     * Same flow as the single-argument form, but the given bundle is attached as the event's
     * parameters.
     */
    public void trackEvent(String event, Bundle bundle) {
        try {
            event = event.replace(" ", "_");
            analytics.logEvent(event, bundle);

        } catch (Exception e) {
            FareUtils.printStackTrace(e);
            FareApplication.getInstance().trackException(e);
        }
    }
}
