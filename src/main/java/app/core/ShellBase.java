/*
 * Abstract class declared with an empty body and no members.
 */
package app.core;

public abstract class ShellBase { }
