/*
 * Shows a web page whose title and address come from the "title" and "url" intent extras, with a
 * banner ad and an interstitial ad. onCreate binds views, sets up the toolbar and ad, then loads
 * the page; the error panel's retry text reruns loadUrl. When offline, loadUrl hides the WebView
 * and shows the error panel instead of loading. A disabled SwipeRefreshLayout is used only as a
 * loading spinner.
 */
package hiver.farecalculator.ui.train.view;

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

public class TrainActivity extends AppCompatActivity {

    private WebView webView;
    private SwipeRefreshLayout srRefresh;
    private TextView tvRetry, tvTitle;
    private RelativeLayout rlErrorState;
    private AdView adView;

    /**
     * Must run after setContentView, because each lookup searches the inflated layout and every
     * later setup step reads these fields.
     */
    void initView() {
        srRefresh = (SwipeRefreshLayout) findViewById(R.id.srRefresh);
        srRefresh.setEnabled(false);
        webView = (WebView) findViewById(R.id.webView);
        adView = (AdView) findViewById(R.id.google_adView);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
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
                // Calls onBackPressed directly, so the arrow leaves the screen without the WebView
                // history stepping that onKeyDown applies to the back key.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train);

        initView();
        initToolbar();
        initAd();
        loadUrl();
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
            // Ad setup errors are printed and reported but not rethrown, so onCreate goes on to
            // load the page.
            FareUtils.printStackTrace(e);
            FareApplication.getInstance().trackException(e);
        }
    }

    private void loadUrl() {
        // Extras are read again on each retry, so a retry reloads the same address and title.
        String title = getIntent().getExtras().getString("title");
        String url = getIntent().getExtras().getString("url");

        tvTitle.setText(title);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        if (FareUtils.isConnectedToInternet(this)) {
            webView.loadUrl(url);
            rlErrorState.setVisibility(View.GONE);
        } else {
            // Once hidden here, the WebView is shown again only by a later load's onPageFinished,
            // so a retry that reaches the network reveals it when the page completes.
            webView.setVisibility(View.GONE);
            rlErrorState.setVisibility(View.VISIBLE);
            FareUtils.setEmptyStateMessage(this, getString(R.string.internet_message));
        }
        // The spinner is shown only when a load was started, whose callbacks stop it.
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
     * Toggles the spinner only when its state differs, making repeated calls no-ops; the null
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
        // Back steps through WebView history first and finishes the screen only when no earlier
        // page is left; returning true keeps the default back handling from also running.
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
