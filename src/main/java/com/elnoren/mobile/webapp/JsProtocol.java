package com.elnoren.mobile.webapp;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The JS protocol a handler answers (e.g. "CLIENT_LOGIN"). Handlers name it with either element:
 * {@code name()} when set, else {@code value()}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsProtocol {
    String value() default "";

    String name() default "";
}
