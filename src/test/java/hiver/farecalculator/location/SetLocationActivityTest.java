/*
 * Robolectric tests that drive the place-picking screen through a typed search, a chosen
 * suggestion, a simulated device fix and a map drag, then check the intent that Set hands back.
 * Two shadows take part. One makes every Geocoder answer from a shared static list of places that
 * is refilled before each test. The other runs Filter work on the platform's worker thread, so
 * suggestions arrive later, as on a device. Helpers open the screen with a visible window, type
 * and wait for the adapter to report, and tap Set, asserting the screen finishes with RESULT_OK.
 * The last test checks the permission request and GPS dialog on this screen and on the fare
 * calculator.
 */
package hiver.farecalculator.location;

import static host.PhoneStart.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Filter;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;

import hiver.farecalculator.R;
import hiver.farecalculator.ServerRule;
import hiver.farecalculator.ui.farecalculator.view.FareCalculatorActivity;
import hiver.farecalculator.ui.location.view.SetLocationActivity;
import hiver.farecalculator.utils.CustomAutoCompleteView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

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
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Picking a point: address search, suggestions, device fix, map drag; and the location prompts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SetLocationActivityTest.HostGeocoder.class, SetLocationActivityTest.ThreadedFilter.class})
public class SetLocationActivityTest {

