package com.evtetec.context;

import com.evtetec.module.OperatorLogContext;

/**
 * Stand-in for the platform's ContextSetter: the part of a request's context that holds its
 * operation log record.
 */
public abstract class ContextSetter {

	private OperatorLogContext operatorLogContext;

	public void setOperatorLogContext(OperatorLogContext operatorLogContext) {
		this.operatorLogContext = operatorLogContext;
	}

	public OperatorLogContext getOperatorLogContext() {
		return operatorLogContext;
	}

	/** Clears the operation log record. */
	public void reset() {
		operatorLogContext = null;
	}
}
