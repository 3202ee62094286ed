/*
 * Stand-in for the org.cherry.persistence ORM (an outside library that is not served): options of
 * a Configuration.
 */
package org.cherry.persistence.cfg;

public class Settings {
	private boolean mAutoUpdateSchema;

	/**
	 * When on, building the session factory creates each registered table that is missing and
	 * adds the columns a table lacks.
	 */
	public void setAutoUpdateSchema(boolean autoUpdateSchema) {
		mAutoUpdateSchema = autoUpdateSchema;
	}

	public boolean isAutoUpdateSchema() {
		return mAutoUpdateSchema;
	}
}
