/*
 * Declares a function that merges two objects into one result.
 */
package functional;

import core.Base;

public interface Combiner extends Base {
    Object combine(Object param1, Object param2);
}
