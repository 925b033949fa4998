package webkit.compat;

import android.os.Build;

import java.util.Arrays;

/**
 * A WebView feature: the framework has it from an API level on, and a WebView package may offer it
 * before that.
 */
public final class WebViewFeatures {
    public static final WebViewFeatures safeBrowsingShowInterstitial = new WebViewFeatures("SAFE_BROWSING_RESPONSE_SHOW_INTERSTITIAL", 27);

    public final String name;
    public final int frameworkSdk;

    public WebViewFeatures(String name, int frameworkSdk) {
        this.name = name;
        this.frameworkSdk = frameworkSdk;
    }

    public boolean isSupportedByFramework() {
        return Build.VERSION.SDK_INT >= frameworkSdk;
    }

    /**
     * Whether the WebView package lists this feature.
     */
    public boolean isSupportedByWebView() {
        return Arrays.asList(ConverterHolder.converter.factory.getSupportedFeatures()).contains(name);
    }

    public static UnsupportedOperationException unsupportedOperation() {
        return new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
    }
}
