/*
 * Builds the landing screen's content in memory, with no network or storage access: four sections,
 * each with titles, a colour and a list of service tiles made by one private helper per section.
 * getServiceList assembles them in display order and passes the finished list to the listener
 * before returning.
 */
package hiver.farecalculator.ui.landing.model;

import android.content.Context;

import hiver.farecalculator.R;
import hiver.farecalculator.ui.landing.LandingContract;
import hiver.farecalculator.ui.landing.entity.LandingDataEntity;
import hiver.farecalculator.ui.landing.entity.LandingServiceEntity;

import java.util.ArrayList;

/**
 * Each call builds fresh objects, so callers can modify the returned lists without affecting later
 * calls.
 */
public class LandingDataRepository implements LandingContract.LandingInteractor {
    @Override
    public void getServiceList(Context context, LandingContract.LandingInteractorListener landingInteractorListener) {

        // Sections are added in the order ride sharing, public transport, train, other; list
        // position is the order the listener receives.
        ArrayList<LandingDataEntity> serviceList = new ArrayList<>();
        // Each section is fully configured before it is added, so the list never holds a
        // half-filled entry.
        LandingDataEntity rideSharing = new LandingDataEntity();
        rideSharing.setTitleEn("Ride sharing Services");
        // The Bn title is kept as escaped Unicode text next to the English one, so both languages
        // travel in the same entity.
        rideSharing.setTitleBn("\u09b0\u09be\u0987\u09a1 \u09b6\u09c7\u09df\u09be\u09b0\u09bf\u0982 \u09b8\u09be\u09b0\u09cd\u09ad\u09bf\u09b8 \u09b8\u09ae\u09c2\u09b9");
        // Colour is a hex string in #RRGGBB form; it is stored as text and is not parsed here.
        rideSharing.setColorCode("#12998e");
        // Only the ride-sharing section sets the more flag to true; the other three set it to
        // false.
        rideSharing.setHasMore(true);
        rideSharing.setDataList(getRideSharingServices());
        serviceList.add(rideSharing);

        LandingDataEntity publicTransport = new LandingDataEntity();
        publicTransport.setTitleEn("Public Transports");
        publicTransport.setTitleBn("\u0997\u09a3 \u09aa\u09b0\u09bf\u09ac\u09b9\u09a3 \u09b8\u09ae\u09c2\u09b9");
        publicTransport.setColorCode("#1e966a");
        publicTransport.setHasMore(false);
        publicTransport.setDataList(getPublicTransportServices());
        serviceList.add(publicTransport);

        LandingDataEntity train = new LandingDataEntity();
        train.setTitleEn("Train Services");
        train.setTitleBn("\u099f\u09cd\u09b0\u09c7\u09a8 \u09b8\u09be\u09b0\u09cd\u09ad\u09bf\u09b8 \u09b8\u09ae\u09c2\u09b9");
        train.setColorCode("#2a81b8");
        train.setHasMore(false);
        train.setDataList(getTrainServices());
        serviceList.add(train);

        LandingDataEntity other = new LandingDataEntity();
        other.setTitleEn("Other Services");
        other.setTitleBn("\u0985\u09a8\u09cd\u09af\u09be\u09a8\u09cd\u09af \u09b8\u09be\u09b0\u09cd\u09ad\u09bf\u09b8 \u09b8\u09ae\u09c2\u09b9");
        other.setColorCode("#3497d9");
        other.setHasMore(false);
        other.setDataList(getOtherServices());
        serviceList.add(other);

        // The listener is called synchronously, once, on the caller's thread, so the result is
        // delivered before getServiceList returns.
        landingInteractorListener.onServiceListGetListener(serviceList);
    }

