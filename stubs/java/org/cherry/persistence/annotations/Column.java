/*
 * Stand-in for the org.cherry.persistence ORM (an outside library that is not served): maps a
 * field to a table column. Fields without @Column or @Id are not stored.
 */
package org.cherry.persistence.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	String name();
}
