package app.core;

/**
 * Rejects parallelism below one with IllegalArgumentException; e.g. 0 fails and 1 passes.
 */
public abstract class ParallelismKt {
   public static final void checkParallelism(int parallelism) {
      if (parallelism < 1) {
         String message = "Expected positive parallelism level, but got " + parallelism;
         throw new IllegalArgumentException(message.toString());
      }
   }
}
