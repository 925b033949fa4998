/*
 * getPrimitive finds the creator registered under PrimitiveWrapper and the wrapper's key type,
 * builds a KeysetHandle with it and remembers which wrapper made that handle. unwrap reads that
 * record back. Both throw GeneralSecurityException when the key type has no creator or the handle
 * was never recorded. The static instance is the shared entry point.
 */
package registry;

import crypto.KeysetHandle;

import functional.Mapper;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

/**
 * Turns parsed keysets into handles through the registered creators, and handles back into the
 * keysets that they were made from.
 */
public final class PrimitiveRegistry {
    public static final PrimitiveRegistry instance = new PrimitiveRegistry();

    private final Registry registry = new Registry();
    public final Supplier<Registry> registrySupplier = () -> registry;
    /**
     * Weak keys let a handle that is no longer referenced drop out together with its wrapper, and
     * the synchronized view lets concurrent getPrimitive and unwrap calls share the map.
     */
    private final Map<KeysetHandle, PrimitiveWrapper> madeFrom = Collections.synchronizedMap(new WeakHashMap<>());

    public KeysetHandle getPrimitive(PrimitiveWrapper wrapper) throws GeneralSecurityException {
        // KeyTypeId matches on the class by identity and on the type URL, so a creator registered
        // for another input class is not found.
        Mapper creator = registrySupplier.get().keyCreatorMap.get(new KeyTypeId(PrimitiveWrapper.class, wrapper.access));
        if (creator == null) {
            throw new GeneralSecurityException("No key creator for " + wrapper.access.typeUrl);
        }
        KeysetHandle handle = (KeysetHandle) creator.apply(wrapper);
        // Recorded after creation so that unwrap returns this exact wrapper for the handle.
        madeFrom.put(handle, wrapper);
        return handle;
    }

    public PrimitiveWrapper unwrap(KeysetHandle handle) throws GeneralSecurityException {
        PrimitiveWrapper wrapper = madeFrom.get(handle);
        if (wrapper == null) {
            throw new GeneralSecurityException("Unknown keyset handle");
        }
        return wrapper;
    }
}
