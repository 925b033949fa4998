/*
 * Returns a new, empty TracingConfig.Builder for setting up WebView tracing.
 */
package bridge;

import android.webkit.TracingConfig;

public abstract class TracingConfigs {
    public static TracingConfig.Builder newBuilder() {
        return new TracingConfig.Builder();
    }
}
