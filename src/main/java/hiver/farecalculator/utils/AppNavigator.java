/*
 * Static helpers that start screens with explicit intents carrying the extras each one reads, or
 * use implicit view and sendto intents for the store, mail and Facebook. Web-backed screens get
 * their URL either from values saved through SessionManager or from RAILWAY_URL filled with a page
 * name. When no app handles an implicit intent, the failure goes to
 * FareApplication.trackException. The train timing and tracking helpers log an EventTracker event
 * first.
 */
package hiver.farecalculator.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import hiver.farecalculator.FareApplication;
import hiver.farecalculator.ui.chalo.view.ChaloActivity;
import hiver.farecalculator.ui.farecalculator.view.FareCalculatorActivity;
import hiver.farecalculator.ui.fareinfo.view.FareInfoActivity;
import hiver.farecalculator.ui.interbus.view.InterBusActivity;
import hiver.farecalculator.ui.localbus.view.LocalBusRoutesActivity;
import hiver.farecalculator.ui.location.view.SetLocationActivity;
import hiver.farecalculator.ui.manual.view.ManualActivity;
import hiver.farecalculator.ui.promocode.view.PromoCodeActivity;
import hiver.farecalculator.ui.rickshaw.view.RickshawActivity;
import hiver.farecalculator.ui.terms.view.TermsActivity;
import hiver.farecalculator.ui.tracking.TrainTrackingActivity;
import hiver.farecalculator.ui.train.view.TrainActivity;
import hiver.farecalculator.ui.travelblog.view.TravelBlogActivity;
import hiver.farecalculator.ui.uber.view.UberActivity;
import hiver.farecalculator.ui.website.view.WebSiteActivity;

/**
 * Opens the app's screens, each with the extras it reads ("service", or "title" and "url"), and
 * the app's mail and Facebook page.
 */
public class AppNavigator {

    /**
     * %s takes the page name; train_timing, for example, gives the train_timing.html page.
     */
    private static final String RAILWAY_URL = "https://fare-app.example/railway/%s.html";

    /**
     * Each helper with only a Context starts its screen with no extras.
     */
    public static void navigateToManualCalculator(Context context) {
        context.startActivity(new Intent(context, ManualActivity.class));
    }

    public static void navigateToPromoCodes(Context context) {
        context.startActivity(new Intent(context, PromoCodeActivity.class));
    }

    public static void navigateToFareInfo(Context context) {
        context.startActivity(new Intent(context, FareInfoActivity.class));
    }

    public static void navigateToTravelBlog(Context context) {
        context.startActivity(new Intent(context, TravelBlogActivity.class));
    }

    public static void navigateToTerms(Context context) {
        context.startActivity(new Intent(context, TermsActivity.class));
    }

    public static void navigateToRickshaw(Context context, String title) {
        context.startActivity(new Intent(context, RickshawActivity.class));
    }

    public static void navigateToLocalBusRoutesActivity(Context context) {
        context.startActivity(new Intent(context, LocalBusRoutesActivity.class));
    }

    public static void navigateToInterDistrictBus(Context context, String title) {
        context.startActivity(new Intent(context, InterBusActivity.class));
    }

    public static void navigateToUber(Context context) {
        context.startActivity(new Intent(context, UberActivity.class));
    }

    /**
     * The service name travels in the "service" extra for the target screen to read.
     */
    public static void navigateToChalo(Context context, String service) {
        context.startActivity(new Intent(context, ChaloActivity.class).putExtra("service", service));
    }

    public static void navigateToRideSharingService(Context context, String service) {
        // Every ride-sharing service opens the same calculator screen, told apart only by the
        // "service" extra.
        context.startActivity(new Intent(context, FareCalculatorActivity.class).putExtra("service", service));
    }

    /**
     * The picked point comes back to the activity's onActivityResult under this request code.
     */
    public static void navigateToSetLocation(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SetLocationActivity.class), requestCode);
    }

    public static void navigateToWebsite(Context context, String title, String url) {
        context.startActivity(new Intent(context, WebSiteActivity.class).putExtra("title", title).putExtra("url", url));
    }

    public static void navigateToHotels(Context context) {
        // The URL is whatever was last saved in the SessionManager preferences.
        navigateToWebsite(context, "Hotels", FareApplication.getInstance().getSessionManager().getHotelUrlFromSharedPreferences());
    }

    public static void navigateToFlights(Context context) {
        navigateToWebsite(context, "Flights", FareApplication.getInstance().getSessionManager().getFlightUrlFromSharedPreferences());
    }

    public static void navigateToTrainTickets(Context context, String title, String url) {
        // Same title and url extras as navigateToWebsite, but sent to the separate train screen.
        context.startActivity(new Intent(context, TrainActivity.class).putExtra("title", title).putExtra("url", url));
    }

    public static void navigateToTrainStation(Context context) {
        // The station map URL is also read from the saved preferences.
        navigateToTrainTickets(context, "Station Map", FareApplication.getInstance().getSessionManager().getStationMapUrlFromSharedPreferences());
    }

    public static void navigateToTrainTiming(Context context) {
        // The event is logged before the screen opens.
        EventTracker.getInstance(context).trackEvent(EventTracker.EVENT_TRAIN_TIMING_CLICKED);
        navigateToTrainTickets(context, "Train Timing", String.format(RAILWAY_URL, "train_timing"));
    }

    public static void navigateToTrainTracking(Context context) {
        EventTracker.getInstance(context).trackEvent(EventTracker.EVENT_TRAIN_TRACKING_CLICKED);
        // Tracking has its own activity but takes the same title and url extras.
        context.startActivity(new Intent(context, TrainTrackingActivity.class)
                .putExtra("title", "Train Tracking").putExtra("url", String.format(RAILWAY_URL, "train_tracking")));
    }

    /**
     * Opens a package's store listing in the store app, or on the web when no store app handles
     * the market link.
     */
    public static void navigateToStorePage(Context context, String appPackage) {
        try {
            // A market: link opens only when some installed app handles it; otherwise
            // startActivity throws ActivityNotFoundException.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
        } catch (ActivityNotFoundException e) {
            FareApplication.getInstance().trackException(e);
            // Falls back to the store's web page, opened by whatever app handles https links.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage)));
        }
    }

    /**
     * Opens the mail app addressed to the app; with no mail app the tap does nothing.
     */
    public static void navigateToMailUs(Context context) {
        try {
            // ACTION_SENDTO with a mailto URI is matched only by apps that handle mailto links.
            context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:contact@fare-app.example")));
        } catch (ActivityNotFoundException e) {
            FareApplication.getInstance().trackException(e);
        }
    }

    /**
     * Opens the app's page in the Facebook app when it is installed, else in the browser, as
     * ChaloActivity does.
     */
    public static void navigateToLikeUs(Context context) {
        Intent intent;
        try {
            // Throws NameNotFoundException when the Facebook app is not installed, which switches
            // to the web URL.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
        } catch (PackageManager.NameNotFoundException e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://web.facebook.com/fareapp.example"));
        }
        // Started only when FareUtils.isAppAvailable accepts the intent; otherwise the tap does
        // nothing.
        if (FareUtils.isAppAvailable(context, intent)) context.startActivity(intent);
    }
}
