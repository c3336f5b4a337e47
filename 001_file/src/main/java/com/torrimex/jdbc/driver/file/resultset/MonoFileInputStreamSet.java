package com.torrimex.jdbc.driver.file.resultset;

import com.torrimex.jdbc.driver.file.fileManagment.IInputStreamSet;
import com.torrimex.jdbc.driver.file.fileManagment.IReadContext;
import com.torrimex.jdbc.driver.file.fileManagment.ITorrimexReader;
import com.torrimex.jdbc.driver.file.fileManagment.TorrimexBufferedReaderI;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One source for a result set: a file, or a stream handed over by the caller. The line reader is
 * built on first use with the settings of the result set's file metadata.
 */
public class MonoFileInputStreamSet implements IInputStreamSet {

	private final File file;

	private final InputStream stream;

	private final FileDriverResultSet rs;

	private boolean started = false;

	/** The stream the reader reads (the file's, or the caller's). */
	private InputStream opened;

	private TorrimexBufferedReaderI reader;

	/** Content of the caller's stream, once read whole by {@link #getInputStream()}. */
	private byte[] bytes;

	public MonoFileInputStreamSet(final File file, final FileDriverResultSet rs) {
		this.file = file;
		this.stream = null;
		this.rs = rs;
	}

	public MonoFileInputStreamSet(final InputStream stream, final FileDriverResultSet rs) {
		this.file = null;
		this.stream = stream;
		this.rs = rs;
	}

	@Override
	public boolean isNotStart() {
		return !started;
	}

	/** A single source: true on the first call only. */
	@Override
	public boolean next() throws IOException {
		if (started) {
			return false;
		}
		started = true;
		return true;
	}

	@Override
	public boolean hasNext() throws IOException {
		return !started;
	}

	@Override
	public IReadContext getContext() throws IOException {
		getReader();
		return reader;
	}

	@Override
	public ITorrimexReader getReader() throws IOException {
		if (reader == null) {
			opened = file != null ? new FileInputStream(file) : stream;
			reader = FileDriverResultSet.initBufferReader(rs.metadataFile, opened, rs.readerBufferSize,
					rs.readLineModeVersion);
			reader.setEnreg(rs.metadataEnreg);
		}
		return reader;
	}

	@Override
	public File getFile() throws IOException {
		return file;
	}

	/** A new stream on the file; for a caller's stream, its bytes read once and kept. */
	@Override
	public InputStream getInputStream() throws IOException {
		if (file != null) {
			return new FileInputStream(file);
		}
		if (bytes == null) {
			bytes = stream.readAllBytes();
		}
		return new ByteArrayInputStream(bytes);
	}

	@Override
	public void close() throws IOException {
		final InputStream in = opened != null ? opened : stream;
		opened = null;
		if (in != null) {
			in.close();
		}
	}
}
