/*
 * Shows a detail screen for one service named by the launching intent, with its name, its logo
 * from the service model, and buttons that open the phone dialer or the service's Facebook page.
 * onCreate sets the layout, wires the toolbar and views, reads the service, then attaches click
 * handlers and a collapsing-bar listener that shows the title only when the app bar is fully
 * collapsed. An interstitial ad load is started last.
 */
package hiver.farecalculator.ui.chalo.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Picasso;

import hiver.farecalculator.FareApplication;
import hiver.farecalculator.R;
import hiver.farecalculator.entity.ServiceModelEntity;
import hiver.farecalculator.utils.FareServices;
import hiver.farecalculator.utils.FareUtils;
import hiver.farecalculator.utils.GoogleAdMobUtils;

public class ChaloActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivLogo;
    private ImageView ivBack;
    private LinearLayout llFacebook, llCall;
    private TextView tvTitle, tvCallNow, tvServiceName;
    private AppBarLayout alAppBar;
    private String service = "";
    private ServiceModelEntity model;

    private void initView() {
        llFacebook = findViewById(R.id.llFacebook);
        llCall = findViewById(R.id.llCall);
        tvCallNow = findViewById(R.id.tvCallNow);
        alAppBar = findViewById(R.id.alAppBar);
        tvTitle = findViewById(R.id.tvTitle);
        tvServiceName = findViewById(R.id.tvServiceName);
        ivLogo = findViewById(R.id.ivLogo);
        ivBack = findViewById(R.id.ivBack);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The navigation arrow behaves like the system back button.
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
        // The layout must be set before initToolbar and initView, since both look up views in it.
        setContentView(R.layout.activity_chalo);
        initToolbar();
        initView();
        // The launching intent must carry extras with a "service" string; with no extras
        // getExtras() returns null and this line throws.
        service = getIntent().getExtras().getString("service");
        model = FareServices.getInstance(this).getServiceModel(service);
        tvServiceName.setText(service);
        // Picasso fetches the logo in the background and sets it into the image view when it
        // arrives.
        Picasso.get().load(model.getLogo()).into(ivLogo);
        initListener();
        alAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Cached on the first callback so the total scroll range is read once and reused.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded down to minus the scroll range, so with
                // a range of 300 an offset of -300 gives 0: the bar is fully collapsed and the
                // title is shown.
                if (scrollRange + verticalOffset == 0) {
                    tvTitle.setVisibility(View.VISIBLE);
                } else {
                    tvTitle.setVisibility(View.GONE);
                }
            }
        });
        GoogleAdMobUtils.loadInterstitialAd(this);
    }

    private void initListener() {
        tvCallNow.setOnClickListener(this);
        llCall.setOnClickListener(this);
        llFacebook.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (v == tvCallNow) {
            // ACTION_DIAL only fills in the number in the dialer; the user still places the call,
            // so no call permission is needed.
            intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:+10000000000"));
            startActivity(intent);
        } else if (v == llCall) {
            intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:+10000000000"));
            startActivity(intent);
        } else if (v == llFacebook) {
            try {
                // getPackageInfo throws when the Facebook app is not installed, which sends
                // control to the catch block and the web page instead of the app link.
                getPackageManager().getPackageInfo("com.facebook.katana", 0);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
            } catch (Exception e) {
                FareApplication.getInstance().trackException(e);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://web.facebook.com/example.page"));
            }
            if (FareUtils.isAppAvailable(this, intent)) startActivity(intent);
        }
    }
}
