// Stand-in for DataFixerUpper's App (not available here): the "F applied to A" marker that ties a record field to its record type.
package com.mojang.datafixers.kinds;

/**
 * Unlike DFU's App, F has no K1 bound here.
 */
public interface App<F, A> {
}
