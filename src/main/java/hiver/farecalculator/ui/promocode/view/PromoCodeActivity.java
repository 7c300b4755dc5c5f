/*
 * Shows a promo-code web page in a WebView with a banner and an interstitial ad, and falls back to
 * an error view with a retry button when there is no connection. loadUrl runs once from onCreate
 * and again on each retry. It checks connectivity, then either starts the page load or shows the
 * error view. It starts a spinner only when a load began, and installs a WebViewClient whose
 * callbacks stop that spinner. The back key walks the WebView history before it closes the screen.
 */
package hiver.farecalculator.ui.promocode.view;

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

public class PromoCodeActivity extends AppCompatActivity {

    private WebView webView;
    private SwipeRefreshLayout srRefresh;
    private AdView adView;

    private RelativeLayout rlErrorState;
    private TextView tvRetry;

    void initView() {
        srRefresh = (SwipeRefreshLayout) findViewById(R.id.srRefresh);
        // Pull-to-refresh is disabled; the layout serves only as a loading spinner driven by
        // setSwipeRefresh.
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
                // Unlike the back key handled in onKeyDown, this arrow goes through onBackPressed
                // and does not step back through the WebView history.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_code);

        initView();
        initToolbar();
        initAd();
        loadUrl();

        // Logged once per creation, whether or not the device is online.
        EventTracker.getInstance(this).trackEvent(EventTracker.EVENT_PROMO_CODE_VIEWED);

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
            // Ad setup errors are printed and reported, so the page still loads without a banner.
            FareUtils.printStackTrace(e);
            FareApplication.getInstance().trackException(e);
        }
    }

    private void loadUrl() {
        // These settings are reapplied on every call, including retries.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        if (FareUtils.isConnectedToInternet(this)) {
            webView.loadUrl("https://promocodes.example/");
            // Hiding the error view here lets a successful retry clear an earlier offline state,
            // while the WebView itself stays hidden until onPageFinished shows it.
            rlErrorState.setVisibility(View.GONE);
        } else {
            // No load starts on this path, so no client callback will fire, which is why the
            // spinner below is skipped.
            webView.setVisibility(View.GONE);
            rlErrorState.setVisibility(View.VISIBLE);
            FareUtils.setEmptyStateMessage(this, getString(R.string.internet_message));
        }

        // The spinner is started unless the activity is finishing or offline. Only the
        // WebViewClient callbacks below turn it off.
        if (!isFinishing() && rlErrorState.getVisibility() != View.VISIBLE) {
            setSwipeRefresh(true);
        }

        // A fresh client is installed on each call; onPageFinished is the only place that shows
        // the WebView again after an offline attempt hid it.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setSwipeRefresh(false);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Stops the spinner but leaves the WebView and the error view as they are.
                setSwipeRefresh(false);
            }
        });

    }

    /**
     * The refreshing check avoids redundant setRefreshing calls, and the null check covers calls
     * made before initView has run.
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
        // Only the press of the back key is consumed: after following two links, two presses step
        // back through history and a third press finishes.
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
        // All other keys and key actions keep the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
