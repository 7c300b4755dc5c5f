/*
 * Shows the terms and conditions page in a WebView with a banner ad and an interstitial ad.
 * onCreate inflates the layout, binds views, sets up the toolbar and ad, then starts the page load
 * and records a view event. loadUrl either loads the page or, when offline, hides the WebView and
 * shows an error panel whose retry text calls loadUrl again. A disabled SwipeRefreshLayout serves
 * only as a loading spinner, turned on when a load starts and off by the page callbacks.
 */
package hiver.farecalculator.ui.terms.view;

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

public class TermsActivity extends AppCompatActivity {

    private WebView webView;
    private SwipeRefreshLayout srRefresh;
    private TextView tvRetry;
    private RelativeLayout rlErrorState;
    private AdView adView;

    /**
     * Must run after setContentView, because every lookup searches the inflated layout and the
     * other setup methods use these fields.
     */
    void initView() {
        srRefresh = (SwipeRefreshLayout) findViewById(R.id.srRefresh);
        srRefresh.setEnabled(false);

        webView = (WebView) findViewById(R.id.webView);
        adView = (AdView) findViewById(R.id.google_adView);

        rlErrorState = (RelativeLayout) findViewById(R.id.rlErrorState);
        tvRetry = (TextView) findViewById(R.id.tvRetry);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow calls onBackPressed directly, so it leaves the screen without stepping
                // back through WebView history as onKeyDown does.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        initView();
        initToolbar();
        initAd();
        loadUrl();
        EventTracker.getInstance(this).trackEvent(EventTracker.EVENT_TERMS_VIEWED);
        tvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl();
            }
        });
        GoogleAdMobUtils.loadInterstitialAd(this);
    }

    private void initAd() {
        try {

            GoogleAdMobUtils adMob = new GoogleAdMobUtils(adView);
            adMob.AdMob();
        } catch (Exception e) {
            // Any failure in ad setup is printed and reported, so onCreate continues and the page
            // still loads.
            FareUtils.printStackTrace(e);
            FareApplication.getInstance().trackException(e);
        }
    }

    private void loadUrl() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        if (FareUtils.isConnectedToInternet(this)) {
            webView.loadUrl("https://web.fareapp.example/terms-conditions/");
            rlErrorState.setVisibility(View.GONE);
        } else {
            // The WebView stays hidden after going offline until a later load's onPageFinished
            // makes it visible again, so a retry that succeeds reveals it only when the page is
            // done.
            webView.setVisibility(View.GONE);
            rlErrorState.setVisibility(View.VISIBLE);
            FareUtils.setEmptyStateMessage(this, getString(R.string.internet_message));
        }
        // The spinner is shown only when a load was started; a page callback hides it.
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
                setSwipeRefresh(false);
            }
        });
    }

    /**
     * Changes the spinner only when its state differs, so repeated calls are harmless; the null
     * check covers calls made before initView.
     */
    private void setSwipeRefresh(final boolean visible) {
        if (srRefresh != null) {
            if (visible) {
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
        // Back presses step back through WebView history first and close the screen only when none
        // is left; returning true stops the default back handling from also running.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
