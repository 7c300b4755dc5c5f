/*
 * Hosts the app's home screen: a navigation drawer, a list of fare services, an auto-rotating
 * banner pager and location permission handling. In onCreate the views are bound, drawer titles
 * are set in the current language, and the presenter is asked for services; it reports back
 * through updateServiceList, and through updateBannerList after onResume asks for banners while
 * online. A Timer started in onResume and cancelled in onPause posts bannerUpdate to the main
 * thread every five seconds. Location fixes arrive through setLatLng once permission is granted
 * and the application has been given this activity as its listener.
 */
package hiver.farecalculator.ui.landing.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import hiver.farecalculator.FareApplication;
import hiver.farecalculator.LocationUpdate;
import hiver.farecalculator.R;
import hiver.farecalculator.adapters.BannerAdapter;
import hiver.farecalculator.entity.AdServiceEntity;
import hiver.farecalculator.entity.BannerEntity;
import hiver.farecalculator.fragments.TrainBottomSheet;
import hiver.farecalculator.ui.landing.LandingContract;
import hiver.farecalculator.ui.landing.entity.LandingDataEntity;
import hiver.farecalculator.ui.landing.presenter.LandingPresenterImpl;
import hiver.farecalculator.ui.landing.view.adapter.LandingDataAdapter;
import hiver.farecalculator.ui.ridesharing.ServiceType;
import hiver.farecalculator.utils.AppNavigator;
import hiver.farecalculator.utils.EventTracker;
import hiver.farecalculator.utils.FareUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LandingActivity extends AppCompatActivity
  implements NavigationView.OnNavigationItemSelectedListener, LocationUpdate, View.OnClickListener, LandingContract.LandingView {

    private NavigationView navigationView;
    private Toolbar toolbar;
    private AlertDialog dialog;

    /**
     * Last accepted fix from setLatLng; stays 0 until a fix with both values positive arrives.
     */
    private double lat;
    private double lng;

    private RecyclerView rvServices;

    private ViewPager vpBanner;
    /**
     * Index of the banner the next timer tick shows; moved forward by bannerUpdate and reset by
     * user swipes through the page listener.
     */
    private int currentPage=0;
    /**
     * A new Timer is made on every onResume because a cancelled Timer cannot schedule tasks again.
     */
    private Timer timer;
    /**
     * Both stay null until the first non-empty banner list arrives, so the timer task checks them
     * before posting.
     */
    private Handler handler;
    private Runnable bannerUpdate;

    private LandingDataAdapter adapter;
    private ImageView ivEmail, ivLike;
    private TextView tvTitle;
    private LandingContract.LandingPresenter mPresenter;

    /**
     * Must run before changeLanguage, which writes to tvTitle.
     */
    void initViews() {
        tvTitle = findViewById(R.id.tvTitle);
        ivEmail = findViewById(R.id.ivEmail);
        ivLike = findViewById(R.id.ivLike);
        vpBanner = findViewById(R.id.vpBanner);
        rvServices = findViewById(R.id.rvServices);
    }

    /**
     * The toolbar must exist before initDrawer, because the drawer toggle attaches to it; the
     * title is hidden because tvTitle shows it instead.
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Connects the toolbar's navigation button to the drawer. The extra click listener makes the
     * button open the drawer when it is closed and close it when it is open.
     */
    private void initDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
          R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });
        navigationView = findViewById(R.id.nav_view);
        // Drawer items are routed to onNavigationItemSelected in this activity.
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initToolbar();
        initDrawer();
        initViews();
        changeLanguage();
        mPresenter = new LandingPresenterImpl(this);
        mPresenter.getServiceList();
        initAdapter();
        initListener();
        getPermissionToLocation();
    }

    private void initAdapter() {
        // A grid with a span of 1 shows the services as a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        rvServices.setLayoutManager(layoutManager);
        rvServices.setHasFixedSize(true);
        rvServices.setNestedScrollingEnabled(false);
    }
    
    private void initListener(){
        ivEmail.setOnClickListener(this);
        ivLike.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivEmail) {
            AppNavigator.navigateToMailUs(this);
        } else if(v.getId() == R.id.ivLike){
            AppNavigator.navigateToLikeUs(this);
        }
    }

    /**
     * Any exception from showing the sheet is logged and reported, so the activity keeps running.
     */
    public void bottomSheetAction() {
        try{
            TrainBottomSheet trainBottomSheet = new TrainBottomSheet();
            trainBottomSheet.show(getSupportFragmentManager(), "trainBottomSheet");
        } catch (Exception e){
            FareUtils.printStackTrace(e);
            FareApplication.getInstance().trackException(e);
        }
    }

    // Location event

    public void getPermissionToLocation() {
        // This request code must match case 1 in onRequestPermissionsResult.
        int PERMISSION_ALL = 1;
        String[] PERMISSIONS = {
          Manifest.permission.ACCESS_COARSE_LOCATION,
          Manifest.permission.ACCESS_FINE_LOCATION
        };
        // A request goes out only when both coarse and fine are denied. If either one is already
        // granted, location updates start at once, after an alert if the application reports that
        // it cannot get a location.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
          && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The permission is requested whether or not a rationale should be shown
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
            } else {
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
            }
        } else {
            if(!FareApplication.getInstance().canGetLocation()){
               showNoGPSAlert();
            }
            // Registers this activity as the LocationUpdate listener, so fixes arrive in
            // setLatLng.
            FareApplication.getInstance().setLocationRequest(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // A cancelled request can return an empty array; nothing happens then, and the
                // user is asked again the next time getPermissionToLocation runs.
                if (grantResults.length == 2) {
                    // Either grant is enough, matching the check in getPermissionToLocation, which
                    // treats coarse or fine alone as sufficient.
                    if ((grantResults[0] == PackageManager.PERMISSION_GRANTED) || (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                        if(!FareApplication.getInstance().canGetLocation()){
                           showNoGPSAlert();
                        }
                        FareApplication.getInstance().setLocationRequest(this);
                    } else {
                        // The toast appears only when no rationale would be shown, which includes
                        // a denial the system will not ask about again.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            Toast.makeText(this, "Location permission denied", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Sets menu titles by position, so the drawer menu must have at least nine items in this exact
     * order. It is called again after a language switch, so labels update without recreating the
     * activity, and the service list is redrawn to pick up the new strings.
     */
    void changeLanguage(){
        tvTitle.setText(R.string.title);
        Menu menu = navigationView.getMenu();
        menu.getItem(0).setTitle(R.string.home);
        menu.getItem(1).setTitle(R.string.manual_calculator);
        menu.getItem(2).setTitle(R.string.promo_code);
        menu.getItem(3).setTitle(R.string.fare_info);
        menu.getItem(4).setTitle(R.string.travel_blog);
        menu.getItem(5).setTitle(R.string.contributor);
        menu.getItem(6).setTitle(R.string.like_us);
        menu.getItem(7).setTitle(R.string.terms);
        menu.getItem(8).setTitle(R.string.lang);
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        // Starts five seconds after resume and repeats every five seconds. The task runs on the
        // Timer's background thread, so it only posts bannerUpdate to the handler, which was
        // created on the main thread, instead of touching the pager itself.
        timer = new Timer();
        timer.schedule(new TimerTask() { // task to be scheduled
            @Override
            public void run() {
                if(handler != null && bannerUpdate != null){
                    handler.post(bannerUpdate);
                }
            }
        }, 5000, 5000);
        super.onResume();
        // Banners are requested on every resume while online, so each return to this screen
        // rebuilds the pager through updateBannerList.
        if (FareUtils.isConnectedToInternet(this)) {
            mPresenter.getBannerData();
        } else {
            FareUtils.showNoInternetDialog(this);
        }
    }

    @Override
    public void onPause() {
        // Stops the rotation while the screen is not visible; onResume makes a fresh timer.
        if(timer != null){
            timer.cancel();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The dialog is kept in a field so setLatLng can dismiss it once a usable fix arrives. A later
     * call replaces the reference with the newer dialog.
     */
    public void showNoGPSAlert() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.loc_title);
        alertBuilder.setMessage(R.string.loc_message);
        alertBuilder.setPositiveButton(R.string.settings,
          new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                  Intent intent = new Intent(
                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                  startActivity(intent);
              }
          });

        alertBuilder.setNegativeButton(R.string.cancel,
          new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                  dialog.cancel();
              }
          });
        dialog = alertBuilder.create();
        dialog.show();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Every tracked item puts its name under "type". Contributors is logged as "Contributor
        // Clicked"; the rest use "Drawer Clicked".
        Bundle data = new Bundle();
        int id = item.getItemId();

        // Home needs no navigation; falling through still closes the drawer below.
        if (id == R.id.nav_home) {
        } else if (id == R.id.nav_manual) {
            data.putString("type", "manual");
            EventTracker.getInstance(this).trackEvent(EventTracker.EVENT_DRAWER_CLICKED, data);
            AppNavigator.navigateToManualCalculator(this);
        } else if (id == R.id.nav_promo) {
            data.putString("type", "promo_codes");
            EventTracker.getInstance(this).trackEvent(EventTracker.EVENT_DRAWER_CLICKED, data);
            if (FareUtils.isConnectedToInternet(this)) {
                AppNavigator.navigateToPromoCodes(this);
            } else {
                FareUtils.showNoInternetDialog(this);
            }
        } else if (id == R.id.nav_info) {
            data.putString("type", "fare_info");
            EventTracker.getInstance(this).trackEvent(EventTracker.EVENT_DRAWER_CLICKED, data);
            AppNavigator.navigateToFareInfo(this);
        } else if (id == R.id.nav_blog) {
            data.putString("type", "travel_blog");
            EventTracker.getInstance(this).trackEvent(EventTracker.EVENT_DRAWER_CLICKED, data);
            AppNavigator.navigateToTravelBlog(this);
        } else if (id == R.id.nav_contributors) {
            data.putString("type", "contributors");
            EventTracker.getInstance(this).trackEvent(EventTracker.EVENT_CONTRIBUTOR_CLICKED, data);
            AppNavigator.navigateToWebsite(this, getString(R.string.contributor),
              "https://web.company.example/community-contributor/?utm_source=app_banner&utm_medium=in_app");
        } else if (id == R.id.nav_like) {
            data.putString("type", "like_us");
            EventTracker.getInstance(this).trackEvent(EventTracker.EVENT_DRAWER_CLICKED, data);
            AppNavigator.navigateToLikeUs(this);
        } else if (id == R.id.nav_terms) {
            data.putString("type", "terms");
            EventTracker.getInstance(this).trackEvent(EventTracker.EVENT_DRAWER_CLICKED, data);
            if (FareUtils.isConnectedToInternet(this)) {
                AppNavigator.navigateToTerms(this);
            } else {
                FareUtils.showNoInternetDialog(this);
            }
        } else if (id == R.id.nav_lang) {
            data.putString("type", "language");
            EventTracker.getInstance(this).trackEvent(EventTracker.EVENT_DRAWER_CLICKED, data);
            // Toggles between "en" and "bn". Any stored value other than "en" switches to "en".
            // The choice is saved first and then applied, so it survives a restart.
            if(FareApplication.getInstance().getSessionManager().getLangFromSharedPreferences().equals("en")){
                FareApplication.getInstance().getSessionManager().createLang("bn");
                FareUtils.setCurrentLanguage(this, "bn");
            } else {
                FareApplication.getInstance().getSessionManager().createLang("en");
                FareUtils.setCurrentLanguage(this, "en");
            }
            changeLanguage();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the item as selected in the drawer.
        return true;
    }

    @Override
    public void setLatLng(double lat, double lng) {
        // Both coordinates must be strictly positive. A fix such as (0, 0) or any negative value
        // is ignored and leaves the previous lat and lng in place.
        if (lat > 0 && lng > 0) {
            this.lat = lat;
            this.lng = lng;
            if (this.dialog != null)
                this.dialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showProgressDialog(boolean show) {

    }

    @Override
    public void showShortToast(String message) {

    }

    @Override
    public void updateServiceList(ArrayList<LandingDataEntity> serviceList) {
        // The service entities are copied into a ServiceType list so that one advertisement entry
        // can be added at the very end. With three services the adapter gets four rows, and the ad
        // is always last.
        ArrayList<ServiceType> serviceTypes = new ArrayList<>();
        serviceTypes.addAll(serviceList);
        AdServiceEntity adServiceEntity = new AdServiceEntity();
        adServiceEntity.setImageUrl("https://cdn.company.example/r/external1.png");
        serviceTypes.add(adServiceEntity);
        // Each call replaces the adapter, and changeLanguage refreshes this new instance.
        adapter = new LandingDataAdapter(this, serviceTypes);
        rvServices.setAdapter(adapter);
    }

    @Override
    public void updateBannerList(ArrayList<BannerEntity> bannerEntities) {
        // An empty list hides the pager, and handler and bannerUpdate keep their previous values.
        if(bannerEntities.size() > 0) {
            vpBanner.setVisibility(View.VISIBLE);
            BannerAdapter bannerAdapter = new BannerAdapter(getActivity(), bannerEntities);
            vpBanner.setAdapter(bannerAdapter);
            // Turning off clipping and adding side padding lets the neighbouring banners show at
            // the edges; the page margin spaces them apart.
            vpBanner.setClipToPadding(false);
            vpBanner.setPadding((int) getResources().getDimension(R.dimen.viewpager_padding_left), 0, (int) getResources().getDimension(R.dimen.viewpager_padding_right), 0);
            vpBanner.setPageMargin((int) getResources().getDimension(R.dimen.viewpager_margin));
            vpBanner.setCurrentItem(0);
            handler = new Handler();
            // Shows currentPage and then moves it on, wrapping after the last banner. With three
            // banners, starting at 0, the ticks show 0, 1, 2, 0, 1 and so on.
            bannerUpdate = new Runnable() {
                public void run() {
                    vpBanner.setCurrentItem(currentPage, true);
                    if(currentPage == bannerEntities.size()-1) {
                        currentPage = 0;
                    } else {
                        currentPage++;
                    }
                }
            };
            // Keeps currentPage in step with the page actually shown. After a manual swipe to page
            // 2, the next tick shows page 2 and rotation continues from there.
            vpBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int i) {
                    currentPage = i;
                }

                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        } else {
            vpBanner.setVisibility(View.GONE);
        }
    }

    @Override
    public void showUpdateAppDialog(String imageUrl) {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.dialog_update, null);
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        ImageView ivUpdate = promptsView.findViewById(R.id.ivUpdate);
        Picasso.get().load(imageUrl).into(ivUpdate);
        ivUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance(getActivity()).trackEvent(EventTracker.EVENT_UPDATE_CLICKED);
                final String appPackageName = getPackageName();
                AppNavigator.navigateToStorePage(getActivity(), appPackageName);
            }
        });
        alertDialog.setView(promptsView);
        alertDialog.show();
    }

    @Override
    public Activity getActivity() {
        return LandingActivity.this;
    }
}
