package com.lanvolix.uxdb.pool;

/**
 * One recorded setter call: the method name, its parameter index (-1 for a statement-level or
 * named call), the remaining arguments and the exact parameter types used to find the method again.
 */
public class ParameterRecord {

	private final String method;
	private final int parameterIndex;
	private final Object[] params;
	/**
	 * Exact parameter types are kept because a lookup by name alone cannot tell overloads apart,
	 * such as setObject(int, Object) and setObject(int, Object, int).
	 */
	private final Class<?>[] clazz;

	public ParameterRecord(String method, int parameterIndex, Object[] params, Class<?>[] clazz) {
		this.method = method;
		this.parameterIndex = parameterIndex;
		this.params = params;
		this.clazz = clazz;
	}

	public String getMethod() {
		return method;
	}

	public int getParameterIndex() {
		return parameterIndex;
	}

	/**
	 * Returns the stored array itself.
	 */
	public Object[] getParams() {
		return params;
	}

	public Class<?>[] getClazz() {
		return clazz;
	}
}
