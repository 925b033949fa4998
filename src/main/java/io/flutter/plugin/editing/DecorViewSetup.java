package io.flutter.plugin.editing;

import android.view.View;

/**
 * Keeps the window's views out of autofill (API 26+), so no typed text leaves the secure window.
 */
public final class DecorViewSetup {
    public static void apply(View decorView) {
        decorView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
    }
}
