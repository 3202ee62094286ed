/*
 * Base type whose subclasses supply their own realEquals data comparison.
 */
package com.belvodex.tvbox.model;

public abstract class BaseData {
	public abstract boolean realEquals(Object data);
}
