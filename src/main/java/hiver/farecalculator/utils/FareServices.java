/*
 * Supplies the fixed catalogue of transport options the app works with, plus a few in-memory
 * values about an app update prompt. Every lookup method first rebuilds the whole catalogue
 * through setServices, so each call works on new entity objects whose rate texts are read from
 * string resources at that moment. Lookups then scan the list in insertion order: one returns it
 * whole, one filters it, and two search it by exact name. The update fields are plain setters and
 * getters on the shared instance and last only as long as the process.
 */
package hiver.farecalculator.utils;

import android.content.Context;

import hiver.farecalculator.R;
import hiver.farecalculator.entity.ServiceModelEntity;

import java.util.ArrayList;

public class FareServices {
    /**
     * Single shared instance; it keeps the Context from the first getInstance call and ignores the
     * Context passed on later calls.
     */
    private static FareServices fareServices;

    /**
     * Replaced with a new list on every setServices call, so edits a caller makes to entities from
     * an earlier call are not seen by later lookups.
     */
    private ArrayList<ServiceModelEntity> serviceList;
    private Context context;

    /**
     * These defaults hold until a setter runs: version code 0, an empty image string, and not yet
     * shown. Nothing here writes them to storage, so a new process starts from these defaults
     * again.
     */
    private int versionCode = 0;
    private String updateImage = "";
    private boolean updateImageShowed = false;

    private FareServices(Context context){
        this.context = context;
    }

    public static FareServices getInstance(Context context){
        if (fareServices == null) {
            fareServices = new FareServices(context);
        }
        return fareServices;
    }

    /**
     * Builds the list in display order, public transport entries first and app-based services
     * after them. Each rate text is a number followed by the localized per-minute unit, for
     * example "2.0 " plus R.string.bdt_minute for the third entry; entries with no rate get an
     * empty string in that position. Entries from the same provider reuse the same drawable and
     * package name.
     */
    private void setServices() {
        serviceList = new ArrayList<>();
        serviceList.add(new ServiceModelEntity("Bus", "Public Transport", "", "", "0.0 " + context.getString(R.string.bdt_minute), context.getString(R.string.bus), R.drawable.bus, 0, true, false));
        serviceList.add(new ServiceModelEntity("Dhaka Bus Routes", "Public Transport", "", "", "", "", R.drawable.bus_route, 0, false, false));
        serviceList.add(new ServiceModelEntity("Cng", "Public Transport", "", "", "2.0 " + context.getString(R.string.bdt_minute), context.getString(R.string.cng), R.drawable.cng, 0, true, false));
        serviceList.add(new ServiceModelEntity("Train", "Public Transport", "", "", "", "", R.drawable.train, 0, false, false));
        serviceList.add(new ServiceModelEntity("Rickshaw", "Public Transport", "", "", "", "", R.drawable.rickshaw, 0, false, false));
        serviceList.add(new ServiceModelEntity("Inter District Bus", "Public Transport", "", "", "", "", R.drawable.inter_bus, 0, false, false));

        serviceList.add(new ServiceModelEntity("Pathao (Bike)", "Pathao Inc", "com.pathao.user", "", "0.5 " + context.getString(R.string.bdt_minute), context.getString(R.string.pathao), R.drawable.pathao, 0, true, true));
        serviceList.add(new ServiceModelEntity("Pathao (Car)", "Pathao Inc", "com.pathao.user", "", "2.5 " + context.getString(R.string.bdt_minute), context.getString(R.string.pathao_car), R.drawable.pathao, 0, true, true));
        serviceList.add(new ServiceModelEntity("Pathao (Lite)", "Pathao Inc", "com.pathao.user", "", "2.25 " + context.getString(R.string.bdt_minute), context.getString(R.string.pathao_lite), R.drawable.pathao, 0, true, true));
        serviceList.add(new ServiceModelEntity("Shohoz (Bike)", "Shohoz.com", "com.shohoz.rides", "", "0.5 " + context.getString(R.string.bdt_minute), context.getString(R.string.shohoz_bike), R.drawable.shohoz, 0, true, true));
        serviceList.add(new ServiceModelEntity("Shohoz (Car)", "Shohoz.com", "com.shohoz.rides", "", "3 " + context.getString(R.string.bdt_minute), context.getString(R.string.shohoz_car), R.drawable.shohoz, 0, true, true));
        serviceList.add(new ServiceModelEntity("Uber", "Uber Technologies, Inc.", "", "", "", "", R.drawable.uber, 0, false, true));
        serviceList.add(new ServiceModelEntity("OBHAI (Bike)", "Obhai Solutions Limited", "com.obhai", "", "0.0 " + context.getString(R.string.bdt_minute), context.getString(R.string.obhai_bike), R.drawable.obhai, 0, true, true));
        serviceList.add(new ServiceModelEntity("OBHAI (Car)", "Obhai Solutions Limited", "com.obhai", "", "3 " + context.getString(R.string.bdt_minute), context.getString(R.string.obhai_car), R.drawable.obhai, 0, true, true));
        serviceList.add(new ServiceModelEntity("OBHAI (CNG)", "Obhai Solutions Limited", "com.obhai", "", "1.5 " + context.getString(R.string.bdt_minute), context.getString(R.string.obhai_cng), R.drawable.obhai, 0, true, true));
        serviceList.add(new ServiceModelEntity("Piickme (Bike)", "Piickme Ltd.", "com.piickme", "", "0.5 " + context.getString(R.string.bdt_minute), context.getString(R.string.piickme_bike), R.drawable.piick_me, 0, true, true));
        serviceList.add(new ServiceModelEntity("Piickme (Car)", "Piickme Ltd.", "com.piickme", "", "2.5 " + context.getString(R.string.bdt_minute), context.getString(R.string.piickme_car), R.drawable.piick_me, 0, true, true));
        serviceList.add(new ServiceModelEntity("Toma Taxi", "Toma Taxi Limited", "", "09612667070", "4.25 " + context.getString(R.string.bdt_minute), context.getString(R.string.toma_taxi), R.drawable.toma_taxi, 0, true, true));
        serviceList.add(new ServiceModelEntity("GO2 Passenger (Bike)", "GO2 Technologies Limited", "app.go2.passenger", "", "0.5 " + context.getString(R.string.bdt_minute), context.getString(R.string.go2), R.drawable.go2, 0, true, true));
        serviceList.add(new ServiceModelEntity("GO2 Passenger (Car)", "GO2 Technologies Limited", "app.go2.passenger", "", "2.5 " + context.getString(R.string.bdt_minute), context.getString(R.string.go2_car), R.drawable.go2, 0, true, true));

        serviceList.add(new ServiceModelEntity("Chalo", "Chalo Technologies Ltd", "bd.com.chalo", "+8801720007800", "", "", R.drawable.chalo, 0, false, true));
        serviceList.add(new ServiceModelEntity("Ezzyr (Bike)", "INNOVADEUS", "com.ezzyr.ezzyride", "", "1 " + context.getString(R.string.bdt_minute), context.getString(R.string.ezzyr_bike), R.drawable.ezzyr, 0, true, true));
        serviceList.add(new ServiceModelEntity("Ezzyr (Car)", "INNOVADEUS", "com.ezzyr.ezzyride", "", "3 " + context.getString(R.string.bdt_minute), context.getString(R.string.ezzyr_car), R.drawable.ezzyr, 0, true, true));
        serviceList.add(new ServiceModelEntity("BD Cabs", "AITL", "com.bdcabz.customer.app", "", "4.25 " + context.getString(R.string.bdt_minute), context.getString(R.string.bd_cabs), R.drawable.bd_cabs, 0, true, true));
        serviceList.add(new ServiceModelEntity("Dhaka Riders", "Dhaka Riders", "com.dhakariders.user", "", "0.0 " + context.getString(R.string.bdt_minute), context.getString(R.string.dhaka_riders), R.drawable.dhaka_riders, 0, true, true));
        serviceList.add(new ServiceModelEntity("Dhaka Moto", "Multi Brains LLC", "com.multibrains.taxi.passenger.dhakamotobangladesh", "", "0.0 " + context.getString(R.string.bdt_minute), context.getString(R.string.dhaka_moto), R.drawable.dhaka_moto, 0, true, true));
        serviceList.add(new ServiceModelEntity("MUV", "ZP Technologies Ltd.", "com.muvasia.user", "", "1 " + context.getString(R.string.bdt_minute), context.getString(R.string.muv), R.drawable.muv, 0, true, true));
    }


