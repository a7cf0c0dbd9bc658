/*
 * Runtime-retained marker for methods; LogInterceptor's pointcut matches it to log each call.
 */
package com.evtetec.log.interceptor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 类说明: 仅用作标识业务逻辑应做日志记录.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LogProcessor {
	String name() default "";
}
