/*
 * Shows a fare breakdown screen: it takes the shared list of services, keeps those that carry
 * breakdown text, and lists them in a recycler view. onCreate sets up the toolbar and looks up the
 * views. It then attaches a listener that shows the title only when the app bar is fully
 * collapsed, fills the list and attaches the adapter. The list is filled before the adapter is
 * built, because the adapter receives the list directly. It also logs a view event and loads an
 * interstitial ad.
 */
package hiver.farecalculator.ui.fareinfo.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import hiver.farecalculator.R;
import hiver.farecalculator.adapters.FareBreakDownAdapter;
import hiver.farecalculator.entity.ServiceModelEntity;
import hiver.farecalculator.utils.EventTracker;
import hiver.farecalculator.utils.FareServices;
import hiver.farecalculator.utils.GoogleAdMobUtils;

import java.util.ArrayList;

public class FareInfoActivity extends AppCompatActivity {

    private ArrayList<ServiceModelEntity> serviceList;
    private RecyclerView rvServices;
    private AppBarLayout alAppBar;
    private TextView tvTitle;

    private void initView() {
        alAppBar = (AppBarLayout) findViewById(R.id.alAppBar);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        rvServices = (RecyclerView) findViewById(R.id.rvServices);
        serviceList = new ArrayList<>();
    }

    private void initToolbar() {
        // Initializing the Toolbar

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is drawn by tvTitle instead, so the action bar's own title is hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fare_info);

        initToolbar();
        initView();

        alAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Cached on the first callback; -1 marks it as not yet read.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // The offset runs from 0 when expanded down to minus the scroll range, so the sum
                // is 0 only when fully collapsed; with a range of 300, an offset of -300 shows the
                // title and -120 (sum 180) hides it.
                if (scrollRange + verticalOffset == 0) {
                    tvTitle.setVisibility(View.VISIBLE);
                } else {
                    tvTitle.setVisibility(View.GONE);
                }
            }
        });

        getData();
        initAdapter();
        EventTracker.getInstance(this).trackEvent(EventTracker.EVENT_FARE_BREAKDOWN_VIEWED);
        GoogleAdMobUtils.loadInterstitialAd(this);
    }

    private void getData() {

        for (ServiceModelEntity entity : FareServices.getInstance(this).getServicesList()) {

            // Only services with a non-empty breakdown are listed; serviceList must already exist,
            // which initView ensures by running first.
            if (!entity.getBreakdown().equals(""))
                serviceList.add(entity);
        }
    }

    private void initAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvServices.setLayoutManager(linearLayoutManager);
        rvServices.setHasFixedSize(true);
        rvServices.setNestedScrollingEnabled(false);
        FareBreakDownAdapter adapter = new FareBreakDownAdapter(this, serviceList);
        rvServices.setAdapter(adapter);
    }
}
