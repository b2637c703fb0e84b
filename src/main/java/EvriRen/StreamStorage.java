/*
 * Abstracts a storage backend: opening input and output streams by path and name with a flag,
 * renaming, deleting, creating, resolving paths and reading lengths. Every operation may fail with
 * IOException or ServiceException.
 */
package EvriRen;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface StreamStorage {
	InputStream openInput(String path, String name,
			boolean flag) throws IOException, ServiceException;

	OutputStream openOutput(String path, String name,
			boolean flag) throws IOException, ServiceException;

	void rename(String from, String to) throws IOException,
			ServiceException;

	void delete(String path) throws IOException, ServiceException;

	void create(String path) throws IOException, ServiceException;

	String resolve(String path) throws IOException, ServiceException;

	long getLength(String path) throws IOException, ServiceException;
}
