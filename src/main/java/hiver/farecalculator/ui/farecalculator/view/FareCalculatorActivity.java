/*
 * Screen that estimates a ride fare between a start and an end point for the service named in the
 * launching intent. The start point comes from the device location or from a picker screen, and
 * the end point only from the picker. Both results land in the coordinate and city fields. The
 * calculate button hands the coordinates to the presenter, which reports back through
 * saveDistanceTime and then showResult, or through calculateManually. showResult prices the trip
 * only when both cities match the same supported name, then fills the result area and a slide-up
 * list comparing other services. An ad banner is loaded or hidden as that panel hides or shows.
 */
package hiver.farecalculator.ui.farecalculator.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import hiver.farecalculator.FareApplication;
import hiver.farecalculator.LocationUpdate;
import hiver.farecalculator.R;
import hiver.farecalculator.adapters.ServiceCompare;
import hiver.farecalculator.entity.ServiceModelEntity;
import hiver.farecalculator.ui.farecalculator.FareCalculatorContract;
import hiver.farecalculator.ui.farecalculator.presenter.FareCalculatorPresenterImpl;
import hiver.farecalculator.ui.manual.view.ManualActivity;
import hiver.farecalculator.utils.AppNavigator;
import hiver.farecalculator.utils.CalculateFare;
import hiver.farecalculator.utils.EventTracker;
import hiver.farecalculator.utils.FareServices;
import hiver.farecalculator.utils.FareUtils;
import hiver.farecalculator.utils.GoogleAdMobUtils;
import hiver.farecalculator.utils.LocationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the presenter's view, as the receiver of device location updates through setLatLng, and
 * as the single click handler for the main controls.
 */
