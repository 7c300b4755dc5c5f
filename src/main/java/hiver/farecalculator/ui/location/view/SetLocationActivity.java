/*
 * Screen where the user picks a location, either by dragging the map, by typing or choosing an
 * autocomplete suggestion, or from the device's current position, and then returns it to the
 * caller. Typed or chosen text is geocoded into coordinates and the camera is animated there. When
 * a drag ends, the map centre is reverse-geocoded into text. The fields latitude, longitude,
 * address and city are shared by all these paths. The Set button only appears once a usable
 * position is known. Pressing it returns all four values as the activity result.
 */
package hiver.farecalculator.ui.location.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;

import hiver.farecalculator.FareApplication;
import hiver.farecalculator.LocationUpdate;
import hiver.farecalculator.R;
import hiver.farecalculator.adapters.GooglePlacesAutocompleteAdapter;
import hiver.farecalculator.utils.CustomAutoCompleteView;
import hiver.farecalculator.utils.FareUtils;
import hiver.farecalculator.utils.LocationUtils;

public class SetLocationActivity extends AppCompatActivity
        implements OnMapReadyCallback, LocationUpdate, View.OnClickListener, GooglePlacesAutocompleteAdapter.OnResultFetchListener {

    /**
     * Hosted map view; every lifecycle override below forwards its call to it, since a MapView
     * draws nothing unless it gets those calls.
     */
    private MapView mvMap;
    /**
     * Stays null until onMapReady runs, so callers that arrive earlier check it before moving the
     * camera.
     */
    private GoogleMap googleMap;
    private ImageView ivMyLocation, ivClear, ivBack;
    private CustomAutoCompleteView etAddress;
    private Button btnSet;
    private ProgressBar pbLoading;
    /**
     * Selected position; it starts at 0.0, 0.0 and is overwritten by the device location, by
     * geocoding, or by the map centre when the camera stops.
     */
    private Double latitude = 0.0, longitude =0.0, currentLat=0.0, currentLng=0.0;
    private GooglePlacesAutocompleteAdapter adapter;
    /**
     * True while the current camera move came from code rather than a user gesture; it tells the
     * idle handler to keep the address text instead of reverse-geocoding it.
     */
    private boolean autoComplete = false;
    /**
     * The address and city that are returned as results; city stays empty unless one of the
     * recognised names is found.
     */
    private String address = "", city = "";

    private ProgressDialog progressDialog;
    private AlertDialog dialog;

    /**
     * Binds the layout views to fields; it must run after setContentView and before any listener
     * is attached.
     */
    void initView() {
        mvMap = (MapView) findViewById(R.id.mvMap);

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivClear = (ImageView) findViewById(R.id.ivClear);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

        ivMyLocation = (ImageView) findViewById(R.id.ivMyLocation);

        etAddress = (CustomAutoCompleteView) findViewById(R.id.etAddress);

        btnSet = (Button) findViewById(R.id.btnSet);
    }

    //----------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_location);

        // Views must be bound before the map setup and the listener registration below, which use
        // them.
        initView();

        // Map setup failures are logged and tracked rather than thrown, so the activity still
        // opens without a working map.
        try {
            MapsInitializer.initialize(this);
            mvMap.onCreate(savedInstanceState);
            mvMap.getMapAsync(this);
        }
        catch(InflateException e) {
            FareUtils.printLogDebug("error", "Inflate exception");
            FareApplication.getInstance().trackException(e);
        }
        catch (Resources.NotFoundException e){
            FareApplication.getInstance().trackException(e);
            FareUtils.printLogDebug("error", "Resources Not Found Exception");
        }

        initListener();

        // Picking a suggestion hides the keyboard, takes the suggestion text as the address and
        // geocodes it.
        etAddress.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> aView, final View view, int i, long l) {

                InputMethodManager in = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                address = (String) aView.getItemAtPosition(i);

                updateMap();
            }
        });

        // Returning false lets the default editor action handling continue after the search is
        // handled.
        etAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                //search button
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager in = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // On the search key the raw typed text becomes the address, even if no
                    // suggestion was picked.
                    address = etAddress.getText().toString();

                    updateMap();
                }
                return false;
            }
        });

        // The adapter is created but not attached yet; a tap on the field or the end of a camera
        // move attaches it.
        adapter = new GooglePlacesAutocompleteAdapter(this, R.layout.item_address_list, this);
        // Asks for permission or starts location updates as soon as the screen opens, so the map
        // can jump to the device position.
        getPermissionToLocation();
    }

    private void initListener() {
        ivMyLocation.setOnClickListener(this);
        etAddress.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        btnSet.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == ivBack)
            onBackPressed();
        else if (view == ivMyLocation) {
            getPermissionToLocation();
        } else if (view == etAddress) {
            // Attaching the adapter on tap turns suggestions on again after the idle handler has
            // detached it.
            etAddress.setAdapter(adapter);
        } else if (view == ivClear) {
            // Clearing resets the coordinates to 0.0 and hides Set, so nothing can be returned
            // until a new position is chosen.
            etAddress.setText("");
            city = "";
            latitude = 0.0;
            longitude = 0.0;
            btnSet.setVisibility(View.GONE);
        } else if (view == btnSet) {
            // Returns the coordinates as doubles under "lat" and "lng", plus the city and address
            // strings, with RESULT_OK.
            Intent intent = new Intent();
            intent.putExtra("lat", latitude);
            intent.putExtra("lng", longitude);
            intent.putExtra("city", city);
            intent.putExtra("address", address);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void showLoadingDialog(final boolean show){

        // The view changes are posted to the UI thread, so this method can be called from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(show){
                    // Hiding stops a half-resolved position from being returned. Ending the
                    // loading state does not show Set again; the callers decide that.
                    btnSet.setVisibility(View.GONE);
                    ivClear.setVisibility(View.GONE);
                    pbLoading.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.VISIBLE);
                    pbLoading.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            mvMap.onPause();
        } catch(Exception e){
            FareUtils.printStackTrace(e);
            FareApplication.getInstance().trackException(e);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The GPS alert is dismissed here so that it does not stay attached to a window that is
        // being destroyed.
        if (dialog != null) dialog.dismiss();
        try {
            mvMap.onDestroy();
        } catch(Exception e){
            FareUtils.printStackTrace(e);
            FareApplication.getInstance().trackException(e);
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            mvMap.onSaveInstanceState(outState);
        } catch(Exception e){
            FareUtils.printStackTrace(e);
            FareApplication.getInstance().trackException(e);
        }
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            mvMap.onLowMemory();
        } catch(Exception e){
            FareUtils.printStackTrace(e);
            FareApplication.getInstance().trackException(e);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        try {
            mvMap.onResume();
        } catch(Exception e){
            FareUtils.printStackTrace(e);
            FareApplication.getInstance().trackException(e);
        }
    }

