/*
 * Declares an abstract subclass of NodeBase that adds no members.
 */
package app.core;

public abstract class TrackedNode extends NodeBase {

}