    /**
     * Returns the internal list itself, not a copy; the next lookup swaps in a new list, so a
     * reference the caller keeps is no longer the one this class scans.
     */
    public ArrayList<ServiceModelEntity> getServicesList(){
        setServices();
        return serviceList;
    }

    /**
     * Rebuilds the catalogue, then copies into a new list only the entries whose
     * isRideSharingService() is true, keeping catalogue order. The local list shadows the field,
     * so this.serviceList here is the full catalogue being scanned.
     */
    public ArrayList<ServiceModelEntity> getRideSharingServicesList(){
        setServices();
        ArrayList<ServiceModelEntity> serviceList = new ArrayList<>();
        for (ServiceModelEntity entity : this.serviceList) {
            if(entity.isRideSharingService()){
                serviceList.add(entity);
            }
        }
        return serviceList;
    }

    /**
     * Compares each entry's getName() with equals, an exact case-sensitive match, so "bus" does
     * not match "Bus"; an unknown name gives false.
     */
    public boolean hasService(String serviceName) {
        setServices();
        for (ServiceModelEntity service : serviceList) {
            if (service.getName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first entry whose getName() equals the given name, or null when none does, so
     * callers need a null check before using the result.
     */
    public ServiceModelEntity getServiceModel(String serviceName) {
        setServices();
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).getName().equals(serviceName)) {
                return serviceList.get(i);
            }
        }
        return null;
    }
    
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setUpdateImage(String updateImage) {
        this.updateImage = updateImage;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getUpdateImage() {
        return updateImage;
    }

    /**
     * Starts false in every new process; stays false until a caller sets it, which lets a caller
     * record that the update image was displayed.
     */
    public boolean getUpdateImageShowed() {
        return updateImageShowed;
    }

    public void setUpdateImageShowed(boolean updateImageShowed) {
        this.updateImageShowed = updateImageShowed;
    }
}
