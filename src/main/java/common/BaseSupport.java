package common;

/**
 * Shared superclass of the static helper holders; it adds no members.
 */
public abstract class BaseSupport {
}
