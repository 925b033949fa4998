package registry;

import crypto.KeysetHandle;

/**
 * The handle of a keyset whose key type has no creator: it holds the keyset itself.
 */
public final class SimpleKeyset implements KeysetHandle {
    public final PrimitiveWrapper wrapped;

    public SimpleKeyset(PrimitiveWrapper wrapped) {
        this.wrapped = wrapped;
    }
}
