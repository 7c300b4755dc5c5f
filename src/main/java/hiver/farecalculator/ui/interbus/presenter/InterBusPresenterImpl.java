/*
 * Fetches inter-district bus routes and tickets over HTTP POST with Volley and hands the parsed
 * results to the view. Each request shows the view's progress dialog and queues a form-posted
 * StringRequest on the application's request queue. Its callbacks hide the dialog, parse the JSON
 * with Gson and call back into the view. mView is shared by every callback and is cleared by
 * onDestroy, so each callback checks it before touching the view.
 */
package hiver.farecalculator.ui.interbus.presenter;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hiver.farecalculator.FareApplication;
import hiver.farecalculator.entity.InterBusRouteBaseEntity;
import hiver.farecalculator.entity.InterBusTicketBaseEntity;
import hiver.farecalculator.ui.interbus.InterBusContract;
import hiver.farecalculator.utils.FareUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class InterBusPresenterImpl implements InterBusContract.InterBusPresenter {

    /**
     * Null after onDestroy; every response and error callback checks it because requests can
     * finish after the screen is gone.
     */
    private InterBusContract.InterBusView mView;

    public InterBusPresenterImpl(InterBusContract.InterBusView mView) {
        this.mView = mView;
    }

    @Override
    public void getRouteList() {
        mView.showProgressDialog(true);
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://fare-api.example/vara_koto/app/api/inter_bus_route_list.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (null != mView) {
                            mView.showProgressDialog(false);
                            try {
                                Type type = new TypeToken<InterBusRouteBaseEntity>() {
                                }.getType();
                                InterBusRouteBaseEntity entity = new Gson().fromJson(response, type);
                                // One route list feeds both pickers, so the start and end sides
                                // choose from the same places.
                                mView.updateStartFromData(entity.getRouteEntities());
                                mView.updateEndToData(entity.getRouteEntities());
                            } catch (Exception e) {
                                FareUtils.printStackTrace(e);
                                FareApplication.getInstance().trackException(e);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (null != mView) {
                            mView.showProgressDialog(false);
                        }
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when building the POST body and form-encodes these pairs.
                Map<String, String> params = new HashMap<>();
                params.put("token", "YOUR_API_TOKEN");
                return params;
            }
        };

        // 30000 ms timeout, one retry and a backoff multiplier of 1.0; Volley grows the timeout by
        // that multiplier, so the retry waits up to 60000 ms.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));

        FareApplication.getInstance().addToRequestQueue(postRequest);
    }

    @Override
    public void getTicketList(final String startFrom, final String endTo) {

        mView.showProgressDialog(true);
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://fare-api.example/vara_koto/app/api/inter_bus_ticket_list.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (null != mView) {
                            mView.showProgressDialog(false);
                            try {
                                Type type = new TypeToken<InterBusTicketBaseEntity>() {
                                }.getType();
                                InterBusTicketBaseEntity baseEntity = new Gson().fromJson(response, type);
                                mView.updateTicketList(baseEntity.getTicketEntities());
                            } catch (Exception e) {
                                FareUtils.printStackTrace(e);
                                FareApplication.getInstance().trackException(e);
                                // Parse failures end in the same error callback as network
                                // failures, so the view shows its not-found state either way.
                                mView.onError();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (null != mView) {
                            mView.showProgressDialog(false);
                            mView.onError();
                        }
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", "YOUR_API_TOKEN");
                params.put("start_from", startFrom);
                params.put("end_to", endTo);
                return params;
            }
        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));

        FareApplication.getInstance().addToRequestQueue(postRequest);
    }

    @Override
    public void onDestroy() {
        // Only the reference is dropped; queued requests still run, and their callbacks then find
        // null and do nothing.
        this.mView = null;
    }
}
