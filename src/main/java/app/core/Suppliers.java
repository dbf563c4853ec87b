package app.core;

import java.io.Serializable;

/**
 * memoize wraps a ValueProvider so that the delegate's get runs at most once and later calls
 * return the stored result. A provider that is already one of the two wrappers comes back
 * unchanged. A Serializable provider gets the serializable wrapper. Both wrappers use
 * double-checked locking around the first call.
 */
public abstract class Suppliers {

	public static ValueProvider memoize(ValueProvider valueProvider) {
		return valueProvider instanceof MemoizingSupplier ? valueProvider : valueProvider instanceof SerializableMemoizingSupplier ? valueProvider : 
		valueProvider instanceof Serializable
				? new SerializableMemoizingSupplier(valueProvider)
				: new MemoizingSupplier(valueProvider);
	}

	public static class MemoizingSupplier implements ValueProvider {

		/**
		 * Sentinel that marks the value as computed; get swaps it in for the real delegate, and
		 * calling it directly throws IllegalStateException.
		 */
		public static final ValueProvider UNINITIALIZED = () -> {
			return throwIllegalState();
		};
		public volatile ValueProvider delegate;
		public Object value;

		public MemoizingSupplier(ValueProvider valueProvider) {
			this.delegate = (ValueProvider) Preconditions4.checkNotNull(valueProvider);
		}

		public static Void throwIllegalState() {
			throw new IllegalStateException();
		}

		@Override
		public Object get() {
			ValueProvider valueProvider = this.delegate;
			ValueProvider valueProvider2 = UNINITIALIZED;
			// Fast path: once the volatile delegate reads as the sentinel, get skips the lock and
			// returns the stored value.
			if (valueProvider != valueProvider2) {
				synchronized (this) {
					if (this.delegate != valueProvider2) {
						Object obj = this.delegate.get();
						// value is written before the volatile store of the sentinel, so a thread
						// that sees the sentinel also sees the value; if the delegate throws,
						// delegate stays unchanged and the next call tries again.
						this.value = obj;
						this.delegate = valueProvider2;
						return obj;
					}
				}
			}
			return Objects2.uncheckedCast(this.value);
		}

		@Override
		public String toString() {
			Object obj = this.delegate;
			if (obj == UNINITIALIZED) {
				obj = "<supplier that returned " + this.value + ">";
			}
			return "Suppliers.memoize(" + obj + ")";
		}
	}

	public static class SerializableMemoizingSupplier implements ValueProvider, Serializable {
		private static final long serialVersionUID = 0;
		public final ValueProvider delegate;
		/**
		 * Both fields are transient, so a deserialized copy starts uninitialized and calls the
		 * delegate again on its first get.
		 */
		public transient volatile boolean initialized;
		public transient Object value;

		public SerializableMemoizingSupplier(ValueProvider valueProvider) {
			this.delegate = (ValueProvider) Preconditions4.checkNotNull(valueProvider);
		}

		@Override
		public Object get() {
			if (!this.initialized) {
				synchronized (this) {
					if (!this.initialized) {
						Object obj = this.delegate.get();
						this.value = obj;
						// The flag is set after value, which publishes value to threads that read
						// initialized as true without taking the lock.
						this.initialized = true;
						return obj;
					}
				}
			}
			return Objects2.uncheckedCast(this.value);
		}

		@Override
		public String toString() {
			Object obj;
			if (this.initialized) {
				obj = "<supplier that returned " + this.value + ">";
			} else {
				obj = this.delegate;
			}
			return "Suppliers.memoize(" + obj + ")";
		}
	}
}
