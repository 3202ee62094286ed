/*
 * Stand-in for the org.cherry.persistence ORM (an outside library that is not served): names the
 * table an entity class is stored in.
 */
package org.cherry.persistence.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	String name();
}
