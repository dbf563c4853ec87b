/*
 * Declares a visit call that receives a visitor and a tree object.
 */
package app.core;

public interface Visitor {
   void visit(Visitor v, Object tree);
}
