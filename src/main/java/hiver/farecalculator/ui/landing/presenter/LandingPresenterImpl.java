/*
 * Fills the landing view from two sources: the in-memory section list from the repository, and a
 * banner response fetched over HTTP with Volley and parsed with Gson. The banner response also
 * carries the latest version code, an update image and service URLs; the URLs go to the session
 * manager, the version and image to FareServices, and the update dialog is offered when the
 * installed version is older. Callbacks check the view reference, which onDestroy clears.
 */
package hiver.farecalculator.ui.landing.presenter;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hiver.farecalculator.FareApplication;
import hiver.farecalculator.entity.BannerBaseEntity;
import hiver.farecalculator.entity.ServiceUrlEntity;
import hiver.farecalculator.ui.landing.LandingContract;
import hiver.farecalculator.ui.landing.entity.LandingDataEntity;
import hiver.farecalculator.ui.landing.model.LandingDataRepository;
import hiver.farecalculator.utils.FareServices;
import hiver.farecalculator.utils.FareUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LandingPresenterImpl implements LandingContract.LandingPresenter,
        LandingContract.LandingInteractorListener{

    private LandingContract.LandingInteractor mInteractor;
    private LandingContract.LandingView mView;

    /**
     * Binds the view at construction; the repository is created here rather than passed in.
     */
    public LandingPresenterImpl(LandingContract.LandingView mLandingView) {
        mView = mLandingView;
        mInteractor = new LandingDataRepository();
    }

    @Override
    public void getServiceList() {
        // Skipped after onDestroy; the view's activity is the Context handed to the repository.
        if(mView!=null){
            mInteractor.getServiceList(mView.getActivity(), this);
        }
    }

    @Override
    public void getBannerData () {

        final String url = "https://transit-fares.example/app/api/banner_list.php";
        // A POST whose form body comes from getParams; the response body is handled as a plain
        // string.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Type token = new TypeToken<BannerBaseEntity>(){}.getType();
                    // An empty body makes Gson return null, and any null object below throws into
                    // the outer catch, which logs and reports it.
                    BannerBaseEntity bannerBaseEntity = new Gson().fromJson(response, token);
                    int versionCode = bannerBaseEntity.getVersion();
                    String updateImage = bannerBaseEntity.getUpdateImage();
                    ServiceUrlEntity serviceUrlEntity = bannerBaseEntity.getServiceUrlEntity();
                    // Runs before the view check, so service URLs are stored even if the screen
                    // was destroyed while the request was in flight.
                    saveServiceUrls(serviceUrlEntity);
                    if(mView!=null){
                        FareServices.getInstance(mView.getActivity()).setVersionCode(versionCode);
                        FareServices.getInstance(mView.getActivity()).setUpdateImage(updateImage);

                        // Offer the update dialog only once, when the server reports a newer version
                        if(!FareServices.getInstance(mView.getActivity()).getUpdateImageShowed()){
                            try {
                                int versionCodeOld = mView.getActivity().getPackageManager().getPackageInfo(mView.getActivity().getPackageName(), 0).versionCode;
                                // Example: installed 12, server 13 shows the dialog and sets the
                                // flag; installed 13, server 13 leaves the flag false, so the
                                // check repeats on the next response.
                                if (versionCodeOld < versionCode) {
                                    mView.showUpdateAppDialog(updateImage);
                                    FareServices.getInstance(mView.getActivity()).setUpdateImageShowed(true);
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                FareUtils.printStackTrace(e);
                                FareApplication.getInstance().trackException(e);
                            }
                        }

                        // Banners are pushed after the version check, so the dialog call comes
                        // before the list update.
                        mView.updateBannerList(bannerBaseEntity.getBannerEntities());
                    }

                } catch (Exception e) {
                    FareUtils.printStackTrace(e);
                    FareApplication.getInstance().trackException(e);
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // Volley sends this map as the POST form body.
                Map<String, String>  params = new HashMap<>();
                String token = "YOUR_API_TOKEN";
                params.put("token", token);
                return params;
            }

        };

        int socketTimeout = 30000;
        // Initial timeout 30 s with one retry; with multiplier 1 the retry's timeout doubles to 60
        // s, so one request can take about 90 s before failing.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        stringRequest.setRetryPolicy(policy);
        // Queued on the application-wide queue; Volley delivers the callbacks later on the main
        // thread.
        FareApplication.getInstance().addToRequestQueue(stringRequest);

    }

    @Override
    public void onServiceListGetListener(ArrayList<LandingDataEntity> serviceList) {
        // Forwards the repository's list unchanged to the view.
        if (mView!=null){
            mView.updateServiceList(serviceList);
        }
    }

    private void saveServiceUrls(ServiceUrlEntity serviceUrlEntity) {
        // TextUtils.isEmpty is true for null or empty, so a missing or blank URL keeps whatever
        // value was stored before.
        if(!TextUtils.isEmpty(serviceUrlEntity.getHotelUrl())){
            FareApplication.getInstance().getSessionManager().createHotelUrl(serviceUrlEntity.getHotelUrl());
        }

        if(!TextUtils.isEmpty(serviceUrlEntity.getFlightUrl())){
            FareApplication.getInstance().getSessionManager().createFlightUrl(serviceUrlEntity.getFlightUrl());
        }

        if(!TextUtils.isEmpty(serviceUrlEntity.getTravelBlogUrl())){
            FareApplication.getInstance().getSessionManager().createTravelBlogUrl(serviceUrlEntity.getTravelBlogUrl());
        }

        if(!TextUtils.isEmpty(serviceUrlEntity.getStationMapUrl())){
            FareApplication.getInstance().getSessionManager().createStationMapUrl(serviceUrlEntity.getStationMapUrl());
        }

        if(!TextUtils.isEmpty(serviceUrlEntity.getTrainEastZoneUrl())){
            FareApplication.getInstance().getSessionManager().createTrainEastZoneUrl(serviceUrlEntity.getTrainEastZoneUrl());
        }

        if(!TextUtils.isEmpty(serviceUrlEntity.getTrainWestZoneUrl())){
            FareApplication.getInstance().getSessionManager().createTrainWestZoneUrl(serviceUrlEntity.getTrainWestZoneUrl());
        }

        if(!TextUtils.isEmpty(serviceUrlEntity.getUberUrl())){
            FareApplication.getInstance().getSessionManager().createUberMapUrl(serviceUrlEntity.getUberUrl());
        }
    }

    @Override
    public void onDestroy() {
        // Dropping the view reference lets the activity be collected and makes every later
        // callback skip view updates; queued requests are not cancelled.
        mView = null;
    }
}
