package app.config;

import java.lang.reflect.Field;

public final class Pools {

	/**
	 * Returns a new instance of the prototype's class with the prototype's {@link Parameter} fields
	 * copied into it.
	 */
	public static <T> T acquire(T proto) {
		try {
			@SuppressWarnings("unchecked")
			T result = (T) proto.getClass().getDeclaredConstructor().newInstance();
			for (Field field : proto.getClass().getFields()) {
				if (field.isAnnotationPresent(Parameter.class)) {
					field.set(result, field.get(proto));
				}
			}
			return result;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
