/*
 * Stand-in for the org.cherry.persistence ORM (an outside library that is not served): marks the
 * primary key field. Without @Column its column is the field name.
 */
package org.cherry.persistence.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