public class FareCalculatorActivity extends AppCompatActivity implements LocationUpdate, View.OnClickListener,
    FareCalculatorContract.FareCalculatorView {

  private RecyclerView rvServices;
  private SlidingUpPanelLayout slContent;
  private ImageView ivLogo, ivBack;
  private TextView tvServiceName, tvUseApp, tvPromoCode, tvStart, tvEnd, txtDistance, txtFare, txtManual;
  private Toolbar toolbar;
  private RelativeLayout layoutCalculate, layoutMap, rlFare, layoutManual;
  private ProgressDialog progressDialog;
  private FareCalculatorContract.FareCalculatorPresenter mPresenter;

  private AdView mAdView;
  private GoogleAdMobUtils adMob;

  /**
   * Initialised empty in initView; no shown code reads or writes it afterwards.
   */
  private ArrayList<LatLng> markerPoints;
  /**
   * Rebuilt on every successful showResult; the adapter holds this same list, so it must be
   * cleared and refilled rather than replaced.
   */
  private ArrayList<ServiceModelEntity> serviceList;
  /**
   * distance and time hold the formatted values last passed to saveDistanceTime; showResult and
   * showNoResult print distance, so it must be set before they run. srcCity and destCity are
   * compared against fixed city names to decide whether a fare can be priced.
   */
  private String distance = "", time = "", srcCity = "", destCity = "", service = "";
  /**
   * Holds the last GPS-settings alert so that a later location fix can dismiss it.
   */
  private AlertDialog dialog;
  /**
   * Set in onPause and never cleared, so the permission check in onResume runs only on the first
   * resume.
   */
  private boolean paused = false;

  /**
   * 0.0 means no point has been chosen yet; the click handlers test these against zero before
   * calculating or opening the map.
   */
  private Double srcLat = 0.0, srcLng = 0.0, destLat = 0.0, destLng = 0.0;

  /**
   * Must run before initToolbar, initAd and initListener, which all use the views looked up here.
   */
  private void initView() {
    slContent = findViewById(R.id.slContent);
    rvServices = findViewById(R.id.rvServices);
    tvServiceName = findViewById(R.id.tvServiceName);
    tvUseApp = findViewById(R.id.tvUseApp);
    tvPromoCode = findViewById(R.id.tvPromoCode);
    ivLogo = findViewById(R.id.ivLogo);
    ivBack = findViewById(R.id.ivBack);
    tvStart = findViewById(R.id.tvStart);
    tvEnd = findViewById(R.id.tvEnd);
    txtDistance = findViewById(R.id.main_txtDistance);
    txtFare = findViewById(R.id.main_txtFare);
    txtManual = findViewById(R.id.main_txtManual);
    layoutCalculate = findViewById(R.id.main_layoutCalculate);
    layoutMap = findViewById(R.id.main_layoutMap);
    rlFare = findViewById(R.id.rlFare);
    layoutManual = findViewById(R.id.main_layoutManual);
    mAdView = findViewById(R.id.google_adView);
    markerPoints = new ArrayList<>();
    serviceList = new ArrayList<>();
  }

  private void initToolbar() {
    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));
    // Back on the toolbar first collapses an expanded comparison panel, and closes the screen only
    // when the panel is not expanded; onBackPressed follows the same rule.
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (slContent.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
          slContent.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
          finish();
        }
      }
    });
  }

  /**
   * The banner is loaded at creation only when the stored count is not a multiple of six. For
   * example, a count of 7 loads it, while 6 or 0 skips it.
   */
  private void initAd() {
    adMob = new GoogleAdMobUtils(mAdView);
    int count = FareApplication.getInstance().getSessionManager().getAdShownCountFromSharedPreferences();
    if (count % 6 != 0) {
      adMob.AdMob();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_calculator);

    initView();
    initToolbar();
    initAd();
    initListener();

    // Created after the views and listeners are set up but before bindData; any click that reaches
    // GetDistance needs it to exist.
    mPresenter = new FareCalculatorPresenterImpl(this);

    LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
    rvServices.setLayoutManager(mLayoutManager);

    bindData();

    // The toolbar fades in step with the panel's slide offset. The banner is reloaded when the
    // panel becomes hidden and is hidden itself in every other state, so ad and panel are never
    // shown together.
    slContent.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
      @Override
      public void onPanelSlide(View panel, float slideOffset) {
        toolbar.setAlpha(slideOffset);
      }

      @Override
      public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
          SlidingUpPanelLayout.PanelState newState) {
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED)
          EventTracker.getInstance(FareCalculatorActivity.this).trackEvent(EventTracker.EVENT_SERVICE_COMPARE_SLIDE_UP);
        if (newState.equals(SlidingUpPanelLayout.PanelState.HIDDEN)) {
          adMob.AdMob();
        } else {
          mAdView.setVisibility(View.GONE);
        }
      }
    });
    GoogleAdMobUtils.loadInterstitialAd(this);
  }

  /**
   * Reads the service name from the intent's extras; if no model is found for it, the method
   * returns early and the action button keeps its layout defaults.
   */
  private void bindData() {
    service = getIntent().getExtras().getString("service");
    final ServiceModelEntity model = FareServices.getInstance(this).getServiceModel(service);
    if (model == null) return;

    tvServiceName.setText(service);
    Picasso.get().load(model.getLogo()).into(ivLogo);
    // Picks one action for the button: launch the service's app when a package is known, otherwise
    // dial its phone number, otherwise hide the button.
    if (!TextUtils.isEmpty(model.getAppPackage())) {
      tvUseApp.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Bundle bundle = new Bundle();
          bundle.putString("service", service);
          EventTracker.getInstance(FareCalculatorActivity.this).trackEvent(EventTracker.EVENT_USE_APP_CLICKED, bundle);

          // The launch intent is null when the package is not installed, and then the store page
          // for that package is opened instead, on the web when no store app handles it.
          Intent intent = getPackageManager().getLaunchIntentForPackage(model.getAppPackage());
          if (intent != null) {
            startActivity(intent);
          } else {
            AppNavigator.navigateToStorePage(FareCalculatorActivity.this, model.getAppPackage());
          }
        }
      });
    } else if (!TextUtils.isEmpty(model.getPhone())) {
      tvUseApp.setText("Call Now");
      tvUseApp.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Bundle bundle = new Bundle();
          bundle.putString("service", service);
          EventTracker.getInstance(FareCalculatorActivity.this).trackEvent(EventTracker.EVENT_USE_APP_CLICKED, bundle);

          // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
          // needed.
          String strPhone = "tel:" + model.getPhone().trim();
          Intent call_intent = new Intent(Intent.ACTION_DIAL);
          call_intent.setData(Uri.parse(strPhone));
          startActivity(call_intent);
        }
      });
    } else {
      tvUseApp.setVisibility(View.GONE);
    }

  }

  private void initListener() {
    ivBack.setOnClickListener(this);
    tvStart.setOnClickListener(this);
    tvEnd.setOnClickListener(this);
    layoutCalculate.setOnClickListener(this);
    layoutMap.setOnClickListener(this);
    rlFare.setOnClickListener(this);
    tvPromoCode.setOnClickListener(this);
  }

  /**
   * Each branch handles one view and returns, so exactly one action runs per click.
   */
  @Override
  public void onClick(View v) {

    if (v == ivBack) {
      finish();
      return;
    }

    if (v == tvStart) {
      EventTracker.getInstance(this).trackEvent(EventTracker.EVENT_START_POSITION_CLICKED);
      // Request code 1 marks the start point and 2 the end point; onActivityResult uses the same
      // codes to decide which fields to fill.
      AppNavigator.navigateToSetLocation(this, 1);
      return;
    }

    if (v == tvEnd) {
      EventTracker.getInstance(this).trackEvent(EventTracker.EVENT_END_POSITION_CLICKED);
      AppNavigator.navigateToSetLocation(this, 2);
      return;
    }

    if (v == layoutCalculate) {
      // The address text being empty is checked first, and the coordinates afterwards, because the
      // text can be set while a coordinate is still zero.
      if (tvStart.getText().toString().length() <= 0 || tvEnd.getText().toString().length() <= 0) {
        FareUtils.showShortToast(this, getString(R.string.no_start_dest));
        return;
      }
      if (!FareUtils.isConnectedToInternet(this)) {
        FareUtils.showNoInternetDialog(this);
        return;
      }
      EventTracker.getInstance(this).trackEvent(EventTracker.EVENT_FARE_CALCULATOR_CLICKED);
      // Calculation starts only when both latitudes are above zero. Otherwise the message names
      // whichever point is missing, checking the start point first.
      if (srcLat > 0 && destLat > 0) {
        GetDistance();
      } else if (srcLat == 0.0) {
        FareUtils.showShortToast(this, getString(R.string.no_start));
      } else if (destLat == 0.0) {
        FareUtils.showShortToast(this, getString(R.string.no_dest));
      }
      return;
    }

    if (v == layoutMap) {
      if (srcLat > 0 && destLat > 0) {
        EventTracker.getInstance(this).trackEvent(EventTracker.EVENT_MAP_CLICKED);
        try {
          // Builds a directions URL from the two coordinate pairs. Any exception from
          // startActivity, such as no app being able to open it, is logged and reported instead of
          // crashing the screen.
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
              String.format(Locale.US, "https://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f", srcLat, srcLng, destLat, destLng))));
        } catch (Exception e) {
          FareUtils.printStackTrace(e);
          FareApplication.getInstance().trackException(e);
        }
      } else {
        if (srcLat == 0.0) {
          FareUtils.showShortToast(this, getString(R.string.no_start));
        } else if (destLat == 0.0) {
          FareUtils.showShortToast(this, getString(R.string.no_dest));
        } else {
          FareUtils.showShortToast(this, getString(R.string.no_start_dest));
        }
      }
      return;
    }

    if (v == rlFare) {
      EventTracker.getInstance(this).trackEvent(EventTracker.EVENT_FARE_BREAKDOWN_CLICKED);
      final AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.fare_break_down);
      // The dialog message is the breakdown of the entry whose name equals the current service; if
      // none matches, the dialog shows only its title and button.
      List<ServiceModelEntity> servicesEntityList = FareServices.getInstance(this).getServicesList();
      for (ServiceModelEntity modelEntity : servicesEntityList) {
        if (modelEntity.getName().equals(service)) {
          builder.setMessage(modelEntity.getBreakdown());
          break;
        }
      }
      builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
          dialog.dismiss();
        }
      });
      builder.create().show();
      return;
    }

    if (v == tvPromoCode) {
      if (!FareUtils.isConnectedToInternet(this)) {
        FareUtils.showNoInternetDialog(this);
        return;
      }
      AppNavigator.navigateToPromoCodes(this);
      return;
    }

  }

  /**
   * Any accepted pick hides the panel, the result area and the manual hint, so an old fare is
   * never shown next to a new point. The city, address and coordinates then go to the start or end
   * fields according to the request code.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      slContent.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
      findViewById(R.id.main_layoutResult).setVisibility(View.GONE);
      findViewById(R.id.main_layoutManual).setVisibility(View.GONE);

      if (requestCode == 1) {
        srcCity = data.getExtras().getString("city");
        tvStart.setText(data.getExtras().getString("address"));
        srcLat = data.getExtras().getDouble("lat");
        srcLng = data.getExtras().getDouble("lng");
      } else if (requestCode == 2) {
        destCity = data.getExtras().getString("city");
        tvEnd.setText(data.getExtras().getString("address"));
        destLat = data.getExtras().getDouble("lat");
        destLng = data.getExtras().getDouble("lng");
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (!paused) {
      getPermissionToLocation();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    paused = true;
  }

  /* Location */
  public void getPermissionToLocation() {
    if (ContextCompat.checkSelfPermission(this,
        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(this,
        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.shouldShowRequestPermissionRationale(this,
          Manifest.permission.ACCESS_COARSE_LOCATION);
      ActivityCompat.requestPermissions(this, new String[] {
          Manifest.permission.ACCESS_COARSE_LOCATION,
          Manifest.permission.ACCESS_FINE_LOCATION
      }, 1);
    } else {
      // The settings alert is shown when the application reports that it cannot get a location,
      // but updates are still registered so that they arrive once location is turned on.
      if (!FareApplication.getInstance().canGetLocation()) {
        showNoGPSAlert();
      }
      FareApplication.getInstance().setLocationRequest(this);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
      String permissions[], int[] grantResults) {
    switch (requestCode) {
      case 1:
        // Results are acted on only when both permissions come back. Location is treated as denied
        // only when both were refused, and the toast appears only when the system will no longer
        // show a rationale.
        if (grantResults.length == 2) {
          if (grantResults[0] != PackageManager.PERMISSION_GRANTED &&
              grantResults[1] != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
              Toast.makeText(FareCalculatorActivity.this, "Location permission denied", Toast.LENGTH_SHORT).show();
            }
          } else {
            if (!FareApplication.getInstance().canGetLocation()) {
              showNoGPSAlert();
            }
            FareApplication.getInstance().setLocationRequest(this);
          }
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * Results come back asynchronously through the view callbacks: saveDistanceTime, showResult,
   * onDistanceError or calculateManually.
   */
  void GetDistance() {
    mPresenter.getDistance(srcLat, srcLng, destLat, destLng);

  }

  /**
   * The presenter is told first, so it can stop its work before the activity is torn down.
   */
  @Override public void onDestroy() {
    mPresenter.onDestroy();
    showProgressDialog(false);
    if (dialog != null) dialog.dismiss();
    super.onDestroy();
  }

  /**
   * Only stores the strings. Rendering happens in showResult, which reads the stored distance
   * rather than the number it receives.
   */
  @Override public void saveDistanceTime(String distance, String time) {
    this.distance = distance;
    this.time = time;
  }

  @Override public void onDistanceError() {
    Snackbar snackbar = Snackbar.make(
        findViewById(R.id.activity_main), "Please try again!", Snackbar.LENGTH_LONG);
    snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
    snackbar.show();
  }

  @Override public void showProgressDialog(boolean canShow) {
    if (canShow) {
      // One dialog instance is reused across calls, and hiding it before it was ever shown does
      // nothing.
      if (progressDialog == null) progressDialog = new ProgressDialog(this);
      progressDialog.setMessage(getString(R.string.please_wait));
      progressDialog.setCanceledOnTouchOutside(false);
      progressDialog.setCancelable(false);
      progressDialog.show();
    } else {
      if (progressDialog != null) progressDialog.dismiss();
    }
  }

  @Override public void showShortToast(String msg) {
    FareUtils.showShortToast(this, msg);
  }

  /**
   * dist and duration go to CalculateFare; the distance label uses the string stored by
   * saveDistanceTime. Any exception is reported through trackException and the screen is left
   * unchanged.
   */
  @Override public void showResult(double dist, double duration) {
    try {
      CalculateFare cf = new CalculateFare(dist, duration);
      int fare = 0;
      // Pricing happens only when start and end match the same one of three fixed city literals.
      // Mixed cities leave fare at 0, which shows the manual-calculation hint.
      if ((srcCity.equals("Dhaka") && destCity.equals("Dhaka")) || (
          srcCity.equals(
              "\u09a2\u09be\u0995\u09be") && destCity.equals("\u09a2\u09be\u0995\u09be")) || (srcCity.equals(
          "Chittagong") && destCity.equals("Chittagong"))) {
        fare = cf.getServiceFare(service, srcCity, destCity);

        txtDistance.setText(this.distance + " " + getString(R.string.km));
        txtFare.setText(fare + " " + getString(R.string.tk));
        String lang = FareApplication.getInstance().getSessionManager().getLangFromSharedPreferences();
        // Any language setting other than "en" switches the two result labels to the bundled font.
        if (!lang.equals("en")) {
          Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/sutoe.ttf");
          txtDistance.setTypeface(tf);
          txtFare.setTypeface(tf);
        }

        serviceList.clear();
        serviceList.addAll(cf.getAllServiceFare(this));

        // Removes the current service from the comparison list, so the panel lists only the other
        // services; at most one entry is removed.
        for (int i = 0; i < serviceList.size(); i++) {
          if (serviceList.get(i).getName().equals(service)) {
            serviceList.remove(i);
            break;
          }
        }

        ServiceCompare servicesAdapter = new ServiceCompare(this, serviceList);
        rvServices.setAdapter(servicesAdapter);

        slContent.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        findViewById(R.id.main_layoutResult).setVisibility(View.VISIBLE);
        tvStart.clearFocus();
        tvEnd.clearFocus();
      }
      // Also runs when the cities matched but the computed fare is 0, so the result area and the
      // manual hint can both be visible.
      if (fare == 0) {
        showNoResult();
      }
    } catch (Exception e) {
      FareApplication.getInstance().trackException(e);
    }
  }

  /**
   * Shows the manual hint with the stored distance text, in English when the language is "en" and
   * as a fixed literal otherwise. Tapping the hint opens ManualActivity.
   */
  @Override public void showNoResult() {
    EventTracker.getInstance(this).trackEvent(EventTracker.EVENT_TRY_MANUAL_SHOWED);
    findViewById(R.id.main_layoutManual).setVisibility(View.VISIBLE);
    if (FareApplication.getInstance().getSessionManager().getLangFromSharedPreferences().equals("en")) {
      txtManual.setText("Total Distance " + this.distance + " km. Fare Calculation through location " +
          "is available only for Dhaka and Chittagong metropolitan city.");
    } else {
      txtManual.setText("\u09ae\u09cb\u099f \u09a6\u09c2\u09b0\u09a4\u09cd\u09ac " + this.distance
          + " \u0995\u09bf.\u09ae\u09bf. \u09b8\u09cd\u09a5\u09be\u09a8 \u098f\u09b0 \u09ae\u09be\u09a7\u09cd\u09af\u09ae\u09c7 \u09ad\u09be\u09a1\u09bc\u09be \u09b9\u09bf\u09b8\u09be\u09ac \u09b6\u09c1\u09a7\u09c1\u09ae\u09be\u09a4\u09cd\u09b0 \u09a2\u09be\u0995\u09be \u098f\u09ac\u0982 \u099a\u099f\u09cd\u099f\u0997\u09cd\u09b0\u09be\u09ae \u09b6\u09b9\u09b0\u09c7\u09b0 \u099c\u09a8\u09cd\u09af \u09aa\u09cd\u09b0\u09af\u09cb\u099c\u09cd\u09af \u0964");
    }

    layoutManual.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EventTracker.getInstance(FareCalculatorActivity.this.getActivity()).trackEvent(EventTracker.EVENT_TRY_MANUAL_CLICKED);
        Intent i = new Intent(FareCalculatorActivity.this, ManualActivity.class);
        startActivity(i);
      }
    });
  }

  /**
   * Fallback estimate: the straight-line distance in metres is converted to kilometres and
   * multiplied by 1.5. For example, 4000 m gives 4.0 × 1.5 = 6.0, which is stored as "6.0" with
   * time "1" before showResult(6.0, 1) prices it.
   */
  @Override public void calculateManually() {
    float[] dist = new float[1];
    Location.distanceBetween(srcLat, srcLng, destLat, destLng, dist);
    double distance = ((dist[0] / 1000.0) * 1.5);
    this.saveDistanceTime(String.format("%.01f", distance), "1");
    showResult(distance, 1);
    EventTracker.getInstance(this).trackEvent(EventTracker.EVENT_POINT_CALCULATION);
  }

  @Override
  public void onBackPressed() {
    if (slContent.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
      slContent.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Location updates fill the start point only when both coordinates are positive. The city is set
   * only when the looked-up address contains one of the two English city names; otherwise srcCity
   * keeps its previous value.
   */
  @Override
  public void setLatLng(double lat, double lng) {
    if (lat > 0 && lng > 0) {
      // A fix means location now works, so any open GPS-settings alert is dismissed.
      if (dialog != null) {
        dialog.dismiss();
      }
      srcLat = lat;
      srcLng = lng;
      String fullAddress = LocationUtils.getInstance().getAddressFromLatLng(FareCalculatorActivity.this, srcLat, srcLng);
      tvStart.setText(fullAddress);
      if (fullAddress.contains("Dhaka")) {
        srcCity = "Dhaka";
      } else if (fullAddress.contains("Chittagong")) {
        srcCity = "Chittagong";
      }
    }
  }

  /**
   * The dialog is kept in the field so that setLatLng can close it. The positive button opens the
   * system location settings, and the negative button only cancels.
   */
  public void showNoGPSAlert() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    // set title
    alertDialogBuilder.setTitle(R.string.loc_title);
    // set dialog message
    alertDialogBuilder.setMessage(R.string.loc_message).setPositiveButton(R.string.settings,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
          }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
      }
    });
    dialog = alertDialogBuilder.create();
    dialog.show();
  }

  /**
   * Gives callers that need an Activity, such as the presenter or the manual-hint click handler,
   * this screen itself.
   */
  @Override
  public Activity getActivity() {
    return this;
  }

}
