/*
 * Shows a page whose title and address arrive as the "title" and "url" intent extras, and lets the
 * user send a train code by SMS. onCreate binds views, sets up the toolbar, loads the page and
 * wires the send button, then requests an interstitial ad. The disabled SwipeRefreshLayout acts as
 * a spinner, switched on when loading starts and off when the page finishes.
 */
package hiver.farecalculator.ui.tracking;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hiver.farecalculator.FareApplication;
import hiver.farecalculator.R;
import hiver.farecalculator.utils.EventTracker;
import hiver.farecalculator.utils.GoogleAdMobUtils;

public class TrainTrackingActivity extends AppCompatActivity {

    private WebView webView;
    private SwipeRefreshLayout srRefresh;
    private EditText edtCode;
    private TextView tvTitle;
    private Button btnSend;

    void initView() {
        srRefresh = (SwipeRefreshLayout) findViewById(R.id.srRefresh);
        srRefresh.setEnabled(false);
        webView = (WebView) findViewById(R.id.webView);
        edtCode = (EditText) findViewById(R.id.edtCode);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnSend = (Button) findViewById(R.id.btnSend);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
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
        setContentView(R.layout.activity_train_tracking);

        initView();
        initToolbar();
        loadUrl();
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code marks the field with an error and sends nothing; text made only of
                // spaces is not empty and goes through.
                String trainCode = edtCode.getText().toString();
                if (TextUtils.isEmpty(trainCode)) {
                    edtCode.setError(getString(R.string.enter_train_code));
                } else {
                    try {
                        EventTracker.getInstance(TrainTrackingActivity.this).trackEvent(EventTracker.EVENT_TRAIN_TRACKING_CODE_SEND);
                        // For a code of 701 the message body becomes "TR 701".
                        String smsBody = "TR " + trainCode;
                        Uri uri = Uri.parse("smsto:" + "16318");
                        // ACTION_SENDTO with an smsto URI opens a messaging app with the number
                        // and body filled in; the user still sends it.
                        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                        smsIntent.putExtra("sms_body", smsBody);
                        startActivity(smsIntent);
                    } catch (Exception e) {
                        FareApplication.getInstance().trackException(e);
                    }
                }
            }
        });
        GoogleAdMobUtils.loadInterstitialAd(this);
    }

    private void loadUrl() {
        // Both extras are read on each call, so the launching intent must supply them; there is no
        // connectivity check or error panel here, unlike the other web screens.
        String title = getIntent().getExtras().getString("title");
        String url = getIntent().getExtras().getString("url");

        tvTitle.setText(title);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        if (!isFinishing()) {
            setSwipeRefresh(true);
        }
        webView.setWebViewClient(new WebViewClient() {
            // Page completion is the one event that stops the spinner here.
            public void onPageFinished(WebView view, String url) {
                setSwipeRefresh(false);
            }
        });
    }

    /**
     * Changes the spinner only when its state differs; the null check covers calls made before
     * initView.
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
}
