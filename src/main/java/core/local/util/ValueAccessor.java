/*
 * Declares a string value that can be read and replaced.
 */
package core.local.util;

interface ValueAccessor {
	String getValue();

	void setValue(String x);
}
