// Stand-in for the LitePal ORM library: the @Column field annotation (ignore, defaultValue), the two
// attributes the app's models use.
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    /** True keeps the field out of the table: it is neither stored nor read back. */
    boolean ignore() default false;

    /** The column's DEFAULT in the table definition, used when a row is inserted without a value. */
    String defaultValue() default "";
}
