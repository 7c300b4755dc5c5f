/*
 * Starts every activity the manifest declares, compares each against the layout it should show,
 * and binds every row of the app's own lists on it. The layout map must match the manifest
 * exactly. The size check fails when an activity is added or removed without updating the map, and
 * the lookup fails when a name is missing. ServerRule keeps the test server running for the
 * screens that load data.
 */
package hiver.farecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import host.PhoneStart;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every activity of the manifest starts with its layout, and the lists it shows bind. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void everyManifestActivityStartsWithItsLayoutAndItsListsBind() throws Exception {
        Map<String, Integer> layouts = new HashMap<>();
        layouts.put("LandingActivity", R.layout.activity_home);
        layouts.put("FareCalculatorActivity", R.layout.activity_calculator);
        layouts.put("SetLocationActivity", R.layout.activity_set_location);
        layouts.put("ManualActivity", R.layout.activity_manual);
        layouts.put("FareInfoActivity", R.layout.activity_fare_info);
        layouts.put("RideSharingActivity", R.layout.activity_ride_sharing);
        layouts.put("InterBusActivity", R.layout.activity_inter_district);
        layouts.put("ChaloActivity", R.layout.activity_chalo);
        layouts.put("RickshawActivity", R.layout.activity_rickshaw);
        layouts.put("LocalBusRoutesActivity", R.layout.activity_bus_routes);
        layouts.put("PromoCodeActivity", R.layout.activity_promo_code);
        layouts.put("TermsActivity", R.layout.activity_terms);
        layouts.put("TravelBlogActivity", R.layout.activity_travel_blog);
        layouts.put("UberActivity", R.layout.activity_uber);
        layouts.put("WebSiteActivity", R.layout.activity_website);
        layouts.put("TrainActivity", R.layout.activity_train);
        layouts.put("TrainTrackingActivity", R.layout.activity_train_tracking);

        // Under Robolectric, getPackageInfo with GET_ACTIVITIES lists the activities the app's
        // manifest declares.
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("hiver.farecalculator", PackageManager.GET_ACTIVITIES).activities;
        assertEquals(layouts.size(), activities.length);
        for (ActivityInfo info : activities) {
            // The greedy pattern removes everything up to the last dot, so
            // hiver.farecalculator.ui.chalo.view.ChaloActivity becomes ChaloActivity.
            String name = info.name.replaceAll(".*\\.", "");
            Integer layout = layouts.get(name);
            assertNotNull("no layout known for " + name, layout);
            // The intent has no component because buildActivity sets it from the class. It carries
            // every extra a screen may read, and only the Chalo screen gets Chalo as its service.
            Intent intent = new Intent()
                    .putExtra("service", name.contains("Chalo") ? "Chalo" : "Pathao (Bike)")
                    .putExtra("title", "Page").putExtra("url", "https://fare-app.example/page.html");
            Activity screen = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
                    .setup().get();
            // Inflating with a parent but attachToRoot false resolves the root's layout params
            // without attaching the view. The inflated copy serves only as the list of ids to look
            // for.
            View expected = LayoutInflater.from(screen).inflate(layout, new FrameLayout(screen), false);
            assertHasIdsOf(name, expected, screen);
            // A failing bind is rethrown as an AssertionError that names the screen, which the
            // bare exception would not do.
            try {
                bindLists(screen.getWindow().getDecorView());
            } catch (RuntimeException e) {
                throw new AssertionError(name + ": a list row does not bind", e);
            }
        }
    }

    /** Every view id of the layout is found in the started screen. */
    private static void assertHasIdsOf(String screenName, View layoutView, Activity screen) {
        // Views without an id are skipped, but their children are still walked.
        if (layoutView.getId() != View.NO_ID) {
            assertNotNull(screenName + " lacks " + screen.getResources().getResourceEntryName(layoutView.getId()),
                    screen.findViewById(layoutView.getId()));
        }
        if (layoutView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) layoutView).getChildCount(); i++) {
                assertHasIdsOf(screenName, ((ViewGroup) layoutView).getChildAt(i), screen);
            }
        }
    }

    /** Every row of every list of the app that the screen shows binds, nested lists too. */
    private static void bindLists(View view) {
        // Only adapters whose classes are in the hiver packages are bound, so library lists are
        // left alone.
        RecyclerView.Adapter<?> adapter = view instanceof RecyclerView ? ((RecyclerView) view).getAdapter() : null;
        if (adapter != null && adapter.getClass().getName().startsWith("hiver.")) {
            // PhoneStart.bindAll returns the bound rows, and recursing into each row finds lists
            // nested inside it.
            for (View row : PhoneStart.bindAll((RecyclerView) view)) {
                bindLists(row);
            }
        }
        // Children are walked whether or not the view is a list, so lists deeper in the hierarchy
        // are reached too.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                bindLists(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
