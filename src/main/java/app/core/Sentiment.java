/*
 * Lists three sentiment values: positive, neutral and negative.
 */
package app.core;

public enum Sentiment {
    POSITIVE,
    NEUTRAL,
    NEGATIVE,
}
