/*
 * Robolectric tests for MainActivity that set up a simulated network and check which of two
 * screens shows: the web page, or the no-internet card with the web view gone. network() only
 * rewrites the shadow ConnectivityManager's state. Each test then lets the activity notice the
 * change in one of three ways: callback() calls the registered NetworkCallbacks, pass() advances
 * main-looper time so delayed checks run, or a CONNECTIVITY_ACTION broadcast is sent. launch() and
 * callback() idle the main looper so the activity's posted work has run before anything is
 * asserted.
 */
package com.g1.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The URL the activity is expected to load at start and again when back is pressed with no
     * history; tests add a path such as /orders to tell a later page apart from it.
     */
    private static final String HOME = "https://app.example";
    /**
     * Null, so it can sit in an Integer array next to the transport constants and makes network()
     * turn the default network off.
     */
    private static final Integer OFFLINE = null;

    private final ConnectivityManager connectivityManager =
            RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    private final ShadowConnectivityManager connectivity = shadowOf(connectivityManager);

    /**
     * Puts the device on a network with this transport only, or offline for OFFLINE. The network
     * callback is not told: callback() does that.
     */
    private void network(Integer transport) {
        connectivity.setNetworkCallbacksEnabled(false);
        // The active flag follows the argument: null turns the default network off, and any
        // transport turns it on.
        connectivity.setDefaultNetworkActive(transport != null);
        if (transport != null) {
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addTransportType(transport);
            // The capabilities are keyed to whatever network is now active, so the activity sees
            // exactly this one transport; a VPN-only network set up this way is one of the offline
            // cases.
            connectivity.setNetworkCapabilities(connectivityManager.getActiveNetwork(), capabilities);
        }
    }

    /** Starts the activity and runs what it posts at once, the first poll among them. */
    private static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // idle() runs only the tasks due now; delayed work such as later polls waits for pass().
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.webView);
    }

    /**
     * Both conditions must hold, so a state with both views shown or both hidden fails this check
     * and pageShows alike.
     */
    private static boolean cardShows(MainActivity activity) {
        return activity.findViewById(R.id.noInternetCard).getVisibility() == View.VISIBLE
                && webView(activity).getVisibility() == View.GONE;
    }

    private static boolean pageShows(MainActivity activity) {
        return webView(activity).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.noInternetCard).getVisibility() == View.GONE;
    }

    private static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private void callback(boolean available) {
        // Each registered callback is called directly; if the activity registered none, the loop
        // does nothing and the screen is unchanged.
        for (ConnectivityManager.NetworkCallback callback : connectivity.getNetworkCallbacks()) {
            if (available) {
                callback.onAvailable(connectivityManager.getActiveNetwork());
            } else {
                callback.onLost(null);
            }
        }
        // Idling afterwards lets view changes that the callbacks posted to the main thread land
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsFullScreenWithTheWebViewSetUpAndThePulsingIcon() {
        MainActivity activity = launch().get();

        // FLAG_FULLSCREEN is one bit in the flags mask, so it is tested with a bitwise AND rather
        // than equality.
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertNull(activity.getSupportActionBar());
        WebSettings settings = webView(activity).getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        assertTrue(settings.getUserAgentString().endsWith(" MobileApp/1.0"));
        Animation pulse = activity.findViewById(R.id.wifiIcon).getAnimation();
        assertEquals(Animation.INFINITE, pulse.getRepeatCount());
    }

    @Test
    public void onlineAtStartShowsTheWebApp() {
        // Each pass sets the network first and then launches a fresh activity, so every transport
        // is checked from a cold start.
        for (int transport : new int[] {NetworkCapabilities.TRANSPORT_WIFI,
                NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_ETHERNET}) {
            network(transport);
            MainActivity activity = launch().get();

            assertTrue("transport " + transport, pageShows(activity));
            assertEquals(HOME, shadowOf(webView(activity)).getLastLoadedUrl());
        }
    }

    @Test
    public void offlineAtStartShowsTheCardAndLoadsNothing() {
        // A network whose only transport is VPN must count as offline, just like having no
        // network.
        for (Integer transport : new Integer[] {OFFLINE, NetworkCapabilities.TRANSPORT_VPN}) {
            network(transport);
            MainActivity activity = launch().get();

            assertTrue("transport " + transport, cardShows(activity));
            assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
            assertEquals(activity.getString(R.string.no_internet_title),
                    ((TextView) activity.findViewById(R.id.noInternetTitle)).getText().toString());
            assertEquals(activity.getString(R.string.no_internet_message),
                    ((TextView) activity.findViewById(R.id.noInternetMessage)).getText().toString());
            assertEquals(activity.getString(R.string.retry_button),
                    ((TextView) activity.findViewById(R.id.retryButton)).getText().toString());
        }
    }

    @Test
    public void lostAndBackThroughTheCallbackKeepsThePage() {
        network(NetworkCapabilities.TRANSPORT_WIFI);
        MainActivity activity = launch().get();
        // Loading /orders directly makes the last URL differ from HOME, so the final assertion
        // proves that coming back online kept the page instead of reloading home.
        webView(activity).loadUrl(HOME + "/orders");

        network(OFFLINE);
        callback(false);
        assertTrue(cardShows(activity));

        network(NetworkCapabilities.TRANSPORT_WIFI);
        callback(true);
        assertTrue(pageShows(activity));
        assertEquals(HOME + "/orders", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void pollingShowsAChangeWithinTwoSeconds() {
        network(NetworkCapabilities.TRANSPORT_WIFI);
        MainActivity activity = launch().get();

        // No callback is sent here, so only the activity's own timed check can switch to the card
        // within the two seconds that pass.
        network(OFFLINE);
        pass(Duration.ofSeconds(2));

        assertTrue(cardShows(activity));
    }

    @Test
    public void retryKeepsTheCardWhileOfflineAndShowsThePageOnceOnline() {
        network(OFFLINE);
        MainActivity activity = launch().get();
        View retry = activity.findViewById(R.id.retryButton);

        retry.performClick();
        assertTrue(cardShows(activity));
        // The click while offline leaves the card up but starts an animation on the button.
        assertNotNull(retry.getAnimation());

        network(NetworkCapabilities.TRANSPORT_CELLULAR);
        // Only the network changed before this click, so the click itself must run the check that
        // loads HOME.
        retry.performClick();
        assertTrue(pageShows(activity));
        assertEquals(HOME, shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void pageFinishedEvaluatesTheViewportScript() {
        network(NetworkCapabilities.TRANSPORT_WIFI);
        WebView webView = webView(launch().get());

        // The client's onPageFinished is called by hand, since the shadow web view fetches nothing
        // and never finishes a page on its own.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, HOME);

        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script.contains("meta[name=viewport]"));
        assertTrue(script.contains("width=device-width"));
    }

    @Test
    public void backGoesBackThenReloadsTheHomeAndClosesWhenTheWebViewIsHidden() {
        network(NetworkCapabilities.TRANSPORT_WIFI);
        MainActivity activity = launch().get();
        ShadowWebView webView = shadowOf(webView(activity));
        webView(activity).loadUrl(HOME + "/orders");

        // Back is checked in three states: with history it goes back once, without history it
        // reloads HOME and keeps the activity, and once the card hides the web view it finishes
        // the activity.
        webView.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());

        webView.setCanGoBack(false);
        activity.onBackPressed();
        assertEquals(HOME, webView.getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        network(OFFLINE);
        callback(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyUnregistersTheCallbackAndStopsPolling() {
        network(NetworkCapabilities.TRANSPORT_WIFI);
        ActivityController<MainActivity> controller = launch();

        // After destroy, the device goes offline and four seconds pass; the page still showing
        // means no timed check ran after destroy.
        controller.pause().stop().destroy();
        network(OFFLINE);
        pass(Duration.ofSeconds(4));

        assertTrue(connectivity.getNetworkCallbacks().isEmpty());
        assertTrue(pageShows(controller.get()));
    }

    @Test
    public void connectivityBroadcastAloneShowsTheWebApp() {
        network(OFFLINE);
        ActivityController<MainActivity> controller = launch();

        // Callbacks stay disabled and no delayed time passes, so only the broadcast receiver can
        // switch this activity to the page.
        network(NetworkCapabilities.TRANSPORT_WIFI);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(pageShows(controller.get()));
        assertEquals(HOME, shadowOf(webView(controller.get())).getLastLoadedUrl());
        controller.pause().stop().destroy();
        // No receivers may remain registered on the application after the activity is destroyed.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }
}
