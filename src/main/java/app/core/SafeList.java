/*
 * Interface that joins java.util.List with BaseList and adds no members of its own.
 */
package app.core;

import java.util.List;

public interface SafeList
    extends List, BaseList {


}
