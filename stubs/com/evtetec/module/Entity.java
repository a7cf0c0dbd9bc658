package com.evtetec.module;

/**
 * Stand-in for the platform's Entity: the base of its beans, holding the row's id.
 */
public class Entity {

	private String id;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}
