/*
 * Shows a web page whose address is read from the session manager's saved preferences, together
 * with a banner ad, an interstitial ad and an offline error panel. onCreate inflates the layout,
 * binds the views, sets up the toolbar and the banner, and then calls loadUrl, which the retry
 * button also calls. loadUrl either starts the page load and turns on the spinner, or, when
 * offline, hides the web view and shows the error panel. The web view client's callbacks later
 * turn the spinner off. The Back key walks back through the web view's history before closing the
 * screen.
 */
package hiver.farecalculator.ui.travelblog.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;

import hiver.farecalculator.FareApplication;
import hiver.farecalculator.R;
import hiver.farecalculator.utils.EventTracker;
import hiver.farecalculator.utils.FareUtils;
import hiver.farecalculator.utils.GoogleAdMobUtils;

/**
 * Loads the travel blog web page
 */

public class TravelBlogActivity extends AppCompatActivity {


    private AdView adView;
    private WebView webView;
    /**
     * initView disables pull-to-refresh, so this layout serves only as a loading spinner, driven
     * through setSwipeRefresh.
     */
    private SwipeRefreshLayout srRefresh;
    private RelativeLayout rlErrorState;
    private TextView tvRetry;

    /**
     * initialize views
     */
    void initView() {
        // This must run after setContentView, because each lookup searches the inflated layout.
        srRefresh = findViewById(R.id.srRefresh);
        srRefresh.setEnabled(false);
        webView = findViewById(R.id.webView);
        adView = findViewById(R.id.google_adView);
        rlErrorState = findViewById(R.id.rlErrorState);
        tvRetry = findViewById(R.id.tvRetry);
    }

    /**
     * set up toolbar
     */
    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));
        // This calls onBackPressed directly, so the arrow never reaches onKeyDown's web-history
        // step.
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
        setContentView(R.layout.activity_travel_blog);

        // The views must be bound before loadUrl and the retry listener use webView, rlErrorState
        // and tvRetry.
        initView();
        initToolbar();
        initAd();
        loadUrl();
        // The event fires once per onCreate, whether or not the device was online.
        EventTracker.getInstance(this).trackEvent(EventTracker.EVENT_TRAVEL_BLOG_VIEWED);

        tvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry reruns the whole load: it reads the saved address again and replaces
                // both web clients.
                loadUrl();
            }
        });

        // load inter stitial ad with the initialization of activity
        GoogleAdMobUtils.loadInterstitialAd(this);
    }

    /**
     * initialize AdMob
     */
    private void initAd() {
        // A failure while setting up the banner is printed and reported instead of thrown, so
        // onCreate still goes on to load the page.
        try {
            GoogleAdMobUtils googleAdMobUtils = new GoogleAdMobUtils(adView);
            googleAdMobUtils.AdMob();
        } catch (Exception e) {
            FareUtils.printStackTrace(e);
            FareApplication.getInstance().trackException(e);

        }
    }

    /**
     * load url into the web view
     */
    private void loadUrl() {
        // The address is read on every call, so a retry uses whatever value is saved at that
        // moment.
        String url = FareApplication.getInstance().getSessionManager().getTravelBlogUrlFromSharedPreferences();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        if(FareUtils.isConnectedToInternet(this)){
            // This branch does not change the web view's visibility; if an earlier offline attempt
            // hid it, it reappears only in onPageFinished.
            webView.loadUrl(url);
            rlErrorState.setVisibility(View.GONE);
        }else {
            // No load is issued on this path, so the spinner stays off and the retry button is the
            // only way forward.
            webView.setVisibility(View.GONE);
            rlErrorState.setVisibility(View.VISIBLE);
            FareUtils.setEmptyStateMessage(this, getString(R.string.internet_message));
        }

        // The spinner starts only when a load was issued, since only its callbacks turn it off.
        if (!isFinishing() && rlErrorState.getVisibility() != View.VISIBLE) {
            setSwipeRefresh(true);
        }
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                setSwipeRefresh(false);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only the spinner stops here; the web view and the error panel keep their current
                // visibility.
                setSwipeRefresh(false);
            }
        });
    }

    /**
     * Set SwipeRefresh visibility
     *
     * @param refresh
     */
    private void setSwipeRefresh(boolean refresh) {
        if (srRefresh != null) {
            if (refresh) {
                // Each branch checks the current state first, so a repeated call with the same
                // value, such as a second finish callback, does nothing.
                if (!srRefresh.isRefreshing()) {
                    srRefresh.setRefreshing(true);
                }
            } else {
                if (srRefresh.isRefreshing()) {
                    srRefresh.setRefreshing(false);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // For example, after two followed links, two Back presses return to the first
                    // page and a third finishes the activity.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    // Returning true consumes Back, so the default handling, which would close the
                    // activity, does not run.
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
