package registry;

import crypto.KeysetHandle;

import java.util.HashMap;
import java.util.Map;

/**
 * Keysets by name; guarded by the instance's lock.
 */
public final class KeyManagers {
    public static final KeyManagers instance = new KeyManagers();

    public final Map<String, KeysetHandle> keysets = new HashMap<>();
}
