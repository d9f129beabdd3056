/*
 * Generic callback that produces a value of type T on demand.
 */
package app.callback;

public interface ValueSupplier<T> {
	T get();
}
