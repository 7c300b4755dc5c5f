/*
 * Shows a rickshaw fare web page in a WebView with a banner and an interstitial ad, and swaps in
 * an error view with a retry action when the device is offline. onCreate sets up views, toolbar
 * and ad, then calls loadUrl, which tracking and the retry button reuse. Each loadUrl call checks
 * connectivity and either loads the page or shows the error view. It starts the spinner only when
 * loading, and replaces the WebViewClient whose callbacks end the spinner. The hardware back key
 * walks WebView history before it finishes the activity.
 */
package hiver.farecalculator.ui.rickshaw.view;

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

public class RickshawActivity extends AppCompatActivity {

    private WebView webView;
    private SwipeRefreshLayout srRefresh;
    private AdView adView;
    private RelativeLayout rlErrorState;
    private TextView tvRetry;

    void initView(){
        srRefresh = (SwipeRefreshLayout) findViewById(R.id.srRefresh);
        // Disabled so the user cannot pull to refresh; the refreshing state is set only from code
        // as a loading indicator.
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
                // This path uses onBackPressed, so unlike the key handling in onKeyDown it closes
                // the screen without walking WebView history.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rickshaw);

        initView();
        initToolbar();
        initAd();
        loadUrl();

        // Tracked on each creation, independent of whether the page loads.
        EventTracker.getInstance(this).trackEvent(EventTracker.EVENT_RICKSHAW_VIEWED);

        tvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            // Errors in ad setup are printed and reported so the rest of onCreate still runs.
            FareUtils.printStackTrace(e);
            FareApplication.getInstance().trackException(e);
        }
    }

    private void loadUrl() {
        // Applied again on every retry, along with a new chrome client.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        if (FareUtils.isConnectedToInternet(this)) {
            webView.loadUrl("https://web.fareapp.example/rickshaw-vara/?utm_source=app_banner&utm_medium=in_app_vara_koto");
            // Clearing the error view here lets a retry after going back online remove it, while
            // the WebView stays hidden until onPageFinished.
            rlErrorState.setVisibility(View.GONE);
        } else {
            // Offline attempts never start a load, so neither client callback runs and the WebView
            // remains hidden until a later successful retry.
            webView.setVisibility(View.GONE);
            rlErrorState.setVisibility(View.VISIBLE);
            FareUtils.setEmptyStateMessage(this, getString(R.string.internet_message));
        }

        // The spinner starts on every call that starts a load, and is cleared only by a page
        // finish or a load error.
        if (!isFinishing() && rlErrorState.getVisibility() != View.VISIBLE) {
            setSwipeRefresh(true);
        }

        // Each call installs a new client; only its onPageFinished makes the WebView visible
        // again.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setSwipeRefresh(false);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Ends the spinner only; visibility of the WebView and the error view is left
                // unchanged.
                setSwipeRefresh(false);
            }
        });

    }

    /**
     * Guards skip calls that would not change the refreshing state, and the null check protects
     * calls before initView.
     */
    private void setSwipeRefresh(boolean swipeRefresh) {
        if (srRefresh != null) {
            if (swipeRefresh) {
                if (!srRefresh.isRefreshing())
                    srRefresh.setRefreshing(true);
            } else {
                if (srRefresh.isRefreshing())
                    srRefresh.setRefreshing(false);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key press is consumed here: each press goes one page back in WebView history
        // until none is left, then the activity finishes.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    return true;
            }
        }
        // Any key other than back falls through to the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
