package com.evtetec.task.schedule;

/**
 * Stand-in for the platform's AbstractEntityTask: a job its scheduler runs for one tenant.
 */
public abstract class AbstractEntityTask {

	public abstract boolean execute(String identifier);
}
