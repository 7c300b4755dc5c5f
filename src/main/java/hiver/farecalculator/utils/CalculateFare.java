package hiver.farecalculator.utils;

import android.content.Context;

import hiver.farecalculator.FareApplication;
import hiver.farecalculator.entity.ServiceModelEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Estimates whole-taka fares for one trip: base fare, plus a rate per km beyond the km the base
 * covers, plus the per-minute rate of the service's waiting text in FareServices, and not below
 * the minimum fare. The breakdown strings (strings_fares.xml) state these same figures.
 */
public class CalculateFare {

    /**
     * Taka figures per service: base fare, per km, km covered by the base, minimum fare (0: none).
     * Cng and Bus hold Dhaka's regulated tariffs.
     */
    private static final Map<String, double[]> RATES = new HashMap<>();
    /**
     * Chittagong's tariffs, where they differ from Dhaka's.
     */
    private static final Map<String, double[]> CHITTAGONG_RATES = new HashMap<>();

    static {
        RATES.put("Bus", new double[]{0, 2.15, 0, 10});
        RATES.put("Cng", new double[]{40, 12, 2, 0});
        RATES.put("Pathao (Bike)", new double[]{25, 12, 0, 40});
        RATES.put("Pathao (Car)", new double[]{40, 20, 0, 120});
        RATES.put("Pathao (Lite)", new double[]{35, 17, 0, 100});
        RATES.put("Shohoz (Bike)", new double[]{25, 12, 0, 40});
        RATES.put("Shohoz (Car)", new double[]{40, 21, 0, 120});
        RATES.put("OBHAI (Bike)", new double[]{20, 12, 0, 40});
        RATES.put("OBHAI (Car)", new double[]{40, 20, 0, 120});
        RATES.put("OBHAI (CNG)", new double[]{40, 15, 0, 60});
        RATES.put("Piickme (Bike)", new double[]{25, 12, 0, 40});
        RATES.put("Piickme (Car)", new double[]{40, 20, 0, 120});
        RATES.put("Toma Taxi", new double[]{85, 34, 2, 0});
        RATES.put("GO2 Passenger (Bike)", new double[]{20, 12, 0, 40});
        RATES.put("GO2 Passenger (Car)", new double[]{40, 20, 0, 120});
        RATES.put("Ezzyr (Bike)", new double[]{20, 11, 0, 40});
        RATES.put("Ezzyr (Car)", new double[]{40, 19, 0, 120});
        RATES.put("BD Cabs", new double[]{85, 34, 2, 0});
        RATES.put("Dhaka Riders", new double[]{20, 12, 0, 40});
        RATES.put("Dhaka Moto", new double[]{25, 10, 0, 40});
        RATES.put("MUV", new double[]{20, 11, 0, 40});

        CHITTAGONG_RATES.put("Bus", new double[]{0, 2.05, 0, 10});
        CHITTAGONG_RATES.put("Cng", new double[]{30, 10, 2, 0});
    }

    private double distanceKm;
    private double minutes;
    /**
     * The cities last given to getServiceFare; getAllServiceFare prices for them too.
     */
    private String srcCity = "Dhaka", destCity = "Dhaka";

    public CalculateFare(double distanceKm, double minutes) {
        this.distanceKm = distanceKm;
        this.minutes = minutes;
    }

    /**
     * Chittagong's tariffs apply when both ends are in Chittagong, Dhaka's otherwise. Returns 0 for
     * a service without figures or unknown to FareServices.
     */
    public int getServiceFare(String service, String srcCity, String destCity) {
        this.srcCity = srcCity;
        this.destCity = destCity;
        return getFare(FareServices.getInstance(FareApplication.getInstance()).getServiceModel(service));
    }

    /**
     * The services FareServices marks to be calculated, in catalogue order, each with its fare set.
     */
    public ArrayList<ServiceModelEntity> getAllServiceFare(Context context) {
        ArrayList<ServiceModelEntity> serviceList = new ArrayList<>();
        for (ServiceModelEntity entity : FareServices.getInstance(context).getServicesList()) {
            if (entity.getShouldCalculate()) {
                entity.setFare(getFare(entity));
                serviceList.add(entity);
            }
        }
        return serviceList;
    }

    private int getFare(ServiceModelEntity model) {
        if (model == null) {
            return 0;
        }
        boolean chittagong = "Chittagong".equals(srcCity) && "Chittagong".equals(destCity);
        double[] rate = chittagong && CHITTAGONG_RATES.containsKey(model.getName())
                ? CHITTAGONG_RATES.get(model.getName()) : RATES.get(model.getName());
        if (rate == null) {
            return 0;
        }
        double fare = rate[0] + rate[1] * Math.max(0, distanceKm - rate[2]) + getPerMinute(model.getWaiting()) * minutes;
        return (int) Math.round(Math.max(fare, rate[3]));
    }

    /**
     * The number before the space of a waiting text, e.g. 0.5 from "0.5 BDT/min"; 0 when there is
     * none.
     */
    private double getPerMinute(String waiting) {
        try {
            return Double.parseDouble(waiting.split(" ")[0]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
