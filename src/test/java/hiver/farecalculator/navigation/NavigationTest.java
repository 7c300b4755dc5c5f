/*
 * Robolectric tests on the landing screen. Each drawer item, toolbar icon and service tile is
 * triggered, and the next started intent is reduced to one string and compared with an expected
 * list. That string is the target class's simple name or the action and data, followed by
 * whichever of the service, title and url extras are present. The train tile opens a bottom sheet
 * whose two rows each start a screen. With no active network, the checked paths show the
 * no-internet dialog instead. With both providers off, two landing screens each show a location
 * dialog, and a later fix closes only the newer one's.
 */
package hiver.farecalculator.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;

import hiver.farecalculator.FareApplication;
import hiver.farecalculator.R;
import hiver.farecalculator.ServerRule;
import hiver.farecalculator.ui.landing.view.LandingActivity;
import host.PhoneStart;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResolveInfo;

/** The drawer items and landing tiles open their screens; location fixes reach the screen. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    @Rule
    public final ServerRule server = new ServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantLocation() {
        // Both location permissions are granted before every test, so no screen stops at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The started screen's simple name and its service, title and url extras. */
    private static String opened(LandingActivity landing) {
        // getNextStartedActivity removes the intent it returns, so each call reads the next start.
        // It gives null when the action started nothing.
        Intent intent = shadowOf(landing).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // An explicit intent keeps only the class's simple name, so "a.b.ManualActivity" becomes
        // "ManualActivity". An implicit intent shows its action and its data.
        String name = intent.getComponent() != null
                ? intent.getComponent().getClassName().replaceAll(".*\\.", "") : intent.getAction() + " " + intent.getData();
        // The extras are appended in this fixed order and only when present, which gives strings
        // such as "WebSiteActivity Contributors" followed by the url.
        for (String key : new String[]{"service", "title", "url"}) {
            if (intent.hasExtra(key)) {
                name += " " + intent.getStringExtra(key);
            }
        }
        return name;
    }

    @Test
    public void eachDrawerItemAndToolbarIconOpensItsScreen() {
        Intent facebook = new Intent(Intent.ACTION_VIEW, Uri.parse("https://web.facebook.com/fareapp.example"));
        // Registering a handler lets the browse intent resolve to an activity when the screen
        // looks one up.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(facebook,
                ShadowResolveInfo.newResolveInfo("Browser", "org.browser"));
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        Menu drawer = ((NavigationView) landing.findViewById(R.id.nav_view)).getMenu();
        int[] items = {R.id.nav_home, R.id.nav_manual, R.id.nav_promo, R.id.nav_info, R.id.nav_blog,
            R.id.nav_contributors, R.id.nav_like, R.id.nav_terms};
        // The expected strings pair with the items by index. The home item expects null because it
        // starts nothing.
        String[] expected = {null, "ManualActivity", "PromoCodeActivity", "FareInfoActivity", "TravelBlogActivity",
            "WebSiteActivity Contributors https://web.company.example/community-contributor/?utm_source=app_banner&utm_medium=in_app",
            "android.intent.action.VIEW https://web.facebook.com/fareapp.example", "TermsActivity"};
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction returns true only when the menu item was handled.
            assertTrue(drawer.performIdentifierAction(items[i], 0));
            assertEquals(expected[i], opened(landing));
        }
        landing.findViewById(R.id.ivEmail).performClick();
        assertEquals("android.intent.action.SENDTO mailto:contact@fare-app.example", opened(landing));
        landing.findViewById(R.id.ivLike).performClick();
        // The toolbar like icon must start the same intent as the drawer's like item, expected[6].
        assertEquals(expected[6], opened(landing));
    }

    @Test
    public void eachLandingTileOpensItsScreen() throws Exception {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // The banner answer saves the served URLs; the served hotel URL differs from the built-in one.
        assertTrue(PhoneStart.waitUntil(() -> FareApplication.getInstance().getSessionManager()
                .getHotelUrlFromSharedPreferences().equals("https://fare-app.example/hotels/")));
        List<String> seen = new ArrayList<>();
        // Outer rows without a nested service list are skipped; the tiles of each nested list are
        // bound and tapped in order.
        for (View row : PhoneStart.bindAll(landing.findViewById(R.id.rvServices))) {
            if (row.findViewById(R.id.rvServices) == null) {
                continue;
            }
            for (View tile : PhoneStart.bindAll(row.findViewById(R.id.rvServices))) {
                String title = ((TextView) tile.findViewById(R.id.tvService)).getText().toString();
                tile.findViewById(R.id.rvItem).performClick();
                // The train tile opens a sheet, not a screen, so its two sheet rows are recorded
                // as separate entries.
                if (title.equals("Train Vara")) {
                    seen.add(trainSheetRow(landing, tile, R.id.rlFareEast));
                    seen.add(trainSheetRow(landing, tile, R.id.rlFareWest));
                } else {
                    seen.add(title + ": " + opened(landing));
                }
            }
        }
        List<String> expected = new ArrayList<>();
        // The ten ride services come first, in this order, and each opens the fare calculator with
        // its name as the service extra.
        for (String service : new String[]{"Pathao (Bike)", "Pathao (Car)", "Shohoz (Bike)", "Shohoz (Car)",
            "OBHAI (Bike)", "OBHAI (Car)", "Piickme (Bike)", "Piickme (Car)", "Cng", "Bus"}) {
            expected.add(service + ": FareCalculatorActivity " + service);
        }
        String railway = "https://fare-app.example/railway/";
        expected.addAll(Arrays.asList("Rickshaw: RickshawActivity", "Dhaka Bus Routes: LocalBusRoutesActivity",
                "East: TrainActivity Train Fare (East Zone) " + railway + "east_zone_fare.html",
                "West: TrainActivity Train Fare (West Zone) " + railway + "west_zone_fare.html",
                "Train Timing: TrainActivity Train Timing " + railway + "train_timing.html",
                "Train Tracking: TrainTrackingActivity Train Tracking " + railway + "train_tracking.html",
                "Station Map: TrainActivity Station Map " + railway + "station_map.html",
                "Promo Codes: PromoCodeActivity", "Inter District Bus: InterBusActivity",
                "Hotels: WebSiteActivity Hotels https://fare-app.example/hotels/",
                "Flights: WebSiteActivity Flights https://fare-app.example/flights/"));
        // The list comparison is order-sensitive, so the tiles must appear in exactly this
        // sequence.
        assertEquals(expected, seen);
    }

    /** The Train Vara tile was tapped: its sheet shows, and the given row closes it and opens a screen. */
    private static String trainSheetRow(LandingActivity landing, View trainVaraTile, int row) {
        // The east row closed the sheet, so for the west row the tile is tapped again to reopen
        // it. The first tap came from the caller's loop.
        if (row == R.id.rlFareWest) {
            trainVaraTile.findViewById(R.id.rvItem).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the tile itself must start no screen.
        assertNull(shadowOf(landing).getNextStartedActivity());
        DialogFragment sheet = (DialogFragment) landing.getSupportFragmentManager().findFragmentByTag("trainBottomSheet");
        assertTrue(sheet.getDialog().isShowing());
        sheet.getView().findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the sheet is dismissed its dialog may be null, so a null dialog also counts as
        // closed.
        assertFalse(sheet.getDialog() != null && sheet.getDialog().isShowing());
        return (row == R.id.rlFareEast ? "East: " : "West: ") + opened(landing);
    }

    @Test
    public void offlineTheCheckedWaysShowTheNoInternetDialogInstead() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device counts as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // Opening the screen offline already shows one dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Menu drawer = ((NavigationView) landing.findViewById(R.id.nav_view)).getMenu();
        drawer.performIdentifierAction(R.id.nav_promo, 0);
        drawer.performIdentifierAction(R.id.nav_terms, 0);
        View row = PhoneStart.bindAll(landing.findViewById(R.id.rvServices)).get(0);
        PhoneStart.bindAll(row.findViewById(R.id.rvServices)).get(0).performClick();
        assertNull(shadowOf(landing).getNextStartedActivity());
        // Four dialogs: the one shown on opening, plus one each for promo, terms and the first
        // tile, none of which started a screen.
        assertEquals(4, ShadowDialog.getShownDialogs().size());
        assertEquals(landing.getString(R.string.internet_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void locationFixReachesTheScreenThatAskedLast() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, each landing screen shows a location dialog as it starts.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Robolectric.buildActivity(LandingActivity.class).setup();
        // The latest alert dialog is read right after each build, so each variable holds the
        // dialog of a different screen.
        Dialog firstAsked = ShadowAlertDialog.getLatestAlertDialog();
        Robolectric.buildActivity(LandingActivity.class).setup();
        Dialog lastAsked = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(firstAsked != lastAsked && firstAsked.isShowing() && lastAsked.isShowing());

        // The user turns location on; the next fix closes the location dialog of the last screen only.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.78);
        fix.setLongitude(90.40);
        // The fix is fed only after GPS is turned back on.
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(firstAsked.isShowing());
        assertFalse(lastAsked.isShowing());
    }
}
