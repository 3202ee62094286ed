/*
 * Stand-in for the org.cherry.persistence ORM (an outside library that is not served): builds the
 * comparisons a Criteria is filtered by. propertyName is a Java field name of the entity.
 */
package org.cherry.persistence.criterion;

public class Restrictions {
	private Restrictions() {
	}

	public static Criterion eq(String propertyName, Object value) {
		return new Criterion(propertyName, "=", value);
	}

	public static Criterion ge(String propertyName, Object value) {
		return new Criterion(propertyName, ">=", value);
	}

	public static Criterion gt(String propertyName, Object value) {
		return new Criterion(propertyName, ">", value);
	}

	public static Criterion le(String propertyName, Object value) {
		return new Criterion(propertyName, "<=", value);
	}
}
