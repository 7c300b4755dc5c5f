/*
 * Exercises the inter-district bus screen: once routes load, each card opens a searchable city
 * picker dialog, and choosing a city on both sides makes the screen fetch that pair's tickets from
 * the test server. Matching tickets fill the list; none, or a failed request, show the not-found
 * panel instead. Helpers open a picker, filter it and pick a row, idling the main looper after
 * each tap so the dialog fragment's work runs before any check. Other tests cover case-insensitive
 * search, a picker that survives rotation and the offline dialog.
 */
package hiver.farecalculator.interbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hiver.farecalculator.R;
import hiver.farecalculator.ServerRule;
import hiver.farecalculator.fragments.InterDistrictCityFragment;
import hiver.farecalculator.ui.interbus.view.InterBusActivity;
import hiver.farecalculator.ui.website.view.WebSiteActivity;
import host.PhoneStart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Inter-district bus tickets: routes, cities and tickets from the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class InterBusActivityTest {
    /**
     * Each test gets a running server; one test stops it midway to force a failed request.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void pickingStartAndEndListsThatPairsTickets() throws Exception {
        InterBusActivity screen = openWithRoutes();
        // Before any search the picker lists all six cities in the served order.
        View picker = openPicker(screen, R.id.cvStartFrom);
        assertEquals(Arrays.asList("Dhaka", "Chittagong", "Sylhet", "Cox's Bazar", "Rajshahi", "Khulna"), names(picker));
        // Lower-case "dha" still matches Dhaka.
        type(picker, "dha");
        assertEquals(Arrays.asList("Dhaka"), names(picker));
        choose(picker, 0);
        assertEquals("Dhaka", text(screen, R.id.tvStartFrom));
        // With one side chosen no ticket request is made yet, so the list is empty.
        assertEquals(0, tickets(screen).size());

        choose(filtered(openPicker(screen, R.id.cvEndTo), "chi", "Chittagong"), 0);
        assertEquals("Chittagong", text(screen, R.id.tvEndTo));
        // The ticket fetch is asynchronous, so the test waits for three rows.
        assertTrue(PhoneStart.waitUntil(() -> tickets(screen).size() == 3));
        List<View> rows = tickets(screen);
        // AC and non-AC tickets get different card backgrounds.
        assertTicket(rows.get(0), "Green Line", "Dhaka - Chittagong", "AC", "Volvo B9R", "BDT 1200", R.drawable.bg_ac_ticket);
        assertTicket(rows.get(1), "Hanif Enterprise", "Dhaka - Chittagong", "Non AC", "Hino AK1J", "BDT 680", R.drawable.bg_non_ac_ticket);
        // Only the third row's bus name is checked.
        assertEquals("Shohagh Paribahan", text(rows.get(2), R.id.tvBusName));
        assertEquals(View.GONE, screen.findViewById(R.id.llNotFound).getVisibility());

        // Changing the end alone fetches again for the new pair; Dhaka to Rajshahi has no tickets.
        choose(filtered(openPicker(screen, R.id.cvEndTo), "raj", "Rajshahi"), 0);
        assertTrue(PhoneStart.waitUntil(() -> screen.findViewById(R.id.llNotFound).getVisibility() == View.VISIBLE));
        assertEquals(screen.getString(R.string.ticket_not_found), text(screen, R.id.tvNotFound));
        // The earlier three rows are cleared rather than left under the not-found panel.
        assertEquals(0, tickets(screen).size());

        // From the not-found panel the add link opens the web screen with a form title and URL.
        screen.findViewById(R.id.tvAddVara).performClick();
        Intent form = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebSiteActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("Add New Ticket", form.getStringExtra("title"));
        assertTrue(form.getStringExtra("url").startsWith("https://docs.google.com/forms/"));
    }

    @Test
    public void searchIgnoresCaseAndClearingItRestoresAllRoutes() throws Exception {
        View picker = openPicker(openWithRoutes(), R.id.cvStartFrom);
        // "A" matches five of six cities because case is ignored; Sylhet has no a.
        filtered(picker, "A", "Dhaka", "Chittagong", "Cox's Bazar", "Rajshahi", "Khulna");
        // "AZ" narrows the list to Cox's Bazar.
        filtered(picker, "AZ", "Cox's Bazar");
        // No city contains q, so the list is empty.
        filtered(picker, "q", new String[0]);
        // Clearing the query brings back all six cities.
        type(picker, "");
        assertEquals(6, names(picker).size());
    }

    @Test
    public void ticketsOfANewPairReplaceNotFoundAndAFailedRequestShowsNotFound() throws Exception {
        InterBusActivity screen = openWithRoutes();
        choose(filtered(openPicker(screen, R.id.cvStartFrom), "dha", "Dhaka"), 0);
        choose(filtered(openPicker(screen, R.id.cvEndTo), "khu", "Khulna"), 0);
        // Dhaka to Khulna has no tickets.
        assertTrue(PhoneStart.waitUntil(() -> screen.findViewById(R.id.llNotFound).getVisibility() == View.VISIBLE));

        choose(filtered(openPicker(screen, R.id.cvEndTo), "syl", "Sylhet"), 0);
        // A pair with tickets hides the not-found panel again.
        assertTrue(PhoneStart.waitUntil(() -> tickets(screen).size() == 2));
        assertEquals(View.GONE, screen.findViewById(R.id.llNotFound).getVisibility());
        assertEquals("Ena Transport", text(tickets(screen).get(0), R.id.tvBusName));

        // Stopping the server makes the next ticket request fail.
        server.get().stop();
        choose(filtered(openPicker(screen, R.id.cvEndTo), "cox", "Cox's Bazar"), 0);
        assertTrue(PhoneStart.waitUntil(() -> screen.findViewById(R.id.llNotFound).getVisibility() == View.VISIBLE));
        // A failed request shows not-found and empties the list rather than keeping the Sylhet
        // tickets.
        assertEquals(0, tickets(screen).size());
    }

    @Test
    public void aPickerOpenWhileTheScreenRotatesStillSetsItsSide() throws Exception {
        ActivityController<InterBusActivity> controller = Robolectric.buildActivity(InterBusActivity.class).setup();
        // The start card's listener is the sign that routes have arrived.
        assertTrue(PhoneStart.waitUntil(() -> controller.get().findViewById(R.id.cvStartFrom).hasOnClickListeners()));
        openPicker(controller.get(), R.id.cvStartFrom);
        // recreate() destroys and rebuilds the activity; the fragment manager restores the open
        // dialog fragment into the new one.
        InterBusActivity screen = controller.recreate().get();
        // Lets the restored fragment attach and show its dialog before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View picker = screen.getSupportFragmentManager().findFragmentByTag("").getView();
        choose(filtered(picker, "dha", "Dhaka"), 0);
        // The restored picker still sets the start side on the new activity, and the end stays
        // empty.
        assertEquals("Dhaka", text(screen, R.id.tvStartFrom));
        assertEquals("", text(screen, R.id.tvEndTo));
    }

    @Test
    public void offlineTheScreenSaysSoAndThePickersStayShut() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        InterBusActivity screen = Robolectric.buildActivity(InterBusActivity.class).setup().get();
        // The screen shows the internet message in a dialog at start.
        assertEquals(screen.getString(R.string.internet_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        screen.findViewById(R.id.cvStartFrom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No picker fragment was added, so the card tap did nothing.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(""));
    }

    /**
     * Returns only after the end card has a click listener, which these tests take as a sign that
     * routes were loaded.
     */
    private static InterBusActivity openWithRoutes() throws InterruptedException {
        InterBusActivity screen = Robolectric.buildActivity(InterBusActivity.class).setup().get();
        assertTrue(PhoneStart.waitUntil(() -> screen.findViewById(R.id.cvEndTo).hasOnClickListeners()));
        return screen;
    }

    /** Taps the card and returns the content of the city dialog it shows. */
    private static View openPicker(InterBusActivity screen, int card) {
        // The dialog fragment is added by a transaction, so the looper is idled before looking it
        // up.
        screen.findViewById(card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        InterDistrictCityFragment picker = (InterDistrictCityFragment) screen.getSupportFragmentManager().findFragmentByTag("");
        assertTrue(picker.getDialog().isShowing());
        return picker.getView();
    }

    /**
     * Types the query, checks the rows match exactly and in order, and returns the picker for
     * chaining.
     */
    private static View filtered(View picker, String query, String... expected) {
        type(picker, query);
        assertEquals(Arrays.asList(expected), names(picker));
        return picker;
    }

    private static void type(View picker, String query) {
        ((EditText) picker.findViewById(R.id.edtSearch)).setText(query);
    }

    private static List<String> names(View picker) {
        List<String> names = new ArrayList<>();
        for (View row : PhoneStart.bindAll(picker.findViewById(R.id.rvCity))) {
            names.add(((TextView) row).getText().toString());
        }
        return names;
    }

    private static void choose(View picker, int position) {
        // The row tap both sets the city and dismisses the dialog; idling runs the dismissal, so
        // the picker view must be detached.
        PhoneStart.bindAll(picker.findViewById(R.id.rvCity)).get(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isAttachedToWindow());
    }

    private static List<View> tickets(InterBusActivity screen) {
        return PhoneStart.bindAll((RecyclerView) screen.findViewById(R.id.rvTicketList));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(InterBusActivity screen, int id) {
        // Reuses the View overload by searching from the window's decor view.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static void assertTicket(View row, String bus, String route, String type, String model, String price, int background) {
        // The start-end line is fixed because this helper only checks Dhaka to Chittagong rows.
        assertEquals(Arrays.asList(bus, "Dhaka to Chittagong", route, type, model, price),
                Arrays.asList(text(row, R.id.tvBusName), text(row, R.id.tvStartEnd), text(row, R.id.tvBusRoute),
                        text(row, R.id.tvBusType), text(row, R.id.tvBusModel), text(row, R.id.tvPrice)));
        // The card background is compared by the drawable resource it was created from.
        assertEquals(background, shadowOf(row.findViewById(R.id.cvTicket).getBackground()).getCreatedFromResId());
    }
}
