package util.collections;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

/**
 * The one shared empty map; put throws UnsupportedOperationException.
 */
public final class EmptyReadOnlyMap extends AbstractMap {
    public static final EmptyReadOnlyMap INSTANCE = new EmptyReadOnlyMap();

    private EmptyReadOnlyMap() {
    }

    @Override // java.util.Map
    public Set entrySet() {
        return Collections.emptySet();
    }
}
