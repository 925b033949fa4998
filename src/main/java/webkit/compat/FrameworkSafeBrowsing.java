/*
 * Passes allowReporting straight to the framework's SafeBrowsingResponse, which shows the warning
 * page for the hit.
 */
package webkit.compat;

import android.webkit.SafeBrowsingResponse;

/**
 * The framework's safe-browsing calls (API 27+).
 */
public abstract class FrameworkSafeBrowsing {
    public static void showInterstitial(SafeBrowsingResponse response, boolean allowReporting) {
        response.showInterstitial(allowReporting);
    }
}
