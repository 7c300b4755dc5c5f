/*
 * Asks the Google distance matrix service for the driving distance and time between two
 * coordinates and hands the outcome to the fare calculator view. getDistance shows a progress
 * dialog and queues a POST request. Later the response or error listener hides the dialog and
 * calls showResult, showNoResult or calculateManually. The view reference is the only shared
 * state: onDestroy clears it, and both listeners check it first, so a reply arriving after the
 * screen is gone is dropped.
 */
package hiver.farecalculator.ui.farecalculator.presenter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import hiver.farecalculator.FareApplication;
import hiver.farecalculator.ui.farecalculator.FareCalculatorContract;
import hiver.farecalculator.utils.EventTracker;
import hiver.farecalculator.utils.FareUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FareCalculatorPresenterImpl implements FareCalculatorContract.FareCalculatorPresenter {
    /**
     * Set to null by onDestroy; every callback checks it before touching the view.
     */
    private FareCalculatorContract.FareCalculatorView mView;

    public FareCalculatorPresenterImpl(FareCalculatorContract.FareCalculatorView mView) {
        this.mView = mView;
    }

    @Override
    public void getDistance(double sourceLat, double sourceLong, double destinationLat, double destinationLong) {
        // With %f each coordinate gets six decimals, e.g. 12.5 becomes 12.500000, with a point in
        // any device locale.
        String directionUrl = String.format(Locale.US, "https://maps.googleapis.com/maps/api/distancematrix/json?origins=%f,%f&destinations=%f,%f&mode=driving&language=en-US&key=YOUR_GOOGLE_MAPS_API_KEY", sourceLat, sourceLong, destinationLat, destinationLong);
        // Shown before the request is queued; the response listener and the error listener each
        // hide it again.
        mView.showProgressDialog(true);
        StringRequest jsonReq = new StringRequest(Request.Method.POST, directionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (mView != null) {
                    try {
                        EventTracker.getInstance(mView.getActivity()).trackEvent(EventTracker.EVENT_DIRECTION_API_CALLED);
                        mView.showProgressDialog(false);
                        FareUtils.printLogDebug("Response:", "Response: " + response);
                        JSONObject obj = new JSONObject(response);
                        JSONArray rows = obj.getJSONArray("rows");
                        // Only the first row and its first element are read, matching a request
                        // with one origin and one destination.
                        JSONArray ele_array = rows.getJSONObject(0).getJSONArray("elements");
                        double dist = 0;
                        if (ele_array.getJSONObject(0).has("distance")) {
                            String distance = ele_array.getJSONObject(0).getJSONObject("distance").getString("text");
                            // A metre text is first read as kilometres, so "850 m" becomes "0.85";
                            // then removing "km" before "m" turns "12.3 km" into "12.3".
                            if (!distance.contains("km")) distance = String.valueOf(Double.parseDouble(distance.replaceAll("[^0-9.]", "")) / 1000);
                            distance = distance.replace("km", "");
                            distance = distance.replace("m", "");
                            distance = distance.replace(" ", "");
                            // Dropping commas lets a text such as "1,234 km" parse as 1234.
                            distance = distance.replace(",", "");
                            String duration = ele_array.getJSONObject(0).getJSONObject("duration").getString("text");
                            // Splitting the duration text like "1 hour 25 mins" gives the larger
                            // unit at index 0 and the smaller at index 2, each named after it.
                            String[] timeFormats = duration.split(" ");
                            // The view gets the cleaned distance string and the raw duration text
                            // before either is parsed, so they are saved even if parsing later
                            // fails.
                            mView.saveDistanceTime(distance, duration);

                            // the larger unit converted to minutes
                            double hour = 0;
                            double minute;
                            String strMin;
                            double minuteUnit;

                            // Fewer than three parts means one unit only, as in "25 mins" or
                            // "2 hours".
                            if (timeFormats.length > 2) {
                                String strHour = timeFormats[0].replaceAll("[^0-9]", "");
                                strMin = timeFormats[2].replaceAll("[^0-9]", "");
                                // The smaller unit's name sits at index 3, as "mins" in "1 hour 25
                                // mins", giving 1 minute per unit.
                                minuteUnit = minutesPerUnit(timeFormats, 3);
                                try {
                                    // Both units are turned into minutes, so "1 hour 25 mins"
                                    // yields 60 plus 25 = 85 and "1 day 2 hours" 1440 plus 120.
                                    hour = Double.parseDouble(strHour) * minutesPerUnit(timeFormats, 1);
                                } catch (Exception e) {
                                    // A failed parse here leaves the larger part at 0 and carries
                                    // on with the smaller unit alone.
                                    FareUtils.printStackTrace(e);
                                    FareApplication.getInstance().trackException(e);
                                }
                            } else {
                                strMin = timeFormats[0].replaceAll("[^0-9]", "");
                                // With one unit its name is at index 1, so "2 hours" gives 2 × 60
                                // = 120 minutes and "25 mins" gives 25.
                                minuteUnit = minutesPerUnit(timeFormats, 1);
                            }

                            // If either number fails, the fare falls back to manual entry.
                            try {
                                double parsedDist = Double.parseDouble(distance);
                                minute = Double.parseDouble(strMin) * minuteUnit + hour;
                                dist = parsedDist;
                            } catch (Exception e) {
                                FareUtils.printStackTrace(e);
                                FareApplication.getInstance().trackException(e);
                                mView.calculateManually();
                                return;
                            }
                            // showResult receives kilometres and total minutes, e.g. 12.3 and 85.
                            mView.showResult(dist, minute);
                        }
                        // A missing distance plus ZERO_RESULTS means no driving route between the
                        // points; any other missing distance falls back to manual entry.
                        if (ele_array.getJSONObject(0).has("status") && ele_array.getJSONObject(0).getString("status").equals("ZERO_RESULTS")) {
                            mView.showNoResult();
                        } else if (!ele_array.getJSONObject(0).has("distance")) {
                            mView.calculateManually();
                        }
                    } catch (JSONException e) {
                        FareUtils.printStackTrace(e);
                        FareApplication.getInstance().trackException(e);
                        // Also reached when the reply lacks rows or elements, or when an element
                        // has a distance but no duration.
                        mView.calculateManually();
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (mView != null) {
                    // Any network failure or timeout falls back to manual entry as well as
                    // reporting the error.
                    mView.calculateManually();
                    mView.showProgressDialog(false);
                    mView.onDistanceError();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        // Each attempt may wait 30 seconds, with Volley's default retry count and backoff
        // multiplier.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        FareApplication.getInstance().addToRequestQueue(jsonReq);
    }

    /** Minutes in the unit named at index i of a duration text: days, hours, else minutes. */
    private static double minutesPerUnit(String[] timeFormats, int i) {
        // An index past the end, as when a three-part text is read at index 3, yields an empty
        // name and so a factor of 1.
        String unit = i < timeFormats.length ? timeFormats[i] : "";
        return unit.startsWith("day") ? 1440 : unit.startsWith("hour") ? 60 : 1;
    }

    @Override
    public void onDestroy() {
        // After this, replies still in the queue reach the listeners but are ignored.
        this.mView = null;
    }
}
