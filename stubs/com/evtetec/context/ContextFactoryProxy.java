package com.evtetec.context;

/**
 * Stand-in for the platform's ContextFactoryProxy: the same request's context, as its setter.
 */
public class ContextFactoryProxy {

	public static ContextSetter getAbstractContext() {
		return ContextFactory.getContext();
	}
}
