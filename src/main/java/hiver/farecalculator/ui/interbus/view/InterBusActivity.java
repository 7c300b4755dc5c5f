/*
 * Runs the inter-district bus ticket screen: the user picks a start and an end place from a dialog
 * picker, and the matching tickets are fetched and listed. onCreate builds the views, ad and
 * adapter, then asks the presenter for the route list; updateStartFromData and updateEndToData
 * then set the two cards to open the picker. A choice comes back through getCity, which uses
 * selectionType to fill the start or end side and closes the picker. Once both ids are set,
 * getCity requests tickets, which arrive in updateTicketList or onError. The ticketEntities list
 * is owned here and handed to the adapter, so every change to it must be followed by an adapter
 * notification.
 */
package hiver.farecalculator.ui.interbus.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import hiver.farecalculator.FareApplication;
import hiver.farecalculator.R;
import hiver.farecalculator.adapters.InterBusTicketAdapter;
import hiver.farecalculator.adapters.InterCityAdapter;
import hiver.farecalculator.entity.InterBusRouteEntity;
import hiver.farecalculator.entity.InterBusTicketEntity;
import hiver.farecalculator.fragments.InterDistrictCityFragment;
import hiver.farecalculator.ui.interbus.InterBusContract;
import hiver.farecalculator.ui.interbus.presenter.InterBusPresenterImpl;
import hiver.farecalculator.ui.website.view.WebSiteActivity;
import hiver.farecalculator.utils.EventTracker;
import hiver.farecalculator.utils.FareUtils;
import hiver.farecalculator.utils.GoogleAdMobUtils;

import java.util.ArrayList;

public class InterBusActivity extends AppCompatActivity implements InterBusContract.InterBusView, InterCityAdapter.OnCityClicked {

    private RecyclerView rvTicketList;
    private CardView cvStartFrom;
    private CardView cvEndTo;
    private TextView tvStartFrom;
    private TextView tvEndTo;
    private TextView tvNotFound;
    private TextView tvAddVara;
    private ImageView ivBack;
    private ProgressDialog progressDialog;
    private AdView adView;
    private LinearLayout llNotFound;
    private InterDistrictCityFragment fragment;
    private InterBusTicketAdapter ticketAdapter;
    InterBusContract.InterBusPresenter mPresenter;

    /**
     * Display names of the chosen places, sent to the adapter and to analytics.
     */
    private String startFrom = "";
    private String endTo = "";
    /**
     * Route ids sent to the server; empty until chosen, and a ticket request needs both.
     */
    private String startId = "";
    private String endId = "";
    private ArrayList<InterBusTicketEntity> ticketEntities;

    /**
     * Which side the open picker fills: "Start" means the start side, and any other value means
     * the end side.
     */
    private String selectionType = "";