    /**
     * The host's geocoder: each Geocoder the app creates answers from PLACES (ShadowGeocoder keeps
     * its answers per instance, and the app makes a new Geocoder for every lookup). An unknown name
     * gives null, as the platform documents; a point gives the nearest place within 1 km.
     */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Shared static state read by every Geocoder instance, so it persists across tests until
         * setUp clears it. List order matters: both lookups keep the earliest entry on a match or
         * a tie.
         */
        static final List<Address> PLACES = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            for (Address a : PLACES) {
                if (a.getAddressLine(0).equals(name)) return new ArrayList<>(Collections.singletonList(a));
            }
            return null;
        }

        /**
         * Returns the single nearest place closer than 1000 m, or an empty list (never null) when
         * none is that close. Example: Kurmitola (23.8434) and Nikunja 2 (23.8493) share a
         * longitude and are about 650 m apart, so a centre north of their midpoint resolves to
         * Nikunja 2.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            List<Address> found = new ArrayList<>();
            // Starting the bound at 1000 m means any place 1 km or farther away can never be
            // picked.
            float best = 1000;
            // With a one-element array, distanceBetween stores only the distance in metres and no
            // bearings.
            float[] d = new float[1];
            for (Address a : PLACES) {
                Location.distanceBetween(lat, lng, a.getLatitude(), a.getLongitude(), d);
                // The strict comparison keeps the earlier entry when two places are equally
                // distant.
                if (d[0] < best) {
                    best = d[0];
                    found = new ArrayList<>(Collections.singletonList(a));
                }
            }
            return found;
        }
    }

    /** Filters on the platform's worker thread, as a device does (ShadowFilter filters inline). */
    @Implements(Filter.class)
    public static class ThreadedFilter {
        /**
         * Robolectric injects the Filter instance that this shadow stands in for.
         */
        @RealObject
        private Filter real;

        @Implementation
        protected void filter(CharSequence constraint, Filter.FilterListener listener) {
            reflector(FilterReflector.class, real).filter(constraint, listener);
        }

        @ForType(Filter.class)
        interface FilterReflector {
            @Direct
            void filter(CharSequence constraint, Filter.FilterListener listener);
        }
    }

    private static void place(String line, double lat, double lng) {
        Address a = new Address(Locale.US);
        a.setAddressLine(0, line);
        a.setLatitude(lat);
        a.setLongitude(lng);
        HostGeocoder.PLACES.add(a);
    }

    private final Context app = RuntimeEnvironment.getApplication();
    // The tests use this manager's shadow to turn providers and location on or off and to feed
    // fixes.
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    // JUnit 4 requires a @Rule field to be public.
    @Rule
    public final ServerRule server = new ServerRule();

    @Before
    public void setUp() {
        // Clearing first matters because PLACES is static; without it each test would append
        // duplicates behind the earlier entries.
        HostGeocoder.PLACES.clear();
        place("Gulshan 2, Dhaka, Bangladesh", 23.7949, 90.4143);
        place("GEC Circle, Chittagong, Bangladesh", 22.3590, 91.8218);
        place("Kurmitola", 23.8434, 90.3978);
        place("Nikunja 2, Dhaka 1229", 23.8493, 90.3978);
    }

    private static SetLocationActivity open() {
        // setup() carries the activity through create, start, resume and visible. Window focus is
        // then given as the platform would.
        SetLocationActivity screen = Robolectric.buildActivity(SetLocationActivity.class).setup().windowFocusChanged(true).get();
        // The window manager would show the window; the drop-down needs it (getWindowVisibility).
        Object root = ReflectionHelpers.callInstanceMethod(screen.getWindow().getDecorView(), "getViewRootImpl");
        ReflectionHelpers.callInstanceMethod(root, "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // Idling runs what the screen posted during startup, so the map callback has run before
        // any test touches the map.
        shadowOf(Looper.getMainLooper()).idle();   // the map arrives
        return screen;
    }

    private static CustomAutoCompleteView field(Activity screen) {
        return screen.findViewById(R.id.etAddress);
    }

    /** Taps the field and types, as the user does, and waits for the suggestions (or none). */
    private static CustomAutoCompleteView type(Activity screen, String text) throws InterruptedException {
        CustomAutoCompleteView field = screen.findViewById(R.id.etAddress);
        // The field is focused, marked as current focus and clicked, in that order, so the
        // drop-down treats it as an active, user-touched field.
        field.requestFocus();
        shadowOf(screen).setCurrentFocus(field);   // ShadowActivity reports focus only when told
        field.performClick();
        // A one-element array lets the anonymous observer set a flag the waiting lambda can read.
        boolean[] answered = {false};
        // The observer is registered before setText so the filter's answer cannot arrive unseen.
        // onInvalidated also counts because ArrayAdapter reports an empty result by invalidating,
        // not by a change.
        field.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                answered[0] = true;
            }

            @Override
            public void onInvalidated() {
                answered[0] = true;
            }
        });
        field.setText(text);
        // The test fails here if waitUntil reports that no answer came.
        assertTrue(waitUntil(() -> answered[0]));
        return field;
    }

    private static void search(Activity screen, String address) throws InterruptedException {
        // The search action makes the screen look the text up. Idling the main looper then
        // delivers whatever the lookup posted.
        type(screen, address).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean setShown(Activity screen) {
        // The tests treat a visible Set button as proof that a location was chosen; it stays
        // hidden when a lookup fails.
        return screen.findViewById(R.id.btnSet).getVisibility() == View.VISIBLE;
    }

    /** Taps Set and returns what the caller receives. */
    private static Intent set(Activity screen) {
        screen.findViewById(R.id.btnSet).performClick();
        // Tapping Set must finish the screen with RESULT_OK; the returned intent carries the lat,
        // lng, city and address extras.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    private static boolean showsText(View view, String text) {
        // Searches the tree depth-first for any TextView, buttons included, whose text equals the
        // given text exactly. An empty group or a non-text leaf gives false.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void searchedAddressMovesTheMapAndSetReturnsIt() throws Exception {
        SetLocationActivity screen = open();
        search(screen, "GEC Circle, Chittagong, Bangladesh");
        assertTrue(setShown(screen));
        MapView map = screen.findViewById(R.id.mvMap);
        // The latitude starts as NaN, so the assertion below fails if the map callback never runs.
        double[] latitude = {Double.NaN};
        map.getMapAsync(m -> latitude[0] = m.getCameraPosition().target.latitude);
        shadowOf(Looper.getMainLooper()).idle();
        // A tolerance of 1e-9 means the camera must sit exactly on the geocoded point, not merely
        // near it.
        assertEquals(22.3590, latitude[0], 1e-9);

        Intent result = set(screen);
        assertEquals(22.3590, result.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(91.8218, result.getDoubleExtra("lng", 0), 1e-9);
        assertEquals("Chittagong", result.getStringExtra("city"));
        assertEquals("GEC Circle, Chittagong, Bangladesh", result.getStringExtra("address"));
    }

    @Test
    public void addressTheGeocoderCannotPlaceShowsNoLocation() throws Exception {
        SetLocationActivity screen = open();
        // This name is not in PLACES, so getFromLocationName returns null.
        search(screen, "Nowhere Lane 99");
        assertFalse(setShown(screen));
        // The no-location text is polled because it may appear only after posted work runs.
        assertTrue(waitUntil(() -> showsText(screen.getWindow().getDecorView(), screen.getString(R.string.no_loc))));
    }

    @Test
    public void typingListsTheServersPlacesAndChoosingOneSetsIt() throws Exception {
        SetLocationActivity screen = open();
        // A lowercase fragment is typed; exactly one suggestion must come back.
        CustomAutoCompleteView field = type(screen, "gulsh");
        assertTrue(field.isPopupShowing());
        assertEquals(1, field.getAdapter().getCount());
        assertEquals("Gulshan 2, Dhaka, Bangladesh", field.getAdapter().getItem(0));

        // Selecting row 0 and then calling performCompletion accepts the suggestion as a tap on it
        // would.
        field.setListSelection(0);
        field.performCompletion();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setShown(screen));
        Intent result = set(screen);
        assertEquals("Dhaka", result.getStringExtra("city"));
        assertEquals(23.7949, result.getDoubleExtra("lat", 0), 1e-9);
        assertEquals("Gulshan 2, Dhaka, Bangladesh", result.getStringExtra("address"));
    }

    @Test
    public void deviceFixFillsTheAddressAndCity() {
        // Fine permission and an enabled GPS provider are set before the screen opens so it starts
        // listening for fixes on creation.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SetLocationActivity screen = open();
        // This fix is 0.0001° from the Chittagong place in each axis, about 15 m, so the reverse
        // lookup resolves to that place and fills the field.
        shadowOf(locations).simulateLocation(fix(22.3591, 91.8217));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("GEC Circle, Chittagong, Bangladesh", field(screen).getText().toString());
        assertEquals("Chittagong", set(screen).getStringExtra("city"));
    }

    @Test
    public void draggingTheMapReverseGeocodesTheNewCentre() throws Exception {
        SetLocationActivity screen = open();
        // The search centres the map on Kurmitola at 23.8434, 90.3978 before the drag.
        search(screen, "Kurmitola");   // names no city
        MapView map = screen.findViewById(R.id.mvMap);
        long t = SystemClock.uptimeMillis();
        // The pointer stays at x = 100 and moves from y = 100 to 400, a 300-pixel drag. The down
        // and move events all share one timestamp.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_UP, 400}};
        for (int[] move : moves) {
            map.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], 100, move[1], 0));
        }
        shadowOf(Looper.getMainLooper()).idle();

        // The drag moves the centre so that Nikunja 2 becomes the nearest place within 1 km. The
        // field and the result then take its line.
        assertEquals("Nikunja 2, Dhaka 1229", field(screen).getText().toString());
        assertTrue(setShown(screen));
        Intent result = set(screen);
        assertEquals("Dhaka", result.getStringExtra("city"));
        assertEquals("Nikunja 2, Dhaka 1229", result.getStringExtra("address"));
        // The returned latitude need only be within 0.001° (about 110 m) of the place.
        assertEquals(23.8493, result.getDoubleExtra("lat", 0), 0.001);
    }

    private static Location fix(double lat, double lng) {
        // Provider, accuracy, time and elapsed-realtime nanos are the fields Location.isComplete
        // requires, so the fix is not rejected as incomplete.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    @Test
    public void bothScreensAskForPermissionThenShowTheGpsDialogUntilAFix() {
        // Location is switched off before either screen is built, so both must ask for permission
        // and then prompt for GPS.
        shadowOf(locations).setLocationEnabled(false);
        // The fare screen is started with a service extra, as a landing tile starts it.
        Intent calculator = new Intent(app, FareCalculatorActivity.class).putExtra("service", "Pathao (Bike)");
        List<Activity> screens = Arrays.asList(
                Robolectric.buildActivity(FareCalculatorActivity.class, calculator).setup().get(), open());
        String[] both = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        for (Activity screen : screens) {
            // Each screen must have requested coarse and then fine location, in that order, under
            // request code 1.
            assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);
            assertEquals(Arrays.asList(both), Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions));
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(both);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        for (Activity screen : screens) {
            // Location is turned off again on every pass because the previous pass turned it on.
            shadowOf(locations).setLocationEnabled(false);
            screen.onRequestPermissionsResult(1, both, granted);
            // The most recent alert dialog belongs to the screen just given its permission result.
            AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(gps.isShowing());
            assertEquals(screen.getString(R.string.loc_title), shadowOf(gps).getTitle().toString());

            shadowOf(locations).setLocationEnabled(true);   // turned on from the quick settings
            shadowOf(locations).simulateLocation(fix(23.7949, 90.4143));
            shadowOf(Looper.getMainLooper()).idle();
            // The assertion message is the screen's class name, so a failure shows which screen
            // kept its dialog open.
            assertFalse(screen.getClass().getSimpleName(), gps.isShowing());
        }
    }
}
