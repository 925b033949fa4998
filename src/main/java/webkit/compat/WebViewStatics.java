/*
 * Static pass-throughs to WebView class methods and to the TracingController singleton.
 */
package webkit.compat;

import android.os.Looper;
import android.webkit.TracingController;
import android.webkit.WebView;

import bridge.TracingConfigs;

import java.io.OutputStream;
import java.util.concurrent.Executor;

import webkit.TracingOptions;

public abstract class WebViewStatics {
    public static ClassLoader getWebViewClassLoader() {
        return WebView.getWebViewClassLoader();
    }

    /**
     * WebView.setDataDirectorySuffix must be called before any WebView is created in the process.
     */
    public static void setDataDirectorySuffix(String suffix) {
        WebView.setDataDirectorySuffix(suffix);
    }

    public static Looper getWebViewLooper(WebView webView) {
        return webView.getWebViewLooper();
    }

    public static TracingController getTracingController() {
        return TracingController.getInstance();
    }

    /**
     * The config combines the predefined category bitmask from options with its custom categories
     * and tracing mode, and is built before start receives it.
     */
    public static void startTracing(TracingController controller, TracingOptions options) {
        controller.start(
                TracingConfigs.newBuilder()
                        .addCategories(new int[]{options.predefinedCategories})
                        .addCategories(options.customCategories)
                        .setTracingMode(options.tracingMode)
                        .build());
    }

    public static boolean isTracing(TracingController controller) {
        return controller.isTracing();
    }

    /**
     * Returns the framework's result for stopping; trace data goes to outputStream, with the
     * delivery run on executor.
     */
    public static boolean stopTracing(TracingController controller, OutputStream outputStream, Executor executor) {
        return controller.stop(outputStream, executor);
    }
}
