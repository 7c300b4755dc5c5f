/*
 * Covers three list screens built from FareServices: the manual calculator that prices each
 * flagged service for a typed distance, the fare info list with a breakdown per service, and the
 * ride-sharing list whose rows each open a screen. Expected names and counts are read from
 * FareServices where possible, so the tests follow the app's own data and order.
 */
package hiver.farecalculator.fares;

import static host.PhoneStart.bindAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hiver.farecalculator.R;
import hiver.farecalculator.ServerRule;
import hiver.farecalculator.entity.ServiceModelEntity;
import hiver.farecalculator.ui.chalo.view.ChaloActivity;
import hiver.farecalculator.ui.farecalculator.view.FareCalculatorActivity;
import hiver.farecalculator.ui.fareinfo.view.FareInfoActivity;
import hiver.farecalculator.ui.manual.view.ManualActivity;
import hiver.farecalculator.ui.ridesharing.view.RideSharingActivity;
import hiver.farecalculator.ui.uber.view.UberActivity;
import hiver.farecalculator.utils.FareServices;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The manual calculator, the fare info list and the ride-sharing list. */
@RunWith(RobolectricTestRunner.class)
public class ManualAndInfoTest {

    /**
     * Keeps the test server running for each test, as the other screen tests do.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void manualCalculatorPricesEveryServiceForTheDistance() {
        ManualActivity screen = Robolectric.buildActivity(ManualActivity.class).setup().get();
        RecyclerView panel = screen.findViewById(R.id.rvServices);
        // With empty input a toast asks for a distance and no adapter is set, so the list is only
        // built from a valid number.
        screen.findViewById(R.id.manual_btnCalculate).performClick();
        assertEquals(screen.getString(R.string.enter_distance), ShadowToast.getTextOfLatestToast());
        assertNull(panel.getAdapter());

        EditText distance = screen.findViewById(R.id.manual_edtDistance);
        distance.requestFocus();
        // A lone decimal point is not a number and is handled like empty input.
        distance.setText(".");
        screen.findViewById(R.id.manual_btnCalculate).performClick();
        assertEquals(screen.getString(R.string.enter_distance), ShadowToast.getTextOfLatestToast());
        assertNull(panel.getAdapter());

        // At 10 km every service flagged for calculation gets a row, in list order.
        distance.setText("10");
        screen.findViewById(R.id.manual_btnCalculate).performClick();
        List<String> expected = new ArrayList<>();
        for (ServiceModelEntity s : FareServices.getInstance(screen).getServicesList()) {
            if (s.getShouldCalculate()) expected.add(s.getName());
        }
        List<String> names = new ArrayList<>();
        for (View row : bindAll(panel)) {
            names.add(text(row, R.id.tvService));
            if (text(row, R.id.tvService).equals("Pathao (Car)")) {
                assertEquals("Est. 240", text(row, R.id.tvFare));   // 40 + 20 x 10, no minutes
            }
        }
        assertEquals(expected, names);
    }

    @Test
    public void fareInfoListsEachServiceWithItsBreakdown() {
        FareInfoActivity screen = Robolectric.buildActivity(FareInfoActivity.class).setup().get();
        List<String> names = new ArrayList<>();
        for (View row : bindAll(screen.findViewById(R.id.rvServices))) {
            names.add(text(row, R.id.tvService));
            // The service name is the failure message, naming any row with an empty breakdown.
            assertTrue(text(row, R.id.tvService), text(row, R.id.tvBreakdown).length() > 0);
            if (text(row, R.id.tvService).equals("Cng")) {
                assertEquals(screen.getString(R.string.cng), text(row, R.id.tvBreakdown));
            }
        }
        // The count pins the whole list; any added or dropped service breaks it.
        assertEquals(21, names.size());
        // Checks two members and one non-member rather than the full list of names.
        assertTrue(names.contains("Bus") && names.contains("MUV") && !names.contains("Uber"));
    }

    @Test
    public void rideSharingListOpensEachService() {
        RideSharingActivity screen = Robolectric.buildActivity(RideSharingActivity.class).setup().get();
        List<View> rows = bindAll(screen.findViewById(R.id.rvServices));
        List<ServiceModelEntity> services = FareServices.getInstance(screen).getRideSharingServicesList();
        // One extra row: the last one is the ad, holding ivAd.
        assertEquals(services.size() + 1, rows.size());
        assertTrue(rows.get(rows.size() - 1).findViewById(R.id.ivAd) != null);
        for (int i = 0; i < services.size(); i++) {
            String name = services.get(i).getName();
            assertEquals(name, text(rows.get(i), R.id.tvService));
            rows.get(i).findViewById(R.id.rvItem).performClick();
            Intent opened = shadowOf(screen).getNextStartedActivity();
            // Two names open their own screens; every other row opens the fare calculator with its
            // name in the "service" extra.
            Class<?> expected = name.equals("Uber") ? UberActivity.class
                    : name.equals("Chalo") ? ChaloActivity.class : FareCalculatorActivity.class;
            assertEquals(name, expected.getName(), opened.getComponent().getClassName());
            // The first named screen gets no "service" extra check.
            if (expected != UberActivity.class) assertEquals(name, opened.getStringExtra("service"));
        }
    }
}
