/*
 * Interface for objects that can hand out a FunctionDelegate.
 */
package app.core;

public interface FunctionDelegating {
    FunctionDelegate getFunctionDelegate();
}
