/*
 * Shows a full-screen web page while a Wi-Fi, cellular or Ethernet network is active, and swaps it
 * for an animated offline card otherwise. Four inputs feed the same check: a default-network
 * callback, a connectivity broadcast receiver, a two-second polling loop on the main-thread
 * handler, and the retry button. Each ends in updateConnectionStatus, which keeps the last known
 * state in isConnected and changes views only when that state flips. The page loads once, the
 * first time content is shown, and back presses navigate inside the web view. Registrations made
 * in setupNetworkMonitoring are undone in onDestroy.
 */
package com.g1.myapplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

public class MainActivity extends AppCompatActivity {

    private WebView webView;
    private CardView noInternetCard;
    private ImageView wifiIcon;
    private TextView noInternetTitle;
    private TextView noInternetMessage;
    private TextView retryButton;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private NetworkChangeReceiver networkChangeReceiver;
    /**
     * Starts false, so an offline first check changes nothing and the layout's default visibility
     * stays until a later check reports a change.
     */
    private boolean isConnected = false;
    /**
     * The no-argument Handler binds to the looper of the thread building the activity, the main
     * thread, so the polling runnable may touch views directly.
     */
    private Handler handler = new Handler();
    private Runnable connectivityCheckRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, otherwise the
        // framework throws.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        initializeViews();
        setupNetworkMonitoring();
        setupRetryButton();

        // The first status check runs only after the views exist, because showing content or the
        // offline card dereferences them.
        checkConnectivity();
    }

    private void initializeViews() {
        webView = findViewById(R.id.webView);
        noInternetCard = findViewById(R.id.noInternetCard);
        wifiIcon = findViewById(R.id.wifiIcon);
        noInternetTitle = findViewById(R.id.noInternetTitle);
        noInternetMessage = findViewById(R.id.noInternetMessage);
        retryButton = findViewById(R.id.retryButton);

        Animation pulseAnimation = AnimationUtils.loadAnimation(this, R.anim.pulse);
        wifiIcon.startAnimation(pulseAnimation);

        setupWebView();
    }

    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDatabaseEnabled(true);

        // A secure page will not load plain HTTP subresources under this mode.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // After every page load, the script inserts a viewport meta tag if none exists and
                // then overwrites its content; the result callback is null, so the script's return
                // value is ignored.
                super.onPageFinished(view, url);
                // Force a device-width, non-zoomable viewport meta tag
                view.evaluateJavascript(
                        "javascript:(function() { " +
                                "var viewport = document.querySelector('meta[name=viewport]'); " +
                                "if(!viewport) { " +
                                "   viewport = document.createElement('meta'); " +
                                "   viewport.name = 'viewport'; " +
                                "   document.head.appendChild(viewport); " +
                                "} " +
                                "viewport.content = 'width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no'; " +
                                "})()",
                        null
                );
            }
        });

        webView.setInitialScale(100);
        // Appends a token to the platform's default agent string so the server can recognise
        // requests from this app.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " MobileApp/1.0");

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
    }

    private void setupNetworkMonitoring() {
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Network callbacks arrive off the main thread, and updateConnectionStatus touches
                // views, so each result is posted to the UI thread.
                runOnUiThread(() -> updateConnectionStatus(true));
            }

            @Override
            public void onLost(Network network) {
                runOnUiThread(() -> updateConnectionStatus(false));
            }
        };
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
        networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Poll connectivity every 2 seconds
        connectivityCheckRunnable = new Runnable() {
            @Override
            public void run() {
                checkConnectivity();
                // Reposts itself, so checks repeat every 2000 ms until onDestroy removes this same
                // runnable instance.
                handler.postDelayed(this, 2000);
            }
        };
        handler.post(connectivityCheckRunnable);
    }

    private void setupRetryButton() {
        retryButton.setOnClickListener(v -> {
            checkConnectivity();
            Animation clickAnimation = AnimationUtils.loadAnimation(this, R.anim.click);
            retryButton.startAnimation(clickAnimation);
        });
    }

    private void checkConnectivity() {
        updateConnectionStatus(isNetworkAvailable());
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm != null) {
            Network network = cm.getActiveNetwork();
            if (network != null) {
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                // Only these three transports count: an active network with just Wi-Fi gives true,
                // while one with none of them, or with no capabilities, gives false.
                return capabilities != null &&
                        (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
            }
        }
        return false;
    }

    private void updateConnectionStatus(boolean connected) {
        // Repeated identical results, such as the poll reporting true every two seconds, return
        // here without replaying animations or reloading.
        if (isConnected != connected) {
            isConnected = connected;
            if (connected) {
                showMainContent();
            } else {
                showNoInternetScreen();
            }
        }
    }

    private void showMainContent() {
        webView.setVisibility(View.VISIBLE);
        noInternetCard.setVisibility(View.GONE);

        // getUrl is null only before anything has been loaded, so reconnecting after a drop keeps
        // the current page instead of starting over.
        if (webView.getUrl() == null) {
            webView.loadUrl("https://app.example");
        }

        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        webView.startAnimation(fadeIn);
    }

    private void showNoInternetScreen() {
        webView.setVisibility(View.GONE);
        noInternetCard.setVisibility(View.VISIBLE);

        Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        noInternetCard.startAnimation(slideUp);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.getVisibility() == View.VISIBLE) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                // With no history left, back reloads the start page rather than closing the
                // activity; the default back behaviour runs only while the web view is hidden.
                webView.loadUrl("https://app.example");
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
        }
        if (connectivityManager != null && networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
        // Removing the polling runnable ends the loop, which would otherwise keep reposting itself
        // and checking after the activity is gone.
        handler.removeCallbacks(connectivityCheckRunnable);
    }

    /**
     * Runs the same active-network check on every connectivity broadcast; the intent's contents
     * are not read.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkConnectivity();
        }
    }
}
