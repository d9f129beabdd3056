/*
 * Declares a source that hands its result to a callback instead of returning it.
 */
package app.callback;

public interface AsyncSource<T> {
	interface Callback<T> {
		void onResult(ValueSupplier<T> supplier);
	}

	void request(Callback<T> callback);
}
