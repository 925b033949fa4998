package util.collections;

/**
 * Shared superclass of the collection helper holders; it adds no members.
 */
public abstract class CollectionsBase {
}
