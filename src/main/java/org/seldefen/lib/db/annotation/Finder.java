/*
 * Field annotation kept at runtime that names two columns, valueColumn and targetColumn; both must
 * be given because neither has a default.
 */
package org.seldefen.lib.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Finder {
    String valueColumn();

    String targetColumn();
}
