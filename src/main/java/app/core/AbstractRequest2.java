/*
 * Empty abstract base type for requests; it declares no members or behavior.
 */
package app.core;

public abstract class AbstractRequest2 {

}
