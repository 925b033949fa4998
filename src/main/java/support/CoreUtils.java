package support;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

public abstract class CoreUtils {
    /**
     * An immutable list holding only element.
     */
    public static List singletonList(Object element) {
        return Collections.singletonList(element);
    }

    /**
     * Checks the range [fromIndex, toIndex) against a collection of size elements.
     */
    public static void checkRange(int fromIndex, int toIndex, int size) {
        if (fromIndex < 0 || toIndex > size) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
        }
        if (fromIndex > toIndex) {
            throw new IllegalArgumentException("fromIndex: " + fromIndex + " > toIndex: " + toIndex);
        }
    }

    /**
     * A proxy of the interface whose calls all go to handler.
     */
    public static Object proxyFor(Class type, InvocationHandler handler) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, handler);
    }
}