//----------------------------------------------------------------------------------------------------------------
    private void getPermissionToLocation() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED ) {

            // The rationale result is not used; the permissions are always requested.
            ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION);

            String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            ActivityCompat.requestPermissions(this, permissions, 1);
        } else {
            if(!FareApplication.getInstance().canGetLocation()){
                showNoGPSAlert();
            }
            FareApplication.getInstance().setLocationRequest(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode){
            case 1: {

                // A cancelled request gives an empty array, and then nothing happens.
                if(grantResults.length == 2) {
                    // Both permissions are denied. The toast is shown only when no rationale would
                    // be offered for the coarse permission.
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED && grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.ACCESS_COARSE_LOCATION)){
                            Toast.makeText(this, "Location permission denied", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // At least one permission was granted, so this follows the same path as
                        // the already-granted branch of getPermissionToLocation.
                        if(!FareApplication.getInstance().canGetLocation()){
                            showNoGPSAlert();
                        }
                        FareApplication.getInstance().setLocationRequest(this);
                    }
                }

                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

//----------------------------------------------------------------------------------------------------------------
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        // Padding is given in pixels. Top and bottom are equal, so the visible centre, which the
        // idle handler reads as the selected point, stays centred vertically.
        googleMap.setPadding(16, 140, 16, 140);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.getUiSettings().setZoomControlsEnabled(false);

        // The blue my-location layer needs at least one location permission; without it the map
        // works but shows no device dot.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED ) {

            this.googleMap.setMyLocationEnabled(true);
        }

        // Centres on whatever position is stored when the map arrives, which is 0.0, 0.0 if no
        // location has come in yet.
        CameraUpdate center= CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16);
        this.googleMap.moveCamera(center);

        this.googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // The adapter is detached before setText so that filling in the address does not
                // trigger a suggestion dropdown; it is attached again at the end.
                etAddress.setAdapter(null);
                LatLng center = googleMap.getCameraPosition().target;

                showLoadingDialog(false);

                latitude = center.latitude;
                longitude = center.longitude;

                // After a user drag the centre is reverse-geocoded into the field. After a code
                // animation the address that started the move is kept.
                if(!autoComplete) {
                    address = LocationUtils.getInstance().getAddressFromLatLng(SetLocationActivity.this, latitude, longitude);
                    etAddress.setText(address);
                }

                // The city comes from a substring match, for example "House 12, Dhanmondi, Dhaka"
                // gives "Dhaka". A second Dhaka spelling maps to the same value. If nothing
                // matches, city keeps its earlier value.
                if (address.contains("Dhaka")) {
                    city = "Dhaka";
                } else if (address.contains("ঢাকা")) {
                    city = "Dhaka";
                } else if (address.contains("Chittagong")) {
                    city = "Chittagong";
                } else {
                    // A typed or picked address may not name the city, so the map centre is
                    // reverse-geocoded and checked again.
                    String addressFromLatLng = LocationUtils.getInstance().getAddressFromLatLng(SetLocationActivity.this, latitude, longitude);

                    if (addressFromLatLng.contains("Dhaka")) {
                        city = "Dhaka";
                    }else if (addressFromLatLng.contains("ঢাকা")) {
                        city = "Dhaka";
                    } else if (addressFromLatLng.contains("Chittagong")) {
                        city = "Chittagong";
                    }
                }

                btnSet.setVisibility(View.VISIBLE);
                etAddress.setAdapter(adapter);
            }
        });

        this.googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                // Only a finger gesture counts as a user move. API and developer animations, such
                // as the animateCamera calls in updateMap and setLatLng, set autoComplete to true.
                if(reason== GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE){
                    autoComplete = false;
                } else {
                    autoComplete = true;
                }
                // Set stays hidden for the whole move and comes back in onCameraIdle once the new
                // centre has been resolved.
                showLoadingDialog(true);

                btnSet.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Forward-geocodes the current address. On success it stores the coordinates and, if the map
     * is ready, animates there. The resulting idle event keeps the text, because animations set
     * autoComplete.
     */
    private void updateMap(){

        LatLng latLng = LocationUtils.getInstance().getLatLngFromAddress(SetLocationActivity.this, address);
        showLoadingDialog(false);

        // A null result means geocoding found nothing; Set is hidden so that stale coordinates
        // cannot be returned.
        if (latLng != null) {

            latitude = latLng.latitude;
            longitude = latLng.longitude;

            if(googleMap != null) {
                CameraUpdate center= CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16);
                googleMap.animateCamera(center);
            }
            btnSet.setVisibility(View.VISIBLE);
        }
        else{
            onNoLatLngFound();
        }
    }

    /**
     * Hides Set and shows the "no location" snackbar, tinted with the primary colour.
     */
    private void onNoLatLngFound(){

        btnSet.setVisibility(View.GONE);

        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.activity_set_location), R.string.no_loc, Snackbar.LENGTH_LONG);

        View snackBarView = snackbar.getView();
        int snackbarColor = ContextCompat.getColor(this, R.color.colorPrimary);
        snackBarView.setBackgroundColor(snackbarColor);
        snackbar.show();
    }

    private void onLatLngError(){
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.activity_set_location), "Please try again!", Snackbar.LENGTH_LONG);

        View snackBarView = snackbar.getView();
        int snackbarColor = ContextCompat.getColor(this, R.color.colorPrimary);
        snackBarView.setBackgroundColor(snackbarColor);
        snackbar.show();
    }

    /**
     * Location callback. The position is stored and given to the adapter even when it is rejected
     * below.
     */
    @Override
    public void setLatLng(double latitude, double longitude) {

        this.latitude = latitude;
        this.longitude = longitude;
        adapter.setLatLng(new LatLng(latitude, longitude));

        // Only strictly positive latitude and longitude are accepted. For example, 23.8, 90.4 goes
        // on to geocoding and the camera move, while 0.0, 0.0 or any negative value is stored but
        // changes nothing else.
        if (this.latitude > 0 && this.longitude > 0) {

            // A real fix has arrived, so the GPS settings alert is no longer needed.
            if (dialog != null)
                dialog.dismiss();

            address = LocationUtils.getInstance().getAddressFromLatLng(SetLocationActivity.this, latitude, longitude);
            etAddress.setText(address);

            // Unlike the idle handler, only these two names are checked here. The animation that
            // follows keeps this address, because it counts as a code move.
            if (address.contains("Dhaka")) {
                city = "Dhaka";
            } else if (address.contains("Chittagong")) {
                city = "Chittagong";
            }

            try {
                // The location can arrive before the map is ready. In that case onMapReady centres
                // on the stored coordinates instead.
                if(googleMap != null) {
                    CameraUpdate center= CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16);
                    googleMap.animateCamera(center);
                }
            }

            catch(InflateException e) {
                FareUtils.printLogDebug("error", "Inflate exception");
                FareApplication.getInstance().trackException(e);
            }
            catch (Resources.NotFoundException e){
                FareApplication.getInstance().trackException(e);
                FareUtils.printLogDebug("error", "Resources Not Found Exception");
            }
        }

    }

    //----------------------------------------------------------------------------------------------------------------
    public void showNoGPSAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.loc_title);
        alertDialogBuilder.setMessage(R.string.loc_message);
        alertDialogBuilder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        alertDialogBuilder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // create alert dialog
        dialog = alertDialogBuilder.create();

        // show it
        dialog.show();
    }

}
