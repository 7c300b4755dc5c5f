/*
 * Persists a few app settings in one private SharedPreferences file: the chosen language, an
 * ad-shown count, and the web page addresses the app can open. Each setter writes a single key
 * through one editor held for the object's lifetime and commits it at once. Each getter reads that
 * key back, falling back to a built-in default when nothing has been stored. Setters and getters
 * pair up by key, so a value written by one instance can be read by any other instance opened on
 * the same file.
 */
package hiver.farecalculator.shared_preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    private static final String PREF_NAME = "fareCalculator";
    private static final String LANGUAGE = "lang";
    private static final String AD_SHOWN_COUNT = "adShownCount";
    private static final String HOTEL_URL = "hotelUrl";
    private static final String FLIGHT_URL = "flightUrl";
    private static final String TRAVEL_BLOG_URL = "travelBlogUrl";
    private static final String STATION_MAP_URL = "stationMapUrl";
    private static final String TRAIN_EAST_ZONE_URL = "trainEastZoneUrl";
    private static final String TRAIN_WEST_ZONE_URL = "trainWestZoneUrl";
    private static final String UBER_URL = "uberUrl";
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private Context _context;
    /**
     * Zero is the value of Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private int PRIVATE_MODE = 0;

    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is created here and reused by every setter; each setter commits right after
        // its put, so no change waits on a later call.
        editor = pref.edit();
    }

    //language
    public void createLang(String name) {
        editor.putString(LANGUAGE, name);
        // commit() writes synchronously on the calling thread, and its boolean result is ignored
        // here.
        editor.commit();
    }

    public String getLangFromSharedPreferences() {
        // Returns "en" until createLang has stored a code.
        return pref.getString(LANGUAGE, "en");
    }


    //ad
    public void addAdShownCount(int adShownCount) {
        // Stores the count exactly as given; nothing here reads and increments the old value, so
        // the caller must compute the new count.
        editor.putInt(AD_SHOWN_COUNT, adShownCount);
        editor.commit();
    }

    public int getAdShownCountFromSharedPreferences() {
        // Zero before any count has been stored.
        return pref.getInt(AD_SHOWN_COUNT, 0);
    }


    //hotel url
    public void createHotelUrl(String url) {
        editor.putString(HOTEL_URL, url);
        editor.commit();
    }

    public String getHotelUrlFromSharedPreferences() {
        return pref.getString(HOTEL_URL, "https://web.fare-app.example/search-hotel/");
    }


    //flight url
    public void createFlightUrl(String url) {
        editor.putString(FLIGHT_URL, url);
        editor.commit();
    }

    public String getFlightUrlFromSharedPreferences() {
        return pref.getString(FLIGHT_URL, "https://whitelabeldemo.skyscanner.net/en-US/flights");
    }


    //travel guide and blog
    public void createTravelBlogUrl(String url) {
        editor.putString(TRAVEL_BLOG_URL, url);
        editor.commit();
    }

    public String getTravelBlogUrlFromSharedPreferences() {
        return pref.getString(TRAVEL_BLOG_URL, "https://blog.fare-app.example/");
    }


    //station map
    public void createStationMapUrl(String url) {
        editor.putString(STATION_MAP_URL, url);
        editor.commit();
    }

    public String getStationMapUrlFromSharedPreferences() {
        return pref.getString(STATION_MAP_URL, "https://fare-app.example/railway/station_map.html");
    }


    //east zone train fare
    public void createTrainEastZoneUrl(String url) {
        editor.putString(TRAIN_EAST_ZONE_URL, url);
        editor.commit();
    }

    public String getTrainEastZoneUrlFromSharedPreferences() {
        return pref.getString(TRAIN_EAST_ZONE_URL, "https://fare-app.example/railway/east_zone_fare.html");
    }


    //west zone train fare
    public void createTrainWestZoneUrl(String url) {
        editor.putString(TRAIN_WEST_ZONE_URL, url);
        editor.commit();
    }

    public String getTrainWestZoneUrlFromSharedPreferences() {
        return pref.getString(TRAIN_WEST_ZONE_URL, "https://fare-app.example/railway/west_zone_fare.html");
    }


    //uber url
    public void createUberMapUrl(String url) {
        editor.putString(UBER_URL, url);
        editor.commit();
    }

    public String getUberUrlFromSharedPreferences() {
        return pref.getString(UBER_URL, "https://m.uber.com/");
    }
}
