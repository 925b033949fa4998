package registry;

import keys.KeyAccess;

import proto.ProtoMessage;

/**
 * A parsed keyset with the key type that it was parsed as.
 */
public final class PrimitiveWrapper {
    public final ProtoMessage keyset;
    public final KeyAccess access;

    public PrimitiveWrapper(ProtoMessage keyset, KeyAccess access) {
        this.keyset = keyset;
        this.access = access;
    }
}
