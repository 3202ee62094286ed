/*
 * Stand-in for the org.cherry.persistence ORM (an outside library that is not served): the
 * primary key is assigned by the database (AUTOINCREMENT); save() omits it and sets it back.
 */
package org.cherry.persistence.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface GeneratedValue {
	GenerationType strategy() default GenerationType.AUTO;
}
