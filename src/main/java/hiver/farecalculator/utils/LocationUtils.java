/*
 * Converts between coordinates and address text with the platform Geocoder, through one shared
 * instance that holds no other state. Both directions send failures to the app's exception tracker
 * and return an empty or null result rather than throwing. Geocoder lookups block until they
 * finish, so callers should run them off the main thread.
 */
package hiver.farecalculator.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import hiver.farecalculator.FareApplication;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtils {
    private static LocationUtils locationUtils;

    public static LocationUtils getInstance() {

        if (locationUtils == null) {
            locationUtils = new LocationUtils();
        }

        return locationUtils;
    }

    /**
     * Reverse-geocodes to the first address line of the single best match, formatted in the device
     * locale. Returns an empty string when the lookup fails, finds nothing, or that line is empty.
     */
    public String getAddressFromLatLng(Context context, double latitude, double longitude) {
        String addressResult = "";
        Address address;
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                address = addresses.get(0);
                // A separate catch, so a failure while reading the address line is still reported
                // and the method returns the empty default.
                try {
                    if (!TextUtils.isEmpty(address.getAddressLine(0))) {
                        addressResult = address.getAddressLine(0);
                    }
                } catch (Exception e) {
                    FareUtils.printStackTrace(e);
                    FareApplication.getInstance().trackException(e);
                }

            } else {
                FareUtils.printLogDebug("address", "No Address returned!");
            }
        } catch (Exception e) {
            FareUtils.printStackTrace(e);
            FareApplication.getInstance().trackException(e);
            FareUtils.printLogDebug("address", "Canont get Address!");
        }
        return addressResult;
    }

    /**
     * Forward-geocodes with up to 5 candidates and turns the first non-null one into a LatLng.
     * Returns null when the list is null, has no usable entry, or an IOException occurs; only
     * IOException is caught, so other exceptions reach the caller.
     */
    public LatLng getLatLngFromAddress(Context context, String address) {
        Geocoder geocoder = new Geocoder(context);
        List<Address> addresses;
        LatLng latLng = null;
        try {
            addresses = geocoder.getFromLocationName(address, 5);
            if (addresses == null) {
                return null;
            }

            // Use the first non-null result
            for (Address result : addresses) {
                if (result != null) {
                    latLng = new LatLng(result.getLatitude(), result.getLongitude());
                    return latLng;
                }
            }

        } catch (IOException e) {
            FareUtils.printStackTrace(e);
            FareApplication.getInstance().trackException(e);
        }

        return latLng;
    }
}