    /**
     * Returns eight tiles: four providers, each listed twice as a Bike and a Car entry that share
     * one logo drawable.
     */
    private ArrayList<LandingServiceEntity> getRideSharingServices() {
        ArrayList<LandingServiceEntity> dataList = new ArrayList<>();
        // Tiles carry only a title and a drawable resource id; the logo is an int from R, not a
        // loaded image.
        LandingServiceEntity pathaoBike = new LandingServiceEntity();
        pathaoBike.setTitle("Pathao (Bike)");
        pathaoBike.setLogo(R.drawable.pathao);
        dataList.add(pathaoBike);

        LandingServiceEntity pathaoCar = new LandingServiceEntity();
        pathaoCar.setTitle("Pathao (Car)");
        pathaoCar.setLogo(R.drawable.pathao);
        dataList.add(pathaoCar);

        LandingServiceEntity shohozBike = new LandingServiceEntity();
        shohozBike.setTitle("Shohoz (Bike)");
        shohozBike.setLogo(R.drawable.shohoz);
        dataList.add(shohozBike);

        LandingServiceEntity shohozCar = new LandingServiceEntity();
        shohozCar.setTitle("Shohoz (Car)");
        shohozCar.setLogo(R.drawable.shohoz);
        dataList.add(shohozCar);

        LandingServiceEntity obhaiBike = new LandingServiceEntity();
        obhaiBike.setTitle("OBHAI (Bike)");
        obhaiBike.setLogo(R.drawable.obhai);
        dataList.add(obhaiBike);

        LandingServiceEntity obhaiCar = new LandingServiceEntity();
        obhaiCar.setTitle("OBHAI (Car)");
        obhaiCar.setLogo(R.drawable.obhai);
        dataList.add(obhaiCar);

        LandingServiceEntity piickmeBike = new LandingServiceEntity();
        piickmeBike.setTitle("Piickme (Bike)");
        piickmeBike.setLogo(R.drawable.piick_me);
        dataList.add(piickmeBike);

        LandingServiceEntity piickmeCar = new LandingServiceEntity();
        piickmeCar.setTitle("Piickme (Car)");
        piickmeCar.setLogo(R.drawable.piick_me);
        dataList.add(piickmeCar);

        // A new list on each call; nothing is cached between calls.
        return dataList;
    }

    /**
     * Returns four tiles, each with its own icon drawable.
     */
    private ArrayList<LandingServiceEntity> getPublicTransportServices() {
        ArrayList<LandingServiceEntity> dataList = new ArrayList<>();
        LandingServiceEntity cng = new LandingServiceEntity();
        cng.setTitle("Cng");
        cng.setLogo(R.drawable.ic_cng);
        dataList.add(cng);

        LandingServiceEntity busFare = new LandingServiceEntity();
        busFare.setTitle("Bus");
        busFare.setLogo(R.drawable.ic_bus);
        dataList.add(busFare);

        LandingServiceEntity rickshaw = new LandingServiceEntity();
        rickshaw.setTitle("Rickshaw");
        rickshaw.setLogo(R.drawable.ic_rickshaw);
        dataList.add(rickshaw);

        LandingServiceEntity dhakaBusRoutes = new LandingServiceEntity();
        dhakaBusRoutes.setTitle("Dhaka Bus Routes");
        dhakaBusRoutes.setLogo(R.drawable.ic_dhaka_bus_route);
        dataList.add(dhakaBusRoutes);

        return dataList;
    }

    /**
     * Returns four train-related tiles in display order.
     */
    private ArrayList<LandingServiceEntity> getTrainServices() {
        ArrayList<LandingServiceEntity> dataList = new ArrayList<>();
        LandingServiceEntity trainVara = new LandingServiceEntity();
        trainVara.setTitle("Train Vara");
        trainVara.setLogo(R.drawable.ic_train_vara);
        dataList.add(trainVara);

        LandingServiceEntity trainTiming = new LandingServiceEntity();
        trainTiming.setTitle("Train Timing");
        trainTiming.setLogo(R.drawable.ic_train_timing);
        dataList.add(trainTiming);

        LandingServiceEntity trainTracking = new LandingServiceEntity();
        trainTracking.setTitle("Train Tracking");
        trainTracking.setLogo(R.drawable.ic_train_tracking);
        dataList.add(trainTracking);

        LandingServiceEntity stationMap = new LandingServiceEntity();
        stationMap.setTitle("Station Map");
        stationMap.setLogo(R.drawable.ic_station_map);
        dataList.add(stationMap);

        return dataList;
    }

    /**
     * Returns four tiles; their order in this list is the order they appear in the section.
     */
    private ArrayList<LandingServiceEntity> getOtherServices() {
        ArrayList<LandingServiceEntity> dataList = new ArrayList<>();
        LandingServiceEntity promoCodes = new LandingServiceEntity();
        promoCodes.setTitle("Promo Codes");
        promoCodes.setLogo(R.drawable.ic_promo_codes);
        dataList.add(promoCodes);

        LandingServiceEntity interDistricBus = new LandingServiceEntity();
        interDistricBus.setTitle("Inter District Bus");
        interDistricBus.setLogo(R.drawable.ic_inter_district_bus);
        dataList.add(interDistricBus);

        LandingServiceEntity hotels = new LandingServiceEntity();
        hotels.setTitle("Hotels");
        hotels.setLogo(R.drawable.ic_hotels);
        dataList.add(hotels);

        LandingServiceEntity flights = new LandingServiceEntity();
        flights.setTitle("Flights");
        flights.setLogo(R.drawable.ic_flights);
        dataList.add(flights);

        return dataList;
    }

}
