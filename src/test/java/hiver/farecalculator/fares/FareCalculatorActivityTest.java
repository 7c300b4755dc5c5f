/*
 * Drives the single-service fare screen through Robolectric. Each test opens
 * FareCalculatorActivity with a "service" extra and fills the start and end fields by answering
 * the set-location request the screen starts. It then presses Calculate and waits for the result
 * panel, since the distance and duration come back asynchronously from the test server. Expected
 * fares are worked out by hand from the served distance and minutes. The list of other services is
 * rebuilt from FareServices, so it follows the app's own data. Further tests cover the app button,
 * the manual hint for trips between cities, the straight-line fallback and missing input.
 */
package hiver.farecalculator.fares;

import static host.PhoneStart.bindAll;
import static host.PhoneStart.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import hiver.farecalculator.R;
import hiver.farecalculator.ServerRule;
import hiver.farecalculator.entity.ServiceModelEntity;
import hiver.farecalculator.ui.farecalculator.view.FareCalculatorActivity;
import hiver.farecalculator.ui.location.view.SetLocationActivity;
import hiver.farecalculator.ui.manual.view.ManualActivity;
import hiver.farecalculator.utils.FareServices;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The fare calculator for one service, against the replacement Distance Matrix server. */
@RunWith(RobolectricTestRunner.class)
public class FareCalculatorActivityTest {

