package org.chromium.support_lib_boundary;

/**
 * Stand-in for the WebView package's boundary interface (a WebView package implements it on a
 * device): its service worker controller. No member of it is called here.
 */
public interface ServiceWorkerControllerBoundaryInterface {
}
