/*
 * Holds the ServiceWorkerWebSettings that ServiceWorkerApi.wrap takes from a framework controller;
 * it adds no behavior of its own.
 */
package webkit.compat;

import android.webkit.ServiceWorkerWebSettings;

/**
 * A service worker controller's settings.
 */
public final class ServiceWorkerControllerWrapper {
    public final ServiceWorkerWebSettings settings;

    public ServiceWorkerControllerWrapper(ServiceWorkerWebSettings settings) {
        this.settings = settings;
    }
}
