/*
 * Takes a distance typed by the user, computes a fare for every service through CalculateFare and
 * lists the results in a RecyclerView inside a sliding-up panel. onCreate finds the views first,
 * then sets up the toolbar, banner ad and header, and finally attaches the list layout and
 * listeners. The panel state is shared by the toolbar arrow, the back key and the panel listener:
 * an expanded panel is collapsed before the screen closes, the toolbar fades with the slide, and
 * panel state changes decide whether the banner is hidden or reloaded.
 */
package hiver.farecalculator.ui.manual.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import hiver.farecalculator.FareApplication;
import hiver.farecalculator.R;
import hiver.farecalculator.adapters.ServiceCompare;
import hiver.farecalculator.entity.ServiceModelEntity;
import hiver.farecalculator.utils.CalculateFare;
import hiver.farecalculator.utils.EventTracker;
import hiver.farecalculator.utils.GoogleAdMobUtils;

import java.util.ArrayList;

/**
 * This class is used for providing the fare of all services for the given distance.
 */


public class ManualActivity extends AppCompatActivity implements View.OnClickListener {

    private SlidingUpPanelLayout slContent;
    private RecyclerView rvServices;
    private TextView tvServiceName;
    private ImageView ivLogo;
    private ImageView ivBack;
    private EditText edtDistance;
    private Button btnCalculate;
    /**
     * Raw text of the distance field, read on each calculate click; it stays "" until the first
     * click.
     */
    private String distance = "";
    /**
     * One list, created in initViews, is cleared and refilled on each valid calculation and then
     * handed to a new adapter.
     */
    private ArrayList<ServiceModelEntity> serviceList;
    private Toolbar toolbar;
    private AdView mAdView;
    /**
     * Set in initAd and reused by the panel listener to reload the banner.
     */
    private GoogleAdMobUtils adMob;

    private void initViews() {
        slContent = (SlidingUpPanelLayout) findViewById(R.id.slContent);
        rvServices = (RecyclerView) findViewById(R.id.rvServices);
        tvServiceName = (TextView) findViewById(R.id.tvServiceName);
        ivLogo = (ImageView) findViewById(R.id.ivLogo);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        edtDistance = (EditText) findViewById(R.id.manual_edtDistance);
        btnCalculate = (Button) findViewById(R.id.manual_btnCalculate);
        mAdView = (AdView) findViewById(R.id.google_adView);
        // Allocated here so onClick can clear and refill it without a null check.
        serviceList = new ArrayList<>();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same collapse-first rule as onBackPressed, but this path calls finish() directly
                // once the panel is not expanded.
                if (slContent.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                    slContent.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);

        // initViews must run first, because initToolbar, initAd and initData all read the fields
        // it assigns.
        initViews();
        initToolbar();
        initAd();
        initData();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvServices.setLayoutManager(layoutManager);

        slContent.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // The toolbar alpha follows the slide offset, so an offset of 0.5 shows it half
                // transparent.
                toolbar.setAlpha(slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // The banner is reloaded only when the panel is hidden. In any other panel state
                // the AdView is hidden. adMob stays null if initAd threw.
                if (newState.equals(SlidingUpPanelLayout.PanelState.HIDDEN)) {
                    if (adMob != null) {
                        adMob.AdMob();
                    }
                } else {
                    // Any state other than HIDDEN, including the COLLAPSED state set after a
                    // calculation, hides the banner.
                    mAdView.setVisibility(View.GONE);
                }
            }
        });

        ivBack.setOnClickListener(this);
        btnCalculate.setOnClickListener(this);

        // The interstitial is requested once per creation through a static call, independent of
        // the adMob field.
        GoogleAdMobUtils.loadInterstitialAd(this);
    }

    private void initData() {
        tvServiceName.setText(R.string.title);
        Picasso.get().load(R.mipmap.ic_launcher).into(ivLogo);
    }

    private void initAd() {
        try {
            adMob = new GoogleAdMobUtils(mAdView);
            // Failures are reported through the application instead of crashing onCreate, so the
            // fare screen still works without a banner.
            adMob.AdMob();
        } catch (Exception e) {
            FareApplication.getInstance().trackException(e);
        }
    }


    @Override
    public void onClick(View view) {
        // The clicked view is matched by identity against the stored views; other views are
        // ignored.
        if (view == ivBack) {
            onBackPressed();
        } else if (view == btnCalculate) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard using the button's window token; HIDE_NOT_ALWAYS keeps it open if
            // it was explicitly forced open.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            distance = edtDistance.getText().toString();

            // Empty input, or input that is no number such as ".", skips the calculation and only
            // shows a toast. Any earlier results stay in the list.
            if (distance.length() > 0) {
                Bundle bundle = new Bundle();
                bundle.putString("distance", distance);
                // The event is logged with the raw text before parsing, so entries that later fail
                // to parse, such as ".", are tracked too.
                EventTracker.getInstance(this).trackEvent(EventTracker.EVENT_MANUAL_CLICKED, bundle);

                double dist;
                try {
                    // Inputs such as "12.5", "-3" or "1e2" parse, giving 12.5, -3.0 and 100.0, and
                    // reach CalculateFare as they are.
                    dist = Double.parseDouble(distance);
                } catch (NumberFormatException e) {
                    Toast.makeText(this, R.string.enter_distance, Toast.LENGTH_SHORT).show();
                    return;
                }

                // On this screen the second constructor argument is always 0.0.
                CalculateFare calculateFare = new CalculateFare(dist, 0.0);
                // Clearing first keeps only the current result, so two calculations in a row never
                // show stacked entries.
                serviceList.clear();
                serviceList.addAll(calculateFare.getAllServiceFare(ManualActivity.this));
                // A new adapter is built on every calculation instead of notifying the old one.
                ServiceCompare mServiceCompare = new ServiceCompare(ManualActivity.this, serviceList);
                rvServices.setAdapter(mServiceCompare);
                slContent.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

            } else {
                Toast.makeText(this, R.string.enter_distance, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // One back press collapses an expanded panel; the next one leaves the screen.
        if (slContent.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slContent.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }
}
