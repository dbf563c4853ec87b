/*
 * Builds function references on FunctionReferenceBase. The five-argument form binds
 * CallableReferenceBase.NO_RECEIVER; the six-argument form takes an explicit bound object.
 */
package app.core;

public class FunctionReferenceAdapter extends FunctionReferenceBase {
   public FunctionReferenceAdapter(int arity, Class declaringClass, String name, String desc, int rawBinding) {
      super(arity, CallableReferenceBase.NO_RECEIVER, declaringClass, name, desc, rawBinding);
   }
   public FunctionReferenceAdapter(int arity, Object boundObject, Class declaringClass, String name, String signature, int flags) {
      super(arity, boundObject, declaringClass, name, signature, flags);
   }

}
