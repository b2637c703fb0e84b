/*
 * Callback that takes log text with a type, or a resource code alone.
 */
package EvriRen;

public interface MessageSink {

	void log(int type, String message);

	void logCode(int resourceCode);

}
