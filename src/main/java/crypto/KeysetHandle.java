package crypto;

/**
 * A keyset as the key template helpers hand it out.
 */
public interface KeysetHandle {
}
