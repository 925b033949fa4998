/*
 * Declares a one-argument object mapping; HexFormatter implements it for bytes.
 */
package functional;

import core.Base;

public interface Mapper extends Base {
    Object apply(Object value);
}
