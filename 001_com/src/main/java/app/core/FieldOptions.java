package app.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段选项
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldOptions {
    /**
     * 是否支持序列化
     * <p>default true
     */
    boolean serialize() default true;

    /**
     * 是否支持反序列化
     * <p>default true
     */
    boolean deserialize() default true;
}
