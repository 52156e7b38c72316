package app.server;

/**
 * Carries one result out of a call, for methods that hand back several values at once.
 */
public class ResultHolder<T> {

	public T value;

	public ResultHolder(T value) {
		this.value = value;
	}
}
