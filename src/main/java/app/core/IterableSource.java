/*
 * Exposes a raw Iterator, so element types are not checked.
 */
package app.core;

import java.util.Iterator;

public interface IterableSource {

    Iterator iterator();

}
