package com.evtetec.exception;

/**
 * Stand-in for the platform's HorizonException.
 */
public class HorizonException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public HorizonException(String message) {
		super(message);
	}
}
