/*
 * Robolectric tests that check the WebView compat adapters pass work on to framework WebView
 * objects: a safe-browsing response adapter, the tracing helpers in WebViewStatics, and the
 * service worker controller adapter. Fakes record what reaches them in the shared list `calls`,
 * and each test then asserts on its contents. The shadow registered in @Config makes
 * ServiceWorkerController.getInstance() return fixed objects, so the adapter can be checked for
 * identity against them.
 */
package webkit.compat;

import static org.junit.Assert.*;

import android.webkit.SafeBrowsingResponse;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import android.webkit.TracingConfig;
import android.webkit.TracingController;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import webkit.TracingOptions;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewCompatTest.WebViewPackageController.class)
public class WebViewCompatTest {
    /**
     * JUnit builds a new test instance for each test method, so every test starts with this list
     * empty.
     */
    final List<Object> calls = new ArrayList<>();

    @Test
    public void safeBrowsingInterstitial() {
        SafeBrowsingResponseAdapter adapter = new SafeBrowsingResponseAdapter();
        // The fake response is assigned to the field directly, so the test depends on the adapter
        // forwarding through frameworkResponse.
        adapter.frameworkResponse = new SafeBrowsingResponse() {
            public void showInterstitial(boolean allowReporting) { calls.add(allowReporting); }
            public void proceed(boolean report) { }
            public void backToSafety(boolean report) { }
        };
        adapter.showInterstitial(true);
        // Exactly one recorded true shows the flag reached the framework unchanged and only once.
        assertEquals(List.of(true), calls);
    }

    @Test
    public void tracing() {
        TracingController controller = new TracingController() {
            public void start(TracingConfig config) { calls.add(config); }
            public boolean stop(OutputStream outputStream, Executor executor) { return calls.add(outputStream); }
            // Being tracing is read from whether anything was recorded, so it turns true only
            // after start has recorded its config.
            public boolean isTracing() { return !calls.isEmpty(); }
        };
        assertFalse(WebViewStatics.isTracing(controller));
        WebViewStatics.startTracing(controller, new TracingOptions(TracingConfig.CATEGORIES_WEB_DEVELOPER,
                List.of("blink*"), TracingConfig.RECORD_CONTINUOUSLY));
        // Index 0 holds the TracingConfig that startTracing built from the TracingOptions.
        TracingConfig config = (TracingConfig) calls.get(0);
        assertEquals(TracingConfig.CATEGORIES_WEB_DEVELOPER, config.getPredefinedCategories());
        assertEquals(List.of("blink*"), config.getCustomIncludedCategories());
        assertEquals(TracingConfig.RECORD_CONTINUOUSLY, config.getTracingMode());
        assertTrue(WebViewStatics.isTracing(controller));
        // Runnable::run runs work on the calling thread, and stop returns the result of List.add,
        // which is true.
        assertTrue(WebViewStatics.stopTracing(controller, OutputStream.nullOutputStream(), Runnable::run));
    }

    @Test
    public void serviceWorkerController() {
        ServiceWorkerControllerAdapter adapter = new ServiceWorkerControllerAdapter();
        assertSame(WebViewPackageController.CONTROLLER, adapter.frameworkController);
        // The settings must be the very object the controller's getServiceWorkerWebSettings()
        // returns.
        assertSame(WebViewPackageController.SETTINGS, adapter.controllerAdapter.settings);
    }

    /** Plays the WebView package, which answers ServiceWorkerController.getInstance() on a device. */
    @Implements(ServiceWorkerController.class)
    public static class WebViewPackageController {
        /**
         * The getters return fixed values because the test only compares identity.
         */
        static final ServiceWorkerWebSettings SETTINGS = new ServiceWorkerWebSettings() {
            public void setCacheMode(int mode) { }
            public int getCacheMode() { return 0; }
            public void setAllowContentAccess(boolean allow) { }
            public boolean getAllowContentAccess() { return false; }
            public void setAllowFileAccess(boolean allow) { }
            public boolean getAllowFileAccess() { return false; }
            public void setBlockNetworkLoads(boolean flag) { }
            public boolean getBlockNetworkLoads() { return false; }
        };
        static final ServiceWorkerController CONTROLLER = new ServiceWorkerController() {
            public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return SETTINGS; }
            public void setServiceWorkerClient(ServiceWorkerClient client) { }
        };

        @Implementation
        public static ServiceWorkerController getInstance() { return CONTROLLER; }
    }
}
