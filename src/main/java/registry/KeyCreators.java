/*
 * Builds the KeyAccess that names a key type from its type URL.
 */
package registry;

import keys.KeyAccess;

public abstract class KeyCreators {
    public static KeyAccess keyAccessOf(String typeUrl) {
        return new KeyAccess(typeUrl);
    }
}
