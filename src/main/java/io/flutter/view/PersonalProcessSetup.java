package io.flutter.view;

import webkit.compat.WebViewStatics;

/**
 * Run in the ":personal" process on API 28+: WebView data of two processes must not share a
 * folder, so this one gets its own, and the work profile's cleanup of app_webview leaves it alone.
 */
public final class PersonalProcessSetup {
    public static void run() {
        WebViewStatics.setDataDirectorySuffix("personal");
    }
}
