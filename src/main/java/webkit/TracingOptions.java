package webkit;

import java.util.List;

/**
 * What WebView tracing records: predefined categories (TracingConfig.CATEGORIES_*), custom
 * category patterns and the TracingConfig.RECORD_* mode.
 */
public final class TracingOptions {
    public final int predefinedCategories;
    public final List<String> customCategories;
    public final int tracingMode;

    public TracingOptions(int predefinedCategories, List<String> customCategories, int tracingMode) {
        this.predefinedCategories = predefinedCategories;
        this.customCategories = customCategories;
        this.tracingMode = tracingMode;
    }
}
