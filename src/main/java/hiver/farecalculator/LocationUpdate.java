package hiver.farecalculator;

/**
 * Implemented by the screens that want device location fixes from FareApplication.
 */
public interface LocationUpdate {
    void setLatLng(double lat, double lng);
}
