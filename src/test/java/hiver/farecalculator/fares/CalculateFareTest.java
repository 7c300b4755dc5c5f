/*
 * Checks CalculateFare's fares by city, its list of all fares, and that each service's breakdown
 * text states the same figures it charges. The last test reads the figures from each breakdown
 * text with regular expressions, prices a short and a long trip in both cities, and compares the
 * result with CalculateFare.
 */
package hiver.farecalculator.fares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import hiver.farecalculator.entity.ServiceModelEntity;
import hiver.farecalculator.utils.CalculateFare;
import hiver.farecalculator.utils.FareServices;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CalculateFare's rules and the breakdown texts that state them. */
@RunWith(RobolectricTestRunner.class)
public class CalculateFareTest {

    /**
     * Uses the same city at both ends, the only case in which Chittagong's tariffs can apply.
     */
    private static int fare(double km, double min, String service, String city) {
        return new CalculateFare(km, min).getServiceFare(service, city, city);
    }

    @Test
    public void baseDistanceAndMinutesNotBelowMinimum() {
        assertEquals(155, fare(10, 20, "Pathao (Bike)", "Dhaka"));   // 25 + 12 x 10 + 0.5 x 20
        assertEquals(120, fare(1, 1, "Pathao (Car)", "Dhaka"));      // 62.5 is under the minimum
        assertEquals(204, fare(5, 4, "Toma Taxi", "Dhaka"));         // 85 covers 2 km, + 34 x 3 + 4.25 x 4
        assertEquals(0, fare(10, 20, "Uber", "Dhaka"));               // no figures
        assertEquals(0, fare(10, 20, "Rocket Rides", "Dhaka"));       // unknown
    }

    @Test
    public void cngAndBusByCity() {
        assertEquals(276, fare(20, 10, "Cng", "Dhaka"));              // 40 for 2 km + 12 x 18 + 2 x 10
        assertEquals(230, fare(20, 10, "Cng", "Chittagong"));         // 30 for 2 km + 10 x 18 + 2 x 10
        // 43 is exactly 2.15 x 20, so the test expects no per-minute charge for Bus over the 10
        // minutes.
        assertEquals(43, fare(20, 10, "Bus", "Dhaka"));
        assertEquals(41, fare(20, 10, "Bus", "Chittagong"));
        assertEquals(10, fare(2, 10, "Bus", "Chittagong"));          // minimum
        // Different cities fall back to Dhaka's tariffs, giving the same 276 as the Dhaka Cng case
        // above.
        assertEquals(276, new CalculateFare(20, 10).getServiceFare("Cng", "Dhaka", "Chittagong"));
    }

    @Test
    public void allServiceFareListsCalculatedServicesInOrderForTheLastCities() {
        List<String> expected = new ArrayList<>();
        for (ServiceModelEntity s : FareServices.getInstance(RuntimeEnvironment.getApplication()).getServicesList()) {
            if (s.getShouldCalculate()) expected.add(s.getName());
        }
        CalculateFare cf = new CalculateFare(20, 10);
        // Called only to set the cities to Chittagong, after which getAllServiceFare prices every
        // service for Chittagong.
        cf.getServiceFare("Pathao (Bike)", "Chittagong", "Chittagong");
        List<String> names = new ArrayList<>();
        for (ServiceModelEntity s : cf.getAllServiceFare(RuntimeEnvironment.getApplication())) {
            names.add(s.getName());
            assertEquals(s.getName(), fare(20, 10, s.getName(), "Chittagong"), s.getFare());
        }
        assertEquals(expected, names);
        assertFalse(names.contains("Uber") || names.contains("Chalo") || names.contains("Train"));
        // 21 is the number of services that have figures in CalculateFare's RATES.
        assertEquals(21, names.size());
    }

    /** Prices a trip from the figures a breakdown text states, as CalculateFare's rule reads them. */
    private static long priceFromText(String text, String city, double km, double min) {
        // A text with a Chittagong: marker holds Dhaka's figures before the marker and
        // Chittagong's after it. A text without one applies as a whole to both cities.
        String part = text.contains("Chittagong:") ? text.split("Chittagong:")[city.equals("Chittagong") ? 1 : 0] : text;
        double base = 0, free = 0;
        // Matches either "base fare 25 Tk", where the base covers no km, or "first 2 km 40 Tk",
        // where group 1 gives the km the base covers.
        Matcher m = Pattern.compile("(?i)(?:base fare|first ([\\d.]+) km) ([\\d.]+) Tk").matcher(part);
        if (m.find()) {
            free = m.group(1) == null ? 0 : Double.parseDouble(m.group(1));
            base = Double.parseDouble(m.group(2));
        }
        // The per-minute rate is read from the whole text, so a rate stated once serves both
        // cities.
        double perKm = number(part, "([\\d.]+) Tk/km"), perMin = number(text, "([\\d.]+) Tk/min");
        double fare = base + perKm * Math.max(0, km - free) + perMin * min;
        // A missing minimum reads as 0 and so sets no floor. For example, Pathao (Bike) at 0.8 km
        // and 3 min gives 25 + 12 x 0.8 + 0.5 x 3 = 36.1, which is raised to the 40 minimum.
        return Math.round(Math.max(fare, number(part, "(?i)minimum fare ([\\d.]+) Tk")));
    }

    private static double number(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? Double.parseDouble(m.group(1)) : 0;
    }

    @Test
    public void everyBreakdownStatesTheFiguresCharged() {
        for (ServiceModelEntity s : FareServices.getInstance(RuntimeEnvironment.getApplication()).getServicesList()) {
            if (!s.getShouldCalculate()) continue;
            for (String city : new String[]{"Dhaka", "Chittagong"}) {
                // The short trip lies within the 2 km that some bases cover and under the
                // minimums, while the long trip exercises the per-km and per-minute rates.
                for (double[] trip : new double[][]{{0.8, 3}, {14.6, 47}}) {
                    assertEquals(s.getName() + " " + city + " " + trip[0] + " km: " + s.getBreakdown(),
                            priceFromText(s.getBreakdown(), city, trip[0], trip[1]),
                            fare(trip[0], trip[1], s.getName(), city));
                }
            }
        }
    }
}
