/*
 * Fetches the framework's process-wide ServiceWorkerController and wraps its
 * ServiceWorkerWebSettings, so callers hold the settings through ServiceWorkerControllerWrapper.
 */
package webkit.compat;

import android.webkit.ServiceWorkerController;

/**
 * The framework's service worker calls (API 24+).
 */
public abstract class ServiceWorkerApi {
    public static ServiceWorkerController getController() {
        return ServiceWorkerController.getInstance();
    }

    public static ServiceWorkerControllerWrapper wrap(ServiceWorkerController controller) {
        return new ServiceWorkerControllerWrapper(controller.getServiceWorkerWebSettings());
    }
}