    void initView() {
        rvTicketList = (RecyclerView) findViewById(R.id.rvTicketList);
        cvStartFrom = (CardView) findViewById(R.id.cvStartFrom);
        cvEndTo = (CardView) findViewById(R.id.cvEndTo);
        tvStartFrom = (TextView) findViewById(R.id.tvStartFrom);
        tvEndTo = (TextView) findViewById(R.id.tvEndTo);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvNotFound = (TextView) findViewById(R.id.tvNotFound);
        tvAddVara = (TextView) findViewById(R.id.tvAddVara);
        llNotFound = (LinearLayout) findViewById(R.id.llNotFound);
        adView = (AdView) findViewById(R.id.google_adView);
        ticketEntities = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inter_district);
        initView();
        // After a rotation the picker comes back on its own; its side and the field are restored.
        if (savedInstanceState != null) {
            selectionType = savedInstanceState.getString("selectionType", "");
            fragment = (InterDistrictCityFragment) getSupportFragmentManager().findFragmentByTag("");
        }
        initAd();
        initAdapter();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvAddVara.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InterBusActivity.this, WebSiteActivity.class);
                intent.putExtra("title", "Add New Ticket");
                intent.putExtra("url", "https://docs.google.com/forms/d/e/1FAIpQLSeE5yuZac49Fycz9peDrwtpyDTtzPbj_iHZeWQEKRZjdpADPg/viewform");
                startActivity(intent);
            }
        });

        mPresenter = new InterBusPresenterImpl(this);
        // Without a connection the route list is never loaded, so the cards stay without click
        // listeners.
        if (FareUtils.isConnectedToInternet(this)) {
            mPresenter.getRouteList();
        } else {
            FareUtils.showNoInternetDialog(this);
        }

        EventTracker.getInstance(this).trackEvent(EventTracker.EVENT_INTER_BUS_TICKET_VIEWED);
        GoogleAdMobUtils.loadInterstitialAd(this);
    }


    private void initAd() {
        // Ad setup failures are logged and reported instead of stopping the screen.
        try {
            GoogleAdMobUtils googleAdMobUtils = new GoogleAdMobUtils(adView);
            googleAdMobUtils.AdMob();
        } catch (Exception e) {
            FareUtils.printStackTrace(e);
            FareApplication.getInstance().trackException(e);
        }
    }

    private void initAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvTicketList.setLayoutManager(linearLayoutManager);
        rvTicketList.setNestedScrollingEnabled(false);
        // The adapter gets ticketEntities itself, so filling or clearing that list needs a
        // matching notify call.
        ticketAdapter = new InterBusTicketAdapter(this, ticketEntities);
        rvTicketList.setAdapter(ticketAdapter);
    }

    @Override
    public void onDestroy() {
        // Detaches the view first so pending network callbacks are ignored after destruction; the
        // progress dialog they would have closed is closed here.
        mPresenter.onDestroy();
        showProgressDialog(false);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps selectionType so a picker restored after rotation still fills the right side in
        // getCity.
        outState.putString("selectionType", selectionType);
    }

    @Override
    public void updateStartFromData(final ArrayList<InterBusRouteEntity> routeList) {

        // Cards respond only after the route list has arrived; each tap records the side and opens
        // a new picker holding routeList, shown under the empty tag that onCreate looks up after
        // rotation.
        cvStartFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectionType = "Start";
                FragmentManager fm = getSupportFragmentManager();
                fragment = InterDistrictCityFragment.newInstance(routeList);
                fragment.show(fm, "");
                fragment.setCancelable(true);
            }
        });
    }

    @Override
    public void updateEndToData(final ArrayList<InterBusRouteEntity> routeList) {

        cvEndTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the start card but marks the end side.
                selectionType = "End";
                FragmentManager fm = getSupportFragmentManager();
                fragment = InterDistrictCityFragment.newInstance(routeList);
                fragment.show(fm, "");
                fragment.setCancelable(true);
            }
        });
    }

    private void requestTicketList() {
        if (FareUtils.isConnectedToInternet(this)) {

            // Nothing is requested until both sides are chosen, so picking only the start leaves
            // the list as it is.
            if (!TextUtils.isEmpty(startId) && !TextUtils.isEmpty(endId)) {
                // Old tickets are dropped before the request so the response can be inserted from
                // position 0.
                ticketAdapter.notifyItemRangeRemoved(0, ticketEntities.size());
                ticketEntities.clear();

                Bundle params = new Bundle();
                params.putString("start", startFrom);
                params.putString("end", endTo);
                // Analytics gets the names while the server gets the ids.
                EventTracker.getInstance(getActivity()).trackEvent(EventTracker.EVENT_INTER_BUS_TICKET_LIST_VIEWED, params);

                mPresenter.getTicketList(startId, endId);
            }
        } else {
            FareUtils.showNoInternetDialog(this);
        }
    }

    @Override
    public void updateTicketList(ArrayList<InterBusTicketEntity> entities) {
        // An empty result shows the not-found panel; a non-empty one hides any panel left from an
        // earlier search.
        if (entities.size() > 0) {
            llNotFound.setVisibility(View.GONE);
            ticketEntities.addAll(entities);
            // Inserting at 0 holds because requestTicketList clears the list before each request.
            ticketAdapter.notifyItemRangeInserted(0, entities.size());
        } else {
            showNoTicketsFound();
        }
    }

    private void showNoTicketsFound() {
        llNotFound.setVisibility(View.VISIBLE);
        tvNotFound.setText(getString(R.string.ticket_not_found));
    }

    @Override
    public void onError() {
        // To the user, network and parse failures look the same as a search that found no tickets.
        showNoTicketsFound();
    }

    @Override
    public void showProgressDialog(boolean isShow) {
        if (isShow) {
            // One dialog is created on first use and reused; it cannot be cancelled, so the screen
            // waits until the response or error callback hides it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            // The null check covers a hide that comes before any show, as onDestroy may do.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void showShortToast(String message) {
        FareUtils.showShortToast(this, message);
    }

    @Override
    public Activity getActivity() {
        // Supplies the context for event tracking in requestTicketList.
        return this;
    }

    @Override
    public void getCity(InterBusRouteEntity routeEntity) {
        // selectionType is set by the card that was tapped, so the picked city goes to that side;
        // the adapter also gets its name.
        if (selectionType.equals("Start")) {
            startFrom = routeEntity.getName();
            startId = routeEntity.getId();
            tvStartFrom.setText(startFrom);
            ticketAdapter.setStart(startFrom);
        } else {
            endTo = routeEntity.getName();
            endId = routeEntity.getId();
            tvEndTo.setText(endTo);
            ticketAdapter.setEnd(endTo);
        }
        // Uses the fragment saved by the last card tap, or restored after a rotation.
        fragment.dismiss();
        requestTicketList();
    }
}
