/*
 * The filter's performFiltering calls autocomplete on the filter's worker thread. That method
 * queues a Volley StringRequest and waits on its RequestFuture for the JSON reply. publishResults
 * then replaces resultList, which getCount and getItem read in place of ArrayAdapter's own items.
 * The OnResultFetchListener is told when each request starts and when it ends.
 */
package hiver.farecalculator.adapters;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.model.LatLng;

import hiver.farecalculator.FareApplication;
import hiver.farecalculator.utils.EventTracker;
import hiver.farecalculator.utils.FareUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Place suggestions for the address field. Its filter asks Google's Places Autocomplete web API,
 * through the app's request queue, for the typed text near the point last given to setLatLng.
 */
public class GooglePlacesAutocompleteAdapter extends ArrayAdapter<String> implements Filterable {

    private static final String PLACES_URL = "https://maps.googleapis.com/maps/api/place/autocomplete/json";

    private Activity activity;
    private OnResultFetchListener onResultFetchListener;
    /**
     * Replaced, never changed in place, each time publishResults runs.
     */
    private ArrayList<String> resultList = new ArrayList<>();
    /**
     * Null until the first device fix; the request then carries no location bias.
     */
    private LatLng latLng;

    /**
     * Told before and after each request, from the filter's worker thread.
     */
    public interface OnResultFetchListener {
        void showLoadingDialog(boolean show);
    }

    public GooglePlacesAutocompleteAdapter(Activity activity, int layoutId, OnResultFetchListener onResultFetchListener) {
        super(activity, layoutId);
        this.activity = activity;
        this.onResultFetchListener = onResultFetchListener;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    @Override
    public int getCount() {
        // Overridden together with getItem so the field shows the filter's results rather than
        // ArrayAdapter's own items.
        return resultList.size();
    }

    @Override
    public String getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint sends no request and yields count 0, which clears the
                // suggestions in publishResults.
                if (constraint != null) {
                    ArrayList<String> predictions = autocomplete(constraint.toString());
                    filterResults.values = predictions;
                    filterResults.count = predictions.size();
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread; a missing value becomes an empty list so getCount never
                // meets null.
                resultList = results.values == null ? new ArrayList<String>() : (ArrayList<String>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Blocks the calling (worker) thread for up to 20 seconds; any failure gives an empty list.
     */
    private ArrayList<String> autocomplete(String input) {
        ArrayList<String> predictions = new ArrayList<>();
        onResultFetchListener.showLoadingDialog(true);
        EventTracker.getInstance(activity).trackEvent(EventTracker.EVENT_PLACES_API_CALLED);
        try {
            // The input is URL-encoded, e.g. "a b" becomes a+b; the location bias is formatted
            // with Locale.US so coordinates keep a dot as the decimal mark, and results are
            // limited to one country.
            String url = PLACES_URL + "?input=" + URLEncoder.encode(input, "UTF-8")
                    + (latLng == null ? "" : String.format(Locale.US, "&location=%f,%f&radius=50000", latLng.latitude, latLng.longitude))
                    + "&components=country:bd&key=YOUR_GOOGLE_MAPS_API_KEY";
            RequestFuture<String> future = RequestFuture.newFuture();
            // The future acts as both the listener and the error listener, so get either returns
            // the body or throws.
            FareApplication.getInstance().addToRequestQueue(new StringRequest(Request.Method.GET, url, future, future));
            // Volley delivers the response on the main thread, so this wait must happen off it; a
            // timeout, an HTTP error or JSON without predictions all end in the catch.
            JSONArray results = new JSONObject(future.get(20, TimeUnit.SECONDS)).getJSONArray("predictions");
            for (int i = 0; i < results.length(); i++) {
                predictions.add(results.getJSONObject(i).getString("description"));
            }
        } catch (Exception e) {
            FareUtils.printStackTrace(e);
            FareApplication.getInstance().trackException(e);
            // Drops any predictions parsed before the failure, so a partial list is never
            // returned.
            predictions.clear();
        }
        // Reached after success and after a caught failure alike, so each true sent to the
        // listener gets its matching false.
        onResultFetchListener.showLoadingDialog(false);
        return predictions;
    }
}
