package app.core;

/**
 * Holds no state or behaviour; it serves only as a common abstract type.
 */
public abstract class AbstractModel {
}
