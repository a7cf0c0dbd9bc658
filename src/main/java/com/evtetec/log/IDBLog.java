/*
 * Declares a one-method interface that accepts a string-keyed map of collections.
 */
package com.evtetec.log;

import java.util.Collection;
import java.util.Map;

public interface IDBLog {
	/**
	 * Wildcards let callers pass maps whose values are any Collection subtype.
	 */
	void putLoggedSqlMap(Map<String, ? extends Collection<?>> patternMap);
}
