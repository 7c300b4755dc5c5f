/*
 * Checks, under Robolectric, how often the full-screen interstitial appears as screens open, that
 * the banner turns visible only once pending main-thread work runs, and which analytics events are
 * logged. Two shadows replace InterstitialAd.show and FirebaseAnalytics.logEvent with counters and
 * lists in static fields. Because static fields outlive a single test, reset clears them before
 * every test. ServerRule keeps the test server running around each test for the screens that load
 * from it.
 */
package hiver.farecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import hiver.farecalculator.ui.chalo.view.ChaloActivity;
import hiver.farecalculator.ui.farecalculator.view.FareCalculatorActivity;
import hiver.farecalculator.ui.fareinfo.view.FareInfoActivity;
import hiver.farecalculator.ui.interbus.view.InterBusActivity;
import hiver.farecalculator.ui.localbus.view.LocalBusRoutesActivity;
import hiver.farecalculator.ui.manual.view.ManualActivity;
import hiver.farecalculator.ui.promocode.view.PromoCodeActivity;
import hiver.farecalculator.ui.rickshaw.view.RickshawActivity;
import hiver.farecalculator.ui.terms.view.TermsActivity;
import hiver.farecalculator.ui.tracking.TrainTrackingActivity;
import hiver.farecalculator.ui.train.view.TrainActivity;
import hiver.farecalculator.ui.travelblog.view.TravelBlogActivity;
import hiver.farecalculator.ui.uber.view.UberActivity;
import hiver.farecalculator.ui.website.view.WebSiteActivity;
import hiver.farecalculator.utils.EventTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Interstitial pacing over the screens, the banner shown once loaded, and the analytics events. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AdsAndAnalyticsTest.ShadowInterstitialAd.class, AdsAndAnalyticsTest.ShadowFirebaseAnalytics.class},
        instrumentedPackages = "com.google.firebase.analytics")
public class AdsAndAnalyticsTest {

    /** Counts interstitials shown. */
    @Implements(InterstitialAd.class)
    public static class ShadowInterstitialAd {
        /**
         * Static, so every InterstitialAd instance that any screen creates adds to the one count
         * the tests read.
         */
        static int shown;

        @Implementation
        public void show() {
            shown++;
        }
    }

    /** Records the logged events, or fails as a broken analytics would. */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowFirebaseAnalytics {
        /**
         * The two lists grow in step, so params.get(n) is the bundle that was logged with
         * events.get(n).
         */
        static final List<String> events = new ArrayList<>();
        static final List<Bundle> params = new ArrayList<>();
        /**
         * When true, logEvent throws instead of recording, so the last test can check that callers
         * keep the failure to themselves.
         */
        static boolean failing;

        @Implementation
        public void logEvent(String name, Bundle bundle) {
            if (failing) {
                throw new IllegalStateException("analytics unavailable");
            }
            events.add(name);
            params.add(bundle);
        }
    }

    @Rule
    public final ServerRule server = new ServerRule();

    @Before
    public void reset() {
        ShadowInterstitialAd.shown = 0;
        ShadowFirebaseAnalytics.events.clear();
        ShadowFirebaseAnalytics.params.clear();
        ShadowFirebaseAnalytics.failing = false;
    }

    @Test
    public void everyScreenCountsAndTheInterstitialShowsAtTheFirstAndEverySixthOpening() throws Exception {
        // Order matters because the session's counter carries over from one screen to the next, so
        // the expected numbers below hold only for this sequence.
        List<Class<? extends Activity>> screens = Arrays.asList(RickshawActivity.class, LocalBusRoutesActivity.class,
                PromoCodeActivity.class, TermsActivity.class, TravelBlogActivity.class, UberActivity.class,
                WebSiteActivity.class, TrainActivity.class, TrainTrackingActivity.class, ChaloActivity.class,
                InterBusActivity.class, FareCalculatorActivity.class, FareInfoActivity.class, ManualActivity.class);
        // The session counter runs 1 to 6 and then starts again, which is what i % 6 + 1 checks,
        // and the interstitial shows whenever the counter reads 1. Openings 1, 7 and 13 (indexes
        // 0, 6 and 12) therefore raise the shown count to 1, 2 and 3.
        int[] expectedShown = {1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 3, 3};
        for (int i = 0; i < screens.size(); i++) {
            // Every screen gets all three extras, so whichever of them a screen reads is present.
            // ChaloActivity gets Chalo as its service and the others get Pathao (Bike).
            Intent start = new Intent(RuntimeEnvironment.getApplication(), screens.get(i))
                    .putExtra("service", screens.get(i) == ChaloActivity.class ? "Chalo" : "Pathao (Bike)")
                    .putExtra("title", "Page").putExtra("url", "https://fare-app.example/page.html");
            Robolectric.buildActivity(screens.get(i), start).setup();
            // Runs the work the screen posted to the main looper, so the counter update and any
            // show have happened before the asserts.
            shadowOf(Looper.getMainLooper()).idle();
            String name = screens.get(i).getSimpleName();
            assertEquals(name, i % 6 + 1, FareApplication.getInstance().getSessionManager().getAdShownCountFromSharedPreferences());
            assertEquals(name, expectedShown[i], ShadowInterstitialAd.shown);
        }
    }

    @Test
    public void aBannerStaysHiddenUntilItsAdHasLoaded() {
        // Only create() runs, not setup(), and the looper is not idled, so the banner is checked
        // before any posted work has run.
        AdView banner = Robolectric.buildActivity(ManualActivity.class).create().get().findViewById(R.id.google_adView);
        assertEquals(View.GONE, banner.getVisibility());
        // Running the queued main-thread tasks is what makes the banner visible; if they did not
        // run, it would stay GONE.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void eventsAreLoggedWithUnderscoresAndAnalyticsFailuresStayInside() throws Exception {
        // Opening the promo code screen logs its page event with no bundle, which is why
        // params.get(0) is null.
        Robolectric.buildActivity(PromoCodeActivity.class).setup();
        Bundle service = new Bundle();
        service.putString("service", "Chalo");
        // The event name given here has a space, but the recorded name has an underscore, so
        // trackEvent replaces spaces before logging.
        EventTracker.getInstance(RuntimeEnvironment.getApplication()).trackEvent("Service Clicked", service);
        assertEquals(Arrays.asList("Promo_Code_Page_Viewed", "Service_Clicked"), ShadowFirebaseAnalytics.events);
        assertNull(ShadowFirebaseAnalytics.params.get(0));
        assertEquals("Chalo", ShadowFirebaseAnalytics.params.get(1).getString("service"));

        // From here on, every logEvent throws. setup() and trackEvent must still return and the
        // terms page must still load its address, so any exception that escaped would fail the
        // test.
        ShadowFirebaseAnalytics.failing = true;
        Activity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        assertEquals("https://web.fareapp.example/terms-conditions/", shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
        EventTracker.getInstance(terms).trackEvent("Service Clicked", service);
    }
}
