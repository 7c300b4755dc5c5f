/*
 * Runs three checks over each of the eight web-page screens that saveUrls puts into the map; JUnit
 * runs saveUrls before each test. Each check opens the screen from its intent through open and
 * finds its views by id. It passes the activity's simple name as the assertion message, so a
 * failure names the screen. The WebView shadow records loaded URLs and goBack calls,
 * onPageFinished is called by hand to end a load, and the ConnectivityManager shadow turns the
 * network off and on.
 */
package hiver.farecalculator.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hiver.farecalculator.FareApplication;
import hiver.farecalculator.R;
import hiver.farecalculator.ui.localbus.view.LocalBusRoutesActivity;
import hiver.farecalculator.ui.promocode.view.PromoCodeActivity;
import hiver.farecalculator.ui.rickshaw.view.RickshawActivity;
import hiver.farecalculator.ui.terms.view.TermsActivity;
import hiver.farecalculator.ui.train.view.TrainActivity;
import hiver.farecalculator.ui.travelblog.view.TravelBlogActivity;
import hiver.farecalculator.ui.uber.view.UberActivity;
import hiver.farecalculator.ui.website.view.WebSiteActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web page screens load their URL, fall back to the error panel offline, and go back through the page history. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * Maps each launch intent to the URL its screen must load; LinkedHashMap keeps insertion
     * order, so every test visits the screens in the same sequence.
     */
    private final Map<Intent, String> screens = new LinkedHashMap<>();

    @Before
    public void saveUrls() {
        // The blog and Uber screens are expected to load the URLs saved in the session manager
        // here, so these two calls must run before those screens open.
        FareApplication.getInstance().getSessionManager().createTravelBlogUrl("https://blog.example/saved/");
        FareApplication.getInstance().getSessionManager().createUberMapUrl("https://uber.example/saved/");
        screens.put(intent(RickshawActivity.class), "https://web.fareapp.example/rickshaw-vara/?utm_source=app_banner&utm_medium=in_app_vara_koto");
        screens.put(intent(LocalBusRoutesActivity.class), "https://fareapp.example/vara_koto/bus_route/index.html");
        screens.put(intent(PromoCodeActivity.class), "https://promocodes.example/");
        screens.put(intent(TermsActivity.class), "https://web.fareapp.example/terms-conditions/");
        screens.put(intent(TravelBlogActivity.class), "https://blog.example/saved/");
        screens.put(intent(UberActivity.class), "https://uber.example/saved/");
        // These two screens take their title and URL from extras, so the first test also checks
        // the title against tvTitle for them.
        screens.put(intent(WebSiteActivity.class).putExtra("title", "Hotels").putExtra("url", "https://hotels.example/"), "https://hotels.example/");
        screens.put(intent(TrainActivity.class).putExtra("title", "Train Timing").putExtra("url", "https://train.example/timing.html"), "https://train.example/timing.html");
    }

    @Test
    public void eachScreenLoadsItsUrlWithTheSpinnerUntilThePageFinishes() throws Exception {
        for (Map.Entry<Intent, String> screen : screens.entrySet()) {
            Activity page = open(screen.getKey());
            WebView webView = page.findViewById(R.id.webView);
            String name = page.getClass().getSimpleName();
            assertEquals(name, screen.getValue(), shadowOf(webView).getLastLoadedUrl());
            // Right after setup, before any page has finished, the spinner is refreshing and the
            // error panel is gone.
            assertTrue(name, spinner(page).isRefreshing());
            assertEquals(name, View.GONE, page.findViewById(R.id.rlErrorState).getVisibility());
            if (screen.getKey().hasExtra("title")) {
                assertEquals(name, screen.getKey().getStringExtra("title"), ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
            }
            // The shadow WebView records the URL but does not finish a load on its own, so the
            // screen's own client is called as if the page had finished, and that must stop the
            // spinner.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, screen.getValue());
            assertFalse(name, spinner(page).isRefreshing());
        }
    }

    @Test
    public void offlineTheErrorPanelShowsAndRetryLoadsOnceOnline() throws Exception {
        // The starting network info is kept so the loop can restore it before the second retry.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        for (Map.Entry<Intent, String> screen : screens.entrySet()) {
            // This is set at the top of every pass because the previous pass left the network on;
            // with no active network the screen must skip loading.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            Activity page = open(screen.getKey());
            WebView webView = page.findViewById(R.id.webView);
            String name = page.getClass().getSimpleName();
            // Offline, no URL has been loaded, the WebView is hidden and the error panel shows the
            // internet message.
            assertNull(name, shadowOf(webView).getLastLoadedUrl());
            assertEquals(name, View.GONE, webView.getVisibility());
            assertEquals(name, View.VISIBLE, page.findViewById(R.id.rlErrorState).getVisibility());
            assertEquals(name, page.getString(R.string.internet_message), ((TextView) page.findViewById(R.id.tvErrorMessage)).getText().toString());

            page.findViewById(R.id.tvRetry).performClick();
            // A retry while still offline must not load anything either.
            assertNull(name, shadowOf(webView).getLastLoadedUrl());

            // Back online, the same retry control loads the expected URL and hides the panel; the
            // WebView shows again only after onPageFinished, with the spinner stopped.
            shadowOf(connectivity).setActiveNetworkInfo(online);
            page.findViewById(R.id.tvRetry).performClick();
            assertEquals(name, screen.getValue(), shadowOf(webView).getLastLoadedUrl());
            assertEquals(name, View.GONE, page.findViewById(R.id.rlErrorState).getVisibility());
            shadowOf(webView).getWebViewClient().onPageFinished(webView, screen.getValue());
            assertEquals(name, View.VISIBLE, webView.getVisibility());
            assertFalse(name, spinner(page).isRefreshing());
        }
    }

    @Test
    public void backWalksThePageHistoryBeforeClosing() throws Exception {
        for (Map.Entry<Intent, String> screen : screens.entrySet()) {
            Activity page = open(screen.getKey());
            WebView webView = page.findViewById(R.id.webView);
            String name = page.getClass().getSimpleName();
            // Two history entries, the screen's URL and then another page, let the first back
            // press go back to the screen's URL instead of closing the activity.
            shadowOf(webView).pushEntryToHistory(screen.getValue());
            shadowOf(webView).pushEntryToHistory("https://elsewhere.example/next");

            page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(name, 1, shadowOf(webView).getGoBackInvocations());
            assertEquals(name, screen.getValue(), webView.getOriginalUrl());
            assertFalse(name, page.isFinishing());

            // With only the first entry left there is nothing to go back to, so goBack is not
            // called again and the key closes the screen.
            page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(name, 1, shadowOf(webView).getGoBackInvocations());
            assertTrue(name, page.isFinishing());
        }
    }

    /**
     * Builds the activity class named by the intent's component and runs setup(), which takes it
     * through create, start, resume and visible, so callers need only the intent.
     */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    private static SwipeRefreshLayout spinner(Activity page) {
        return page.findViewById(R.id.srRefresh);
    }
}
