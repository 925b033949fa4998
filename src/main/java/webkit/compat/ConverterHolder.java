package webkit.compat;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

import support.CoreUtils;

/**
 * The WebView package's side of the support-library boundary, reached through its own classes:
 * its glue class hands out the provider factory as an InvocationHandler, which this side puts
 * behind its own copy of the boundary interface. Made on first use.
 */
public final class ConverterHolder {
    public static final ConverterHolder converter = new ConverterHolder();

    public final WebViewProviderFactoryBoundaryInterface factory;
    public final WebkitToCompatConverterBoundaryInterface boundary;

    private ConverterHolder() {
        try {
            Class glue = Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false, WebViewStatics.getWebViewClassLoader());
            factory = (WebViewProviderFactoryBoundaryInterface) CoreUtils.proxyFor(WebViewProviderFactoryBoundaryInterface.class,
                    (InvocationHandler) glue.getDeclaredMethod("createWebViewProviderFactory").invoke(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No WebView package with the support library boundary", e);
        }
        boundary = (WebkitToCompatConverterBoundaryInterface) CoreUtils.proxyFor(WebkitToCompatConverterBoundaryInterface.class,
                factory.getWebkitToCompatConverter());
    }
}
