package hiver.farecalculator;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import hiver.farecalculator.shared_preferences.SessionManager;
import hiver.farecalculator.utils.FareUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * The application: one SessionManager, one Volley queue and the device location updates. When the
 * system property fare.server names a base URL, every request and image goes to that base instead.
 */
public class FareApplication extends Application {
    private static final String TAG = "FareApplication";

    private static FareApplication instance;

    private SessionManager sessionManager;
    private RequestQueue requestQueue;
    /**
     * Only the screen that asked last is told about new fixes.
     */
    private LocationUpdate locationUpdate;
    private final Set<String> requestedProviders = new HashSet<>();

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (locationUpdate != null) {
                locationUpdate.setLatLng(location.getLatitude(), location.getLongitude());
            }
        }

        // Overridden because these have no default body before API 30.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static FareApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sessionManager = new SessionManager(this);
        FareUtils.setCurrentLanguage(this, sessionManager.getLangFromSharedPreferences());

        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                okhttp3.Request request = chain.request();
                return chain.proceed(request.newBuilder().url(rewriteUrl(request.url().toString())).build());
            }
        }).build();
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).downloader(new OkHttp3Downloader(client)).build());
        } catch (IllegalStateException e) {
            // An earlier Application object in this process has already set it.
            FareUtils.printStackTrace(e);
        }
    }

    /**
     * With fare.server set (read on every call), "https://host/path?query" becomes
     * fare.server + "/path?query"; otherwise the URL is returned unchanged.
     */
    static String rewriteUrl(String url) {
        String base = System.getProperty("fare.server");
        if (TextUtils.isEmpty(base)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String query = uri.getEncodedQuery();
        return base.replaceAll("/+$", "") + uri.getEncodedPath() + (query == null ? "" : "?" + query);
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return FareApplication.rewriteUrl(originalUrl);
                }
            }));
        }
        requestQueue.add(request);
    }

    public void trackException(Exception e) {
        Log.e(TAG, "Tracked exception", e);
    }

    public boolean canGetLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Makes this screen the one told about fixes, and asks the platform once for updates from each
     * of GPS and network, also while it is off, so that fixes come once the user turns it on.
     */
    public void setLocationRequest(LocationUpdate locationUpdate) {
        this.locationUpdate = locationUpdate;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!requestedProviders.contains(provider)) {
                try {
                    locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
                    requestedProviders.add(provider);
                } catch (SecurityException | IllegalArgumentException e) {
                    trackException(e);
                }
            }
        }
    }
}
