/*
 * Obtains the framework service worker controller and wraps it for use through
 * ServiceWorkerControl. The support-library controller field is left null.
 */
package webkit.compat;

import android.webkit.ServiceWorkerController;

import org.chromium.support_lib_boundary.ServiceWorkerControllerBoundaryInterface;

import webkit.ServiceWorkerControl;

public final class ServiceWorkerControllerAdapter extends ServiceWorkerControl {
    public final ServiceWorkerControllerWrapper controllerAdapter;
    public final ServiceWorkerControllerBoundaryInterface supportController;
    public ServiceWorkerController frameworkController;

    public ServiceWorkerControllerAdapter() {
        this.frameworkController = ServiceWorkerApi.getController();
        this.supportController = null;
        // The controller is looked up again if the first lookup gave none.
        if (this.frameworkController == null) {
            this.frameworkController = ServiceWorkerApi.getController();
        }
        // The wrapper is built from the controller left by both lookups.
        this.controllerAdapter = ServiceWorkerApi.wrap(this.frameworkController);
    }
}
