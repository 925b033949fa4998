package crypto;

/**
 * A keyset looked up by name, with the kind of primitive that it is for.
 */
public final class PrimitiveHandle {
    public final int kind;
    public final KeysetHandle handle;

    public PrimitiveHandle(int kind, KeysetHandle handle) {
        this.kind = kind;
        this.handle = handle;
    }
}
