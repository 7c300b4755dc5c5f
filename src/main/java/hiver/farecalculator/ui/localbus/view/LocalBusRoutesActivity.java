/*
 * Shows a page of city bus routes in a WebView, with a banner ad, an interstitial ad and an
 * offline error panel with a retry link. onCreate binds views, sets up the toolbar and banner,
 * then calls loadUrl. When online, loadUrl starts the page load and the spinner; when offline, it
 * hides the page and shows the error panel, and retry calls loadUrl again. The WebViewClient
 * callbacks stop the spinner and reveal the page, and the back key steps through page history
 * before closing the screen.
 */
package hiver.farecalculator.ui.localbus.view;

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
import hiver.farecalculator.utils.FareUtils;
import hiver.farecalculator.utils.GoogleAdMobUtils;

public class LocalBusRoutesActivity extends AppCompatActivity {
    private SwipeRefreshLayout srRefresh;
    private WebView webView;
    private RelativeLayout rlErrorState;
    private TextView tvRetry;
    private AdView adView;

    private void initView() {
        srRefresh = findViewById(R.id.srRefresh);
        // Pull-to-refresh is disabled, so the spinner works only as a loading indicator driven by
        // setSwipeRefresh.
        srRefresh.setEnabled(false);
        webView = findViewById(R.id.webView);
        adView = findViewById(R.id.google_adView);
        rlErrorState = findViewById(R.id.rlErrorState);
        tvRetry = findViewById(R.id.tvRetry);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just given the
        // toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed does not pass through onKeyDown, so the toolbar arrow skips the
                // page-history step and leaves the screen directly.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_routes);
        // initView must run first, because the toolbar, ad and load steps and the retry listener
        // all use the fields it assigns.
        initView();
        initToolbar();
        initAd();
        loadUrl();

        tvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadUrl();
            }
        });

        GoogleAdMobUtils.loadInterstitialAd(this);
    }

    private void initAd() {
        // Ad setup failures are printed and reported but do not stop the page from loading.
        try {
            GoogleAdMobUtils googleAdMobUtils = new GoogleAdMobUtils(adView);
            googleAdMobUtils.AdMob();
        } catch (Exception e) {
            FareUtils.printStackTrace(e);
            FareApplication.getInstance().trackException(e);
        }
    }

    private void loadUrl() {
        // Each call, including every retry, replaces the previous settings and chrome client.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());

        if (FareUtils.isConnectedToInternet(this)) {
            webView.loadUrl("https://fareapp.example/vara_koto/bus_route/index.html");
            // The WebView becomes visible only in onPageFinished, so after an offline attempt hid
            // it, a successful retry shows it once the page finishes.
            rlErrorState.setVisibility(View.GONE);
        } else {
            webView.setVisibility(View.GONE);
            rlErrorState.setVisibility(View.VISIBLE);

            FareUtils.setEmptyStateMessage(this, getString(R.string.internet_message));
        }

        // The spinner starts only when a load was started, since only its callbacks clear it.
        if (!isFinishing() && rlErrorState.getVisibility() != View.VISIBLE) {
            setSwipeRefresh(true);
        }

        // WebViewClient callbacks arrive later on the UI thread, so attaching the client after
        // loadUrl still catches this load's events.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setSwipeRefresh(false);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // On an error only the spinner is cleared; the WebView's visibility is left to
                // onPageFinished.
                setSwipeRefresh(false);
            }
        });
    }

    /**
     * Ignores a null layout and changes state only when it differs from the requested one, so
     * repeated calls do nothing.
     */
    private void setSwipeRefresh(boolean isRefresh) {
        if (srRefresh != null) {
            if (isRefresh) {
                if (!srRefresh.isRefreshing()) srRefresh.setRefreshing(true);
            } else {
                if (srRefresh.isRefreshing()) srRefresh.setRefreshing(false);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here: it walks back through visited pages and closes the screen only
        // when no history remains. For example, after following two links it takes three presses
        // to leave.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
