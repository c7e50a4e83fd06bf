/*
 * Marks a field with its view's resource name and resource type (id by default) and an optional
 * click-handler method name, and is kept for runtime reflection.
 */
package com.velrito.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控件注入，onClick为点击时调用的方法名
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	String defType() default "id";

	String name();

	String onClick() default "";
}
