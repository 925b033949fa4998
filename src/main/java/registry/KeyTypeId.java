package registry;

import java.util.Objects;

import keys.KeyAccess;

/**
 * The key under which a creator is registered: the class that it takes and the key type. Equal
 * when both parts are.
 */
public final class KeyTypeId {
    public final Class type;
    public final KeyAccess access;

    public KeyTypeId(Class type, KeyAccess access) {
        this.type = type;
        this.access = access;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof KeyTypeId && ((KeyTypeId) other).type == type && ((KeyTypeId) other).access.equals(access);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, access);
    }
}
