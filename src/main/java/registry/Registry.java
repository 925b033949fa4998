package registry;

import functional.Mapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The key creators by the type that they take: each makes a KeysetHandle from a PrimitiveWrapper.
 */
public final class Registry {
    public final Map<KeyTypeId, Mapper> keyCreatorMap = new ConcurrentHashMap<>();
}
