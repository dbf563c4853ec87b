package app.core;

/**
 * Holds one final ItemChangeListener and prints it inside WaiterEB(...) from toString.
 */
public final class WaiterEb {

	public final ItemChangeListener listener;

	public WaiterEb(ItemChangeListener listener) {
		this.listener = listener;
	}

	// Override Object methods:
	@Override
	public String toString() {
		return "WaiterEB(" + this.listener + ")";
	}
}
