/*
 * Runs as a plain Java program: main hands Start to JUnit, and its runner annotation makes
 * Robolectric boot a simulated Android before the single test runs. That test sets the simulated
 * network from the network system property, launches MainActivity and prints either the web view's
 * URL or the card's three texts. Failure traces go to standard error, and the exit code is 0 only
 * if the run succeeded.
 */
package com.g1.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The start, not a test: launches MainActivity as Android would, with Robolectric standing in for
 * the device, whose network is -Dnetwork=none or -Dnetwork=wifi, and prints which screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        ConnectivityManager connectivityManager =
                RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Any value other than wifi, including no property at all, takes the offline branch.
        if ("wifi".equals(System.getProperty("network"))) {
            NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.getActiveNetwork(), wifi);
        } else {
            shadowOf(connectivityManager).setDefaultNetworkActive(false);
        }

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        WebView webView = activity.findViewById(R.id.webView);
        // A visible web view is taken to mean the page is showing; otherwise the card's title,
        // message and retry label are printed in that order.
        if (webView.getVisibility() == View.VISIBLE) {
            System.out.println("WebView showing " + webView.getUrl());
        } else {
            System.out.println("No internet card:");
            for (int id : new int[] {R.id.noInternetTitle, R.id.noInternetMessage, R.id.retryButton}) {
                System.out.println("  " + ((TextView) activity.findViewById(id)).getText());
            }
        }
    }
}
