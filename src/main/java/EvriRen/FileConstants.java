/*
 * Groups named string constants in static final fields; the class has no behaviour of its own.
 */
package EvriRen;

public class FileConstants {

	public static final String FILE = "file", DIR = "dir", ALL = "all",
	 UNKNOWN = "unknown" , READ_MODE = "r",  WRITE_MODE = "w",
	APPEND_MODE = "+" , FILE_CODE = "f", BINARY_CODE = "b",
	EMPTY = "", UTF8_NAME = "utf-8";

}
