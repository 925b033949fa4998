package keys;

/**
 * Names a key type by its type URL; two are equal when their URLs are.
 */
public final class KeyAccess {
    public final String typeUrl;

    public KeyAccess(String typeUrl) {
        this.typeUrl = typeUrl;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof KeyAccess && ((KeyAccess) other).typeUrl.equals(typeUrl);
    }

    @Override
    public int hashCode() {
        return typeUrl.hashCode();
    }
}
