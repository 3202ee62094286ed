/*
 * Stand-in for the org.cherry.persistence ORM (an outside library that is not served): how a
 * primary key value is generated.
 */
package org.cherry.persistence.annotations;

public enum GenerationType {
	AUTO
}
