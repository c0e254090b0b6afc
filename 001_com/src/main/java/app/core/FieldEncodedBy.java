/*
 * A runtime-visible annotation for types or fields that names a class, plus a nullSafe flag that
 * defaults to true.
 */
package app.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldEncodedBy {

    Class<?> value();

    boolean nullSafe() default true;
}
