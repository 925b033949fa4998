package core;

/**
 * The common root of the functional interfaces; it declares no members.
 */
public interface Base {
}
