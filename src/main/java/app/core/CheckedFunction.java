/*
 * Declares a single-method interface mapping one Object to another, plus a redeclared equals.
 */
package app.core;

import javax.annotation.CheckForNull;

public interface CheckedFunction {
      Object apply(Object obj);

     @Override
     boolean equals(@CheckForNull Object obj);
}
