/*
 * Stand-in for the org.cherry.persistence ORM (an outside library that is not served): one
 * condition "property operator value" of a Criteria. The property is the entity's Java field
 * name; Criteria turns it into the field's column and binds the value as a ? parameter.
 */
package org.cherry.persistence.criterion;

public class Criterion {
	private final String mPropertyName;
	private final String mOperator;
	private final Object mValue;

	Criterion(String propertyName, String operator, Object value) {
		mPropertyName = propertyName;
		mOperator = operator;
		mValue = value;
	}

	public String getPropertyName() {
		return mPropertyName;
	}

	public String getOperator() {
		return mOperator;
	}

	public Object getValue() {
		return mValue;
	}
}
