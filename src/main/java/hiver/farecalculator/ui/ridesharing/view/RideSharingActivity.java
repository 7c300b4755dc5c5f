/*
 * The presenter is created in onCreate and asked for the service list. It answers through
 * updateServiceList, which appends one AdServiceEntity to the services and hands the mixed list to
 * a three-column grid. The grid's span lookup gives the ad a full row. The presenter reaches this
 * screen through getActivity and showShortToast, and onDestroy releases it.
 */
package hiver.farecalculator.ui.ridesharing.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hiver.farecalculator.R;
import hiver.farecalculator.adapters.ServiceAdapter;
import hiver.farecalculator.entity.AdServiceEntity;
import hiver.farecalculator.entity.ServiceModelEntity;
import hiver.farecalculator.ui.ridesharing.RideSharingContract;
import hiver.farecalculator.ui.ridesharing.ServiceType;
import hiver.farecalculator.ui.ridesharing.presenter.RideSharingPresenter;
import hiver.farecalculator.utils.FareUtils;

import java.util.ArrayList;

/**
 * The "See All" list of ride-sharing services, in a grid with the custom ad last; ServiceAdapter
 * opens each service's screen.
 */
public class RideSharingActivity extends AppCompatActivity implements RideSharingContract.HomeView {

    /**
     * Columns per grid row; this is also the span count the ad row takes.
     */
    private static final int SPAN_COUNT = 3;

    private RecyclerView rvServices;
    private RideSharingContract.HomePresenter mPresenter;

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_sharing);
        rvServices = findViewById(R.id.rvServices);
        initToolbar();

        // The presenter is given this view; getServiceList answers by calling updateServiceList.
        mPresenter = new RideSharingPresenter(this);
        mPresenter.getServiceList();
    }

    @Override
    public void updateServiceList(ArrayList<ServiceModelEntity> serviceList) {
        // Copied into a ServiceType list so the ad can sit beside the services without changing
        // the caller's list.
        final ArrayList<ServiceType> serviceTypes = new ArrayList<ServiceType>(serviceList);
        AdServiceEntity adServiceEntity = new AdServiceEntity();
        adServiceEntity.setImageUrl("https://cdn.company.example/r/external1.png");
        // Appended after every service, so the ad is the last row.
        serviceTypes.add(adServiceEntity);

        // The ad row takes the whole width; every service is one cell.
        GridLayoutManager layoutManager = new GridLayoutManager(this, SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // e.g. with 7 services the rows hold 3, 3 and 1 cells, then the ad sits alone on a
                // fourth row because it needs all 3 spans.
                return serviceTypes.get(position).getServiceType() == 1 ? SPAN_COUNT : 1;
            }
        });
        rvServices.setLayoutManager(layoutManager);
        // The adapter gets the same list that the span lookup reads, so positions match between
        // them.
        rvServices.setAdapter(new ServiceAdapter(this, serviceTypes));
    }

    @Override
    public void onDestroy() {
        // The presenter is released before the activity itself is torn down.
        mPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void showProgressDialog(boolean isShow) {
        // The list is built in memory, so there is nothing to wait for.
    }

    @Override
    public void showShortToast(String message) {
        FareUtils.showShortToast(this, message);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