    /**
     * The rule runs the test server for each test; every calculation here depends on its distance
     * and duration answers.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * setup() creates, starts and resumes the screen, with the service named in the "service"
     * extra.
     */
    private static FareCalculatorActivity open(String service) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FareCalculatorActivity.class).putExtra("service", service);
        return Robolectric.buildActivity(FareCalculatorActivity.class, intent).setup().get();
    }

    /** Taps the start or end field and answers the set-location screen it opened. */
    private static void pick(Activity screen, int field, double lat, double lng, String city, String address) {
        // The click must start SetLocationActivity for a result; the shadow hands back that very
        // intent so the reply can be matched to it.
        screen.findViewById(field).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SetLocationActivity.class.getName(), asked.getComponent().getClassName());
        // Answers with RESULT_OK and lat, lng, city and address extras; the field showing the
        // address afterwards proves the result was taken.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("lat", lat).putExtra("lng", lng).putExtra("city", city).putExtra("address", address));
        assertEquals(address, ((TextView) screen.findViewById(field)).getText().toString());
    }

    /** Picks Motijheel to Uttara Sector 7 in Dhaka, 28.3 km by road, and presses Calculate. */
    private static void calculateMotijheelToUttara(Activity screen) {
        // Both ends lie in the same city, which keeps the screen on the result panel rather than
        // the manual hint (see the between-cities test).
        pick(screen, R.id.tvStart, 23.70, 90.40, "Dhaka", "Motijheel, Dhaka");
        pick(screen, R.id.tvEnd, 23.89601, 90.40, "Dhaka", "Uttara Sector 7, Dhaka");
        // The calculation finishes asynchronously, so callers wait for the result panel before
        // reading it.
        screen.findViewById(R.id.main_layoutCalculate).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void calculateShowsDistanceFareAndTheOtherServices() throws Exception {
        FareCalculatorActivity screen = open("Pathao (Bike)");
        calculateMotijheelToUttara(screen);
        // waitUntil returns false if the panel never appears, so a timeout fails here rather than
        // at a later text check.
        assertTrue(waitUntil(() -> shown(screen, R.id.main_layoutResult)));

        // The server answers "28.3 km" and "1 hour 25 mins": 25 + 12 x 28.3 + 0.5 x 85.
        assertEquals("28.3 km", text(screen, R.id.main_txtDistance));
        // 25 + 339.6 + 42.5 = 407.1, shown as 407 without its fraction.
        assertEquals("407 Tk", text(screen, R.id.main_txtFare));
        // On a same-city trip the manual hint stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.main_layoutManual).getVisibility());

        // The expected order is the FareServices list order, keeping only services flagged for
        // calculation and skipping the one already priced at the top.
        List<String> expected = new ArrayList<>();
        for (ServiceModelEntity s : FareServices.getInstance(screen).getServicesList()) {
            if (s.getShouldCalculate() && !s.getName().equals("Pathao (Bike)")) expected.add(s.getName());
        }
        List<String> names = new ArrayList<>();
        for (View row : bindAll(screen.findViewById(R.id.rvServices))) {
            String name = ((TextView) row.findViewById(R.id.tvService)).getText().toString();
            names.add(name);
            // Only this row's figures are checked; its first 2 km are in the base fare, so the
            // per-km rate applies to 28.3 - 2 = 26.3 km, and 85 + 894.2 + 361.25 = 1340.45 shows
            // as 1340.
            if (name.equals("Toma Taxi")) {
                // 85 for 2 km + 34 x 26.3 + 4.25 x 85
                assertEquals("Est. 1340", ((TextView) row.findViewById(R.id.tvFare)).getText().toString());
                // The per-minute waiting charge is shown apart from the estimate.
                assertEquals("+ 4.25 BDT/min", ((TextView) row.findViewById(R.id.tvWaitingCharge)).getText().toString());
            }
        }
        // Comparing whole lists also checks order and that no unflagged service appears.
        assertEquals(expected, names);
    }

    @Test
    public void metresAndWholeHoursArePricedInTheirUnits() throws Exception {
        FareCalculatorActivity screen = open("Pathao (Bike)");
        pick(screen, R.id.tvStart, 23.78, 90.40, "Dhaka", "Banani, Dhaka");
        pick(screen, R.id.tvEnd, 23.78588, 90.40, "Dhaka", "Gulshan 2, Dhaka");
        screen.findViewById(R.id.main_layoutCalculate).performClick();
        assertTrue(waitUntil(() -> shown(screen, R.id.main_layoutResult)));

        // "850 m" and "3 mins": 25 + 12 x 0.85 + 0.5 x 3 is under the 40 Tk minimum.
        assertEquals("0.85 km", text(screen, R.id.main_txtDistance));
        // 25 + 10.2 + 1.5 = 36.7, below the minimum, so 40 is shown.
        assertEquals("40 Tk", text(screen, R.id.main_txtFare));

        // Only the end changes; the start from the first calculation is kept.
        pick(screen, R.id.tvEnd, 23.5033, 90.40, "Dhaka", "Narayanganj, Dhaka");
        screen.findViewById(R.id.main_layoutCalculate).performClick();
        // Waits on the distance text rather than the panel, because the panel is already visible
        // from the first calculation.
        assertTrue(waitUntil(() -> text(screen, R.id.main_txtDistance).equals("40.0 km")));
        // "40.0 km" and "2 hours": 25 + 12 x 40 + 0.5 x 120.
        assertEquals("565 Tk", text(screen, R.id.main_txtFare));
    }

    @Test
    public void aDecimalCommaLocaleStillSendsPointedCoordinates() throws Exception {
        // Saves the default locale so the finally block can restore it for later tests in the same
        // JVM.
        Locale before = Locale.getDefault();
        // The German locale writes decimals with a comma; coordinates formatted with it would
        // break both the request and the map link.
        Locale.setDefault(Locale.GERMANY);
        try {
            FareCalculatorActivity screen = open("Pathao (Bike)");
            calculateMotijheelToUttara(screen);
            assertTrue(waitUntil(() -> shown(screen, R.id.main_layoutResult)));
            // The same 28.3 km as in the first test shows the request was answered just as under
            // the default locale.
            assertEquals("28.3 km", text(screen, R.id.main_txtDistance));

            // The map link carries both ends with six decimals and a point separator, so 23.89601
            // appears as 23.896010.
            screen.findViewById(R.id.main_layoutMap).performClick();
            assertEquals("https://maps.google.com/maps?saddr=23.700000,90.400000&daddr=23.896010,90.400000",
                    shadowOf(screen).getNextStartedActivity().getDataString());
        } finally {
            // Restored even when an assertion fails, since the default locale is JVM-wide.
            Locale.setDefault(before);
        }
    }

    @Test
    public void withNoStoreAppTheStorePageOpensInTheBrowser() {
        FareCalculatorActivity screen = open("Pathao (Bike)");
        // With checkActivities on, starting an intent that no activity resolves throws, as on a
        // device, instead of merely being recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A fake browser registered for https VIEW intents makes only the web form of the store
        // link resolvable.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        String page = "https://play.google.com/store/apps/details?id=com.pathao.user";

        // The store-app link cannot resolve, so the screen falls back to the https store page.
        screen.findViewById(R.id.tvUseApp).performClick();
        assertEquals(page, shadowOf(screen).getNextStartedActivity().getDataString());

        // The manual calculator must reach the same page when the row for this service is tapped.
        ManualActivity manual = Robolectric.buildActivity(ManualActivity.class).setup().get();
        ((TextView) manual.findViewById(R.id.manual_edtDistance)).setText("10");
        manual.findViewById(R.id.manual_btnCalculate).performClick();
        for (View row : bindAll(manual.findViewById(R.id.rvServices))) {
            if (((TextView) row.findViewById(R.id.tvService)).getText().toString().equals("Pathao (Bike)")) {
                row.findViewById(R.id.rvItem).performClick();
            }
        }
        assertEquals(page, shadowOf(manual).getNextStartedActivity().getDataString());
    }

    @Test
    public void betweenCitiesShowsTheManualHintWhichOpensTheManualCalculator() throws Exception {
        FareCalculatorActivity screen = open("Pathao (Bike)");
        pick(screen, R.id.tvStart, 23.70, 90.40, "Dhaka", "Motijheel, Dhaka");
        // The end lies in another city, which switches the screen to the manual hint.
        pick(screen, R.id.tvEnd, 22.359, 91.8218, "Chittagong", "GEC Circle, Chittagong");
        screen.findViewById(R.id.main_layoutCalculate).performClick();
        assertTrue(waitUntil(() -> shown(screen, R.id.main_layoutManual)));

        // Only the prefix of the hint text is checked.
        assertTrue(text(screen, R.id.main_txtManual).startsWith("Total Distance "));
        // The result panel stays hidden while the hint shows.
        assertEquals(View.GONE, screen.findViewById(R.id.main_layoutResult).getVisibility());
        // Tapping the hint opens the manual calculator.
        screen.findViewById(R.id.main_layoutManual).performClick();
        assertEquals(ManualActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreachableServerFallsBackToTheStraightLine() throws Exception {
        int closed;
        // Binding port 0 takes a free port; closing the socket at once leaves nothing listening
        // there, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Sets the fare.server property to that dead port before the screen is opened.
        System.setProperty("fare.server", "http://127.0.0.1:" + closed);
        FareCalculatorActivity screen = open("Pathao (Bike)");
        calculateMotijheelToUttara(screen);
        assertTrue(waitUntil(() -> shown(screen, R.id.main_layoutResult)));

        // 21.7 km as the crow flies, times 1.5, and one minute: 25 + 12 x 32.56 + 0.5.
        assertEquals("32.6 km", text(screen, R.id.main_txtDistance));
        // 25 + 390.72 + 0.5 = 416.22 shows as 416, and 32.56 km shows as 32.6 km.
        assertEquals("416 Tk", text(screen, R.id.main_txtFare));
    }

    @Test
    public void calculateWithoutStartOrEndAsksForThem() {
        FareCalculatorActivity screen = open("Pathao (Bike)");
        // With neither end set, a toast asks for them.
        screen.findViewById(R.id.main_layoutCalculate).performClick();
        assertEquals(screen.getString(R.string.no_start_dest), ShadowToast.getTextOfLatestToast());

        // One end alone is still not enough, and no dialog is shown in place of the toast.
        pick(screen, R.id.tvStart, 23.70, 90.40, "Dhaka", "Motijheel, Dhaka");
        screen.findViewById(R.id.main_layoutCalculate).performClick();
        assertEquals(screen.getString(R.string.no_start_dest), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void breakdownDialogAndUseApp() {
        FareCalculatorActivity screen = open("Pathao (Bike)");
        // Tapping the fare shows a dialog whose message is the service's breakdown string
        // resource.
        screen.findViewById(R.id.rlFare).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.pathao), shadowOf(dialog).getMessage().toString());

        // Not installed: the store page.
        screen.findViewById(R.id.tvUseApp).performClick();
        // checkActivities is off in this test, so the store-app intent is recorded even though
        // nothing resolves it.
        assertEquals("market://details?id=com.pathao.user", shadowOf(screen).getNextStartedActivity().getDataString());
        // Installed: the app itself.
        ComponentName app = new ComponentName("com.pathao.user", "com.pathao.user.MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher activity registered for the package makes it count as installed, so the
        // button starts that activity.
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(app, launcher);
        screen.findViewById(R.id.tvUseApp).performClick();
        assertEquals(app, shadowOf(screen).getNextStartedActivity().getComponent());

        // A service with only a phone number dials it.
        FareCalculatorActivity taxi = open("Toma Taxi");
        // A service with no app gets the "Call Now" label instead.
        assertEquals("Call Now", text(taxi, R.id.tvUseApp));
        taxi.findViewById(R.id.tvUseApp).performClick();
        Intent dial = shadowOf(taxi).getNextStartedActivity();
        // ACTION_DIAL only fills in the number; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:09612667070", dial.getDataString());
    }
}
