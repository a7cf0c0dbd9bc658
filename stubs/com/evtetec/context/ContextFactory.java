package com.evtetec.context;

/**
 * Stand-in for the platform's ContextFactory: the context of the request this thread serves.
 */
public class ContextFactory {

	private static final ThreadLocal<Context> CONTEXT = new ThreadLocal<Context>();

	public static Context getContext() {
		return CONTEXT.get();
	}

	/** The host binds the current request's context to its thread (null unbinds it). */
	public static void setContext(Context context) {
		CONTEXT.set(context);
	}
}
