/*
 * Tests the landing screen against a FareServer started on a copied data folder, whose app.json a
 * test may edit first to change the app version, banner list or URLs. The section list, banner
 * pager, update dialog, drawer language switch and location-permission flow are then checked.
 * startOrResume waits for a fresh banner answer after each start or resume. State that outlives a
 * test, such as the server, the fare.server property, the language and the update flag, is reset
 * in the @Before and @After methods.
 */
package hiver.farecalculator.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonSyntaxException;

import fareserver.FareServer;
import hiver.farecalculator.FareApplication;
import hiver.farecalculator.R;
import hiver.farecalculator.shared_preferences.SessionManager;
import hiver.farecalculator.ui.landing.entity.LandingDataEntity;
import hiver.farecalculator.ui.landing.model.LandingDataRepository;
import hiver.farecalculator.ui.landing.view.LandingActivity;
import hiver.farecalculator.utils.FareServices;
import hiver.farecalculator.utils.FareUtils;
import host.PhoneStart;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The landing screen: sections, banners, update dialog, language, and the location prompts. */
@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {
    /**
     * Drawer titles in menu order; the shown menu must match one of these lists item for item.
     */
    private static final List<String> DRAWER_EN = Arrays.asList("Home", "Manual Calculator", "Promo Codes",
            "Fare Info", "Travel Blog", "Contributors", "Like Us", "Terms & Conditions", "Change Language");
    private static final List<String> DRAWER_BN = Arrays.asList("হোম", "ম্যানুয়াল ক্যালকুলেটর", "প্রোমো কোড",
            "ভাড়ার তথ্য", "ভ্রমণ ব্লগ", "অবদানকারী", "আমাদের লাইক দিন", "শর্তাবলী", "ভাষা পরিবর্তন করুন");
    /**
     * Built once from the app's own repository, so the expected sections track the app data.
     */
    private static final List<String> SECTIONS_EN = sections(true);
    private static final List<String> SECTIONS_BN = sections(false);

    /**
     * Each serve call copies the data into a new folder under this one, which is deleted after the
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private FareServer server;
    private ActivityController<LandingActivity> controller;

    /**
     * Granting location lets most tests skip the permission prompt, and resetting the update flag
     * lets an update dialog show again in this test.
     */
    @Before
    public void grantLocationAndResetUpdateFlag() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        FareServices.getInstance(app).setUpdateImageShowed(false);
    }

    @After
    public void stopServerAndPutEnglishBack() {
        // Null when a test never called serve.
        if (server != null) {
            server.stop();
        }
        // Cleared because a system property outlives the test in the JVM.
        System.clearProperty("fare.server");
        // Language is app-wide state; putting English back keeps the next test's texts English.
        FareUtils.setCurrentLanguage(app, "en");
    }

    /** (Re)starts the server on a copy of its data whose app.json went through the edit. */
    private void serve(UnaryOperator<String> edit) throws Exception {
        // Stops the previous server before starting one on new data, so one test can change the
        // answer midway.
        if (server != null) {
            server.stop();
        }
        Path from = Paths.get("stubs/server/data");
        Path to = folder.newFolder().toPath();
        // Files.walk visits each directory before its contents, so copying a directory creates it
        // empty before its files are copied in; the root maps onto the target itself.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, to.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Path appJson = to.resolve("app.json");
        // Only app.json is edited; every other file is copied unchanged.
        Files.writeString(appJson, edit.apply(Files.readString(appJson)));
        server = PhoneStart.startServer(to.toFile());
    }

    private static UnaryOperator<String> version(String version) {
        // Relies on the exact text "version":1 with no space; version("2") yields "version":2, and
        // version("\"two\"") yields a quoted string.
        return json -> json.replace("\"version\":1", "\"version\":" + version);
    }

    /** Starts the screen, or pauses and resumes it, and waits until a banner answer replaced the pager. */
    private ViewPager startOrResume() throws Exception {
        // Remembers the current adapter so the wait below can tell when a new answer replaced it.
        PagerAdapter before = controller == null ? null : ((ViewPager) controller.get().findViewById(R.id.vpBanner)).getAdapter();
        // Later calls pause and resume the same activity, which fetches the banners again.
        controller = controller == null ? Robolectric.buildActivity(LandingActivity.class).setup() : controller.pause().resume();
        ViewPager pager = controller.get().findViewById(R.id.vpBanner);
        // Fails if no new adapter arrives, so this helper cannot be used when an answer should
        // leave the pager alone.
        assertTrue(PhoneStart.waitUntil(() -> pager.getAdapter() != before));
        return pager;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Menu menu(LandingActivity landing) {
        return ((NavigationView) landing.findViewById(R.id.nav_view)).getMenu();
    }

    private static void switchLanguage(LandingActivity landing) {
        // Runs the drawer's language item as if tapped; true means the menu handled it.
        assertTrue(menu(landing).performIdentifierAction(R.id.nav_lang, 0));
    }

    private static List<String> drawer(LandingActivity landing) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu(landing).size(); i++) {
            titles.add(menu(landing).getItem(i).getTitle().toString());
        }
        return titles;
    }

    /** The section titles that the app itself holds, in English or in Bengali. */
    private static List<String> sections(boolean english) {
        List<String> titles = new ArrayList<>();
        // Relies on getServiceList delivering its callback before it returns; otherwise the list
        // would still be empty here.
        new LandingDataRepository().getServiceList(null, list -> {
            for (LandingDataEntity section : list) {
                titles.add(english ? section.getTitleEn() : section.getTitleBn());
            }
        });
        return titles;
    }

    /** The section titles as the list shows them now. */
    private static List<String> shownSections(LandingActivity landing) {
        // Idles first so a pending rebind after a language switch has run.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = landing.findViewById(R.id.rvServices);
        List<String> titles = new ArrayList<>();
        // Only attached children are read, and the ad row, which has no tvTitle, is skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.tvTitle) != null) {
                titles.add(text(list.getChildAt(i), R.id.tvTitle));
            }
        }
        return titles;
    }

    @Test
    public void showsTheFourSectionsWithTheirTilesThenTheAdRow() throws Exception {
        serve(json -> json);
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // Five rows: the four sections, then the ad row.
        List<View> rows = PhoneStart.bindAll(landing.findViewById(R.id.rvServices));
        assertEquals(5, rows.size());
        List<String> shown = new ArrayList<>();
        for (View row : rows.subList(0, 4)) {
            List<String> tiles = new ArrayList<>();
            for (View tile : PhoneStart.bindAll(row.findViewById(R.id.rvServices))) {
                tiles.add(text(tile, R.id.tvService));
            }
            // See All shows only where the expected text marks it, here only on the first section.
            boolean seeAll = row.findViewById(R.id.tvSeeAll).getVisibility() == View.VISIBLE;
            shown.add(text(row, R.id.tvTitle) + (seeAll ? " [See All]: " : ": ") + tiles);
        }
        assertEquals(Arrays.asList(
                "Ride sharing Services [See All]: [Pathao (Bike), Pathao (Car), Shohoz (Bike), Shohoz (Car), "
                        + "OBHAI (Bike), OBHAI (Car), Piickme (Bike), Piickme (Car)]",
                "Public Transports: [Cng, Bus, Rickshaw, Dhaka Bus Routes]",
                "Train Services: [Train Vara, Train Timing, Train Tracking, Station Map]",
                "Other Services: [Promo Codes, Inter District Bus, Hotels, Flights]"), shown);

        // See All on the first section opens the ride-sharing list.
        rows.get(0).findViewById(R.id.tvSeeAll).performClick();
        assertEquals("hiver.farecalculator.ui.ridesharing.view.RideSharingActivity",
                shadowOf(landing).getNextStartedActivity().getComponent().getClassName());

        // The ad row is last: its image comes from the server, and a tap opens the ad's page.
        ImageView ad = rows.get(4).findViewById(R.id.ivAd);
        // The ad image loads asynchronously; a drawable on a visible view means the served image
        // arrived.
        assertTrue(PhoneStart.waitUntil(() -> ad.getDrawable() != null && ad.getVisibility() == View.VISIBLE));
        ad.performClick();
        assertEquals("https://fareapp.example/r/external1.html", shadowOf(landing).getNextStartedActivity().getDataString());
    }

    @Test
    public void bannersShowInThePagerAndTheServedUrlsAreSaved() throws Exception {
        // Swapping the served base URL marks every URL that came from this answer.
        serve(json -> json.replace("https://fare-app.example/", "https://served.example/"));
        ViewPager pager = startOrResume();
        assertEquals(View.VISIBLE, pager.getVisibility());
        // The served data holds three banners.
        assertEquals(3, pager.getAdapter().getCount());
        // Pages are created after layout and their images load later, so the test waits for the
        // first page's image.
        assertTrue(PhoneStart.waitUntil(() -> pager.getChildCount() > 0
                && ((ImageView) pager.getChildAt(0).findViewById(R.id.ivBanner)).getDrawable() != null));
        pager.getChildAt(0).findViewById(R.id.ivBanner).performClick();
        Intent page = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("hiver.farecalculator.ui.website.view.WebSiteActivity", page.getComponent().getClassName());
        // Title and URL come from the first banner in the served data.
        assertEquals("Compare ride fares https://served.example/offers/ride-fares.html",
                page.getStringExtra("title") + " " + page.getStringExtra("url"));

        SessionManager urls = FareApplication.getInstance().getSessionManager();
        // Once the served prefix is stripped, the saved URLs read as relative paths, which shows
        // each was saved from this answer.
        assertEquals("hotels/ flights/ railway/east_zone_fare.html railway/west_zone_fare.html blog/ railway/station_map.html uber/",
                String.join(" ", urls.getHotelUrlFromSharedPreferences(), urls.getFlightUrlFromSharedPreferences(),
                        urls.getTrainEastZoneUrlFromSharedPreferences(), urls.getTrainWestZoneUrlFromSharedPreferences(),
                        urls.getTravelBlogUrlFromSharedPreferences(), urls.getStationMapUrlFromSharedPreferences(),
                        urls.getUberUrlFromSharedPreferences()).replace("https://served.example/", ""));
    }

    /** Waits in real time, running the main looper, for the pager to show the page. */
    private static long waitForPage(ViewPager pager, int page, long start) throws InterruptedException {
        // Up to 15 s of real time; each pass advances the looper by 50 ms and sleeps 20 ms so work
        // timed in real time can progress.
        for (long end = System.currentTimeMillis() + 15000; pager.getCurrentItem() != page && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Fails if the page never came within the limit.
        assertEquals(page, pager.getCurrentItem());
        // Elapsed real time since the given start, which callers take before the screen is
        // created.
        return System.currentTimeMillis() - start;
    }

    @Test
    public void theTimerMovesTheBannersOnEveryFiveSecondsAndWraps() throws Exception {
        serve(json -> json);
        // The start is taken before the screen is built, so the bounds below include startup time.
        long start = System.currentTimeMillis();
        ViewPager pager = startOrResume();
        // The user swipes to the last banner; the first tick keeps it, the second wraps to the
        // first banner and the third moves on to the second.
        pager.setCurrentItem(2);
        // Two five-second ticks take at least 10000 ms, three take at least 15000 ms.
        assertTrue(waitForPage(pager, 0, start) >= 10000);
        assertTrue(waitForPage(pager, 1, start) >= 15000);
    }

    @Test
    public void updateDialogShowsOnceAndOnlyForAHigherServedVersion() throws Exception {
        // Neither version 1 nor version 0 is higher than the app's, so neither start shows a
        // dialog.
        serve(version("1"));
        startOrResume();
        serve(version("0"));
        startOrResume();
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        serve(version("2"));
        startOrResume();
        // A second start with the same higher version must not show the dialog again.
        startOrResume();
        // getShownDialogs holds every dialog shown in this test, so one means exactly one over all
        // four starts.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog update = ShadowDialog.getShownDialogs().get(0);
        ImageView image = update.findViewById(R.id.ivUpdate);
        assertTrue(update.isShowing());
        // The update image loads asynchronously.
        assertTrue(PhoneStart.waitUntil(() -> image.getDrawable() != null));
        image.performClick();
        // Tapping the image opens the store entry for the app's own package.
        assertEquals("market://details?id=hiver.farecalculator",
                shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void anUnparsableAnswerLeavesThePagerAndAnEmptyListHidesIt() throws Exception {
        serve(json -> json);
        ViewPager pager = startOrResume();
        PagerAdapter shown = pager.getAdapter();

        // A quoted string where a number is expected makes Gson throw JsonSyntaxException, which
        // appears in the log under the FareApplication tag.
        serve(version("\"two\""));
        // startOrResume is not used here, because the adapter is expected to stay the same.
        controller.pause().resume();
        assertTrue(PhoneStart.waitUntil(() -> ShadowLog.getLogsForTag("FareApplication").stream()
                .anyMatch(log -> log.throwable instanceof JsonSyntaxException)));
        // A failed parse keeps the old banners, keeps the pager visible and shows no update
        // dialog.
        assertSame(shown, pager.getAdapter());
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        // (?s) lets . cross newlines and the lazy .*? stops at the first ], so the banner array
        // becomes empty.
        serve(json -> json.replaceAll("(?s)\"banners\":\\[.*?\\]", "\"banners\":[]"));
        controller.pause().resume();
        // An empty banner list hides the pager.
        assertTrue(PhoneStart.waitUntil(() -> pager.getVisibility() == View.GONE));
    }

    @Test
    public void languageItemSwitchesAtOnceIsSavedAndTheAppStartsInIt() throws Exception {
        serve(json -> json);
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        assertEquals(DRAWER_EN, drawer(landing));
        // The toolbar title follows the language too.
        assertEquals("Fare Calculator", text(landing.findViewById(R.id.toolbar), R.id.tvTitle));
        assertEquals(SECTIONS_EN, shownSections(landing));

        switchLanguage(landing);
        assertEquals(DRAWER_BN, drawer(landing));
        assertEquals("ভাড়া ক্যালকুলেটর", text(landing.findViewById(R.id.toolbar), R.id.tvTitle));
        assertEquals(SECTIONS_BN, shownSections(landing));
        // The choice is saved in the session's shared preferences.
        assertEquals("bn", FareApplication.getInstance().getSessionManager().getLangFromSharedPreferences());

        // A new start of the app: resources come up in English, and the application applies the choice.
        FareUtils.setCurrentLanguage(app, "en");
        ((FareApplication) app).onCreate();
        // A fresh activity after onCreate shows Bengali, so the saved choice wins over the English
        // resources.
        LandingActivity restarted = Robolectric.buildActivity(LandingActivity.class).setup().get();
        assertEquals(DRAWER_BN, drawer(restarted));
        assertEquals(SECTIONS_BN, shownSections(restarted));

        // Switching again returns to English and saves that.
        switchLanguage(restarted);
        assertEquals(DRAWER_EN, drawer(restarted));
        assertEquals(SECTIONS_EN, shownSections(restarted));
        assertEquals("en", FareApplication.getInstance().getSessionManager().getLangFromSharedPreferences());
    }

    @Test
    public void asksForLocationThenShowsTheGpsDialogThatALaterFixCloses() throws Exception {
        serve(json -> json);
        // With location denied, the screen must ask for it at start.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(landing).getLastRequestedPermission();
        // Request code 1, coarse before fine; the results below are sent back with these same
        // values.
        assertEquals(1, asked.requestCode);
        String[] both = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        assertEquals(Arrays.asList(both), Arrays.asList(asked.requestedPermissions));

        // Results are fed straight to the callback because Robolectric never answers the request
        // itself.
        landing.onRequestPermissionsResult(1, both, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Location permission denied", ShadowToast.getTextOfLatestToast());
        // Denial shows a toast and no GPS dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Granted (coarse alone is enough) while location is off: the GPS dialog shows.
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, location counts as disabled.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Coarse is granted on the app as well as in the result array; fine stays denied.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        landing.onRequestPermissionsResult(1, both, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // The latest alert dialog is the GPS prompt.
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(gps.isShowing());
        assertEquals(landing.getString(R.string.loc_title), shadowOf(gps).getTitle().toString());

        // The user turns location on: a fix at (0, 0) is ignored, the next one closes the dialog.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Each point is simulated in turn, and the dialog must still be open before each one.
        for (double[] point : new double[][]{{0, 0}, {23.78, 90.40}}) {
            assertTrue(gps.isShowing());
            Location fix = new Location(LocationManager.NETWORK_PROVIDER);
            fix.setLatitude(point[0]);
            fix.setLongitude(point[1]);
            shadowOf(locationManager).simulateLocation(fix);
            // Delivery of the fix runs on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the second, non-zero fix closed the dialog.
        assertFalse(gps.isShowing());
    }
}
