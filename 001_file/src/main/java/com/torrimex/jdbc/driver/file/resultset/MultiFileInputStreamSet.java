package com.torrimex.jdbc.driver.file.resultset;

import com.torrimex.jdbc.driver.file.fileManagment.IInputStreamSet;
import com.torrimex.jdbc.driver.file.fileManagment.IReadContext;
import com.torrimex.jdbc.driver.file.fileManagment.ITorrimexReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Several files read one after another as one result set. Each file has its own reader, so
 * header and trailing lines are skipped in each one.
 */
public class MultiFileInputStreamSet implements IInputStreamSet {

	private final List<File> files;

	private final FileDriverResultSet rs;

	/** Index of the current file, -1 before the start. */
	private int index = -1;

	private MonoFileInputStreamSet current;

	public MultiFileInputStreamSet(final List<File> files, final FileDriverResultSet rs) {
		this.files = files;
		this.rs = rs;
	}

	public List<File> getFiles() {
		return files;
	}

	@Override
	public boolean isNotStart() {
		return index < 0;
	}

	/** Closes the current file and moves to the following one. */
	@Override
	public boolean next() throws IOException {
		if (!hasNext()) {
			return false;
		}
		close();
		current = new MonoFileInputStreamSet(files.get(++index), rs);
		return current.next();
	}

	@Override
	public boolean hasNext() throws IOException {
		return index + 1 < files.size();
	}

	@Override
	public IReadContext getContext() throws IOException {
		return current.getContext();
	}

	@Override
	public ITorrimexReader getReader() throws IOException {
		return current.getReader();
	}

	/** The current file; before the start, the first one. */
	@Override
	public File getFile() throws IOException {
		return files.get(Math.max(index, 0));
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return current.getInputStream();
	}

	@Override
	public void close() throws IOException {
		if (current != null) {
			current.close();
		}
	}
}
