/*
 * Adapts a java.util.function.Function to the j$.util.function.Function interface by delegating
 * apply, equals and hashCode to the held function. convert chooses the result, so andThen and
 * compose pass their argument through E.a, combine it with the held function, and convert the
 * combined function back.
 */
package j$.util.function;

import java.util.function.UnaryOperator;

public final class Function$VivifiedWrapper implements Function {
  public final java.util.function.Function<Object, Object> wrapped;

  private Function$VivifiedWrapper(java.util.function.Function<?, ?> wrappedValue) {
    // Casting away the wildcard lets apply pass any Object to the held function.
    @SuppressWarnings("unchecked")
    java.util.function.Function<Object, Object> wv =
        (java.util.function.Function<Object, Object>) wrappedValue;
    wrapped = wv;
  }

  // Unwraps functions that already wrap a desugared Function instead of wrapping them again.
  public static Function convert(java.util.function.Function<?, ?> from) {
    // A null input yields null rather than a wrapper.
    if (from == null) {
      return null;
    } else if (from instanceof E) {
      return ((E) from).a;
    } else if (from instanceof UnaryOperator) {
      // UnaryOperator inputs go to U0.b instead of this wrapper.
      return U0.b((UnaryOperator) from);
    } else {
      return new Function$VivifiedWrapper(from);
    }
  }

  @Override
  public final Function andThen(Function after) {
    return convert(wrapped.andThen(E.a(after)));
  }

  @Override
  public final Object apply(Object input) {
    return wrapped.apply(input);
  }

  @Override
  public final Function compose(Function before) {
    return convert(wrapped.compose(E.a(before)));
  }

  @Override
  public final boolean equals(Object other) {
    // Another wrapper is unwrapped first, so two wrappers of one function compare equal.
    if (other instanceof Function$VivifiedWrapper) {
      return wrapped.equals(((Function$VivifiedWrapper) other).wrapped);
    } else {
      return wrapped.equals(other);
    }
  }

  @Override
  public final int hashCode() {
    return wrapped.hashCode();
  }
}
