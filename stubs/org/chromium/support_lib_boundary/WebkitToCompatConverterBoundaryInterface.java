package org.chromium.support_lib_boundary;

import java.lang.reflect.InvocationHandler;

/**
 * Stand-in for the WebView package's boundary interface (a WebView package implements it on a
 * device): converts between framework objects and the boundary's handlers.
 */
public interface WebkitToCompatConverterBoundaryInterface {
    InvocationHandler convertSafeBrowsingResponse(Object frameworkResponse);

    Object convertSafeBrowsingResponse(InvocationHandler supportResponse);
}
