package org.chromium.support_lib_boundary;

/**
 * Stand-in for the WebView package's boundary interface (a WebView package implements it on a
 * device): a safe-browsing response.
 */
public interface SafeBrowsingResponseBoundaryInterface {
    void showInterstitial(boolean allowReporting);
}
