/*
 * Wraps a safe-browsing response held as a framework SafeBrowsingResponse or as a support-library
 * boundary proxy. Each getter converts to the other form on first request and caches the result in
 * its field. showInterstitial uses the framework call when the framework supports the feature,
 * otherwise the support proxy when WebView supports it, and otherwise throws.
 */
package webkit.compat;

import android.webkit.SafeBrowsingResponse;

import java.lang.reflect.Proxy;

import org.chromium.support_lib_boundary.SafeBrowsingResponseBoundaryInterface;

import support.CoreUtils;

import webkit.SafeBrowsingReply;

public final class SafeBrowsingResponseAdapter extends SafeBrowsingReply {
    public SafeBrowsingResponse frameworkResponse;
    public SafeBrowsingResponseBoundaryInterface supportResponse;

    /**
     * Built by passing frameworkResponse through the boundary converter and wrapping the result in
     * a proxy for the boundary interface; frameworkResponse must be set whenever supportResponse
     * is null.
     */
    public final SafeBrowsingResponseBoundaryInterface getSupportResponse() {
        if (supportResponse == null) {
            supportResponse = (SafeBrowsingResponseBoundaryInterface) CoreUtils.proxyFor(SafeBrowsingResponseBoundaryInterface.class,
                    ConverterHolder.converter.boundary.convertSafeBrowsingResponse(frameworkResponse));
        }
        return supportResponse;
    }

    /**
     * Reverses getSupportResponse: the proxy's invocation handler is handed to the converter to
     * recover the framework object.
     */
    public final SafeBrowsingResponse getFrameworkResponse() {
        if (frameworkResponse == null) {
            frameworkResponse = (SafeBrowsingResponse) ConverterHolder.converter.boundary
                    .convertSafeBrowsingResponse(Proxy.getInvocationHandler(supportResponse));
        }
        return frameworkResponse;
    }

    @Override // webkit.SafeBrowsingReply
    public final void showInterstitial(boolean allowReporting) {
        if (WebViewFeatures.safeBrowsingShowInterstitial.isSupportedByFramework()) {
            FrameworkSafeBrowsing.showInterstitial(getFrameworkResponse(), allowReporting);
        } else {
            if (!WebViewFeatures.safeBrowsingShowInterstitial.isSupportedByWebView()) {
                throw WebViewFeatures.unsupportedOperation();
            }
            getSupportResponse().showInterstitial(allowReporting);
        }
    }
}
