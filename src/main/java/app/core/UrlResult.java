/*
 * A mutable two-value holder whose many getters are aliases for the same two fields, so one class
 * serves each caller's naming. Equality, hashing and text all derive from both halves together.
 */
package app.core;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * A pair. Callers name the halves after their use: first/second, enabled/disabled, items with
 * their data, headers with a flag, a folder with a name, or a result with its error.
 */
public class UrlResult<F, S> {
    /**
     * Public and mutable; setFlag is the only setter, but the fields can also be assigned
     * directly.
     */
    public F first;
    public S second;

    public UrlResult(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F first() {
        return first;
    }

    public S second() {
        return second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    public F getEnabled() {
        return first;
    }

    public S getDisabled() {
        return second;
    }

    public F getResult() {
        return first;
    }

    public S getError() {
        return second;
    }

    public F getItems() {
        return first;
    }

    public S getData() {
        return second;
    }

    public F getHeaders() {
        return first;
    }

    public S getFlag() {
        return second;
    }

    public void setFlag(S flag) {
        this.second = flag;
    }

    public F getFolder() {
        return first;
    }

    public S getName() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof check ignores type arguments, so pairs with equal halves are equal
        // whatever their declared types; Objects.equals treats two null halves as equal.
        if (!(o instanceof UrlResult)) return false;
        UrlResult<?, ?> other = (UrlResult<?, ?>) o;
        return Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @NonNull
    @Override
    public String toString() {
        // For example, first "a" and second null give "(a, null)".
        return "(" + first + ", " + second + ")";
    }
}
