/*
 * Declares an empty interface that adds nothing beyond Base.
 */
package functional;

import core.Base;

public interface Marker extends Base {
}
