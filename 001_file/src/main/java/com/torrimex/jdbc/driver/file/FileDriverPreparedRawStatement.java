package com.torrimex.jdbc.driver.file;

import com.torrimex.jdbc.driver.file.fileMetadata.IMetadataColumn;
import com.torrimex.jdbc.driver.file.fileMetadata.MetadataFile;
import com.torrimex.jdbc.driver.file.fileMetadata.MetadataServer.MetadataFileAndEnreg;
import com.torrimex.jdbc.driver.file.fileMetadata.internal.FileColumn;
import com.torrimex.jdbc.driver.file.parser.MetadataValueObject;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.List;

/**
 * Raw INSERT: the value of the file path column (else the file's own path) names the file, which
 * each executeUpdate replaces with the value of the content column: text in the file's charset,
 * or bytes.
 */
public class FileDriverPreparedRawStatement extends FileDriverPreparedStatement {

	public FileDriverPreparedRawStatement(FileDriverConnection connection, MetadataFileAndEnreg mfe, List<IMetadataColumn> cols, MetadataValueObject[] values) throws SQLException {
		super(connection);
		init(mfe, cols, values);
	}

	@Override
	public int executeUpdate() throws SQLException {
		constructCurrentRow();
		MetadataFile f = mfe.getMetadataFile();
		String path = connection.getFilePath(f);
		byte[] content = new byte[0];
		for (int k = 0; k < cols.length; k++) {
			Object v = currentRow[k];
			if (cols[k] == FileColumn.filePathColumn) {
				if (v != null)
					path = v.toString();
			} else if (v instanceof byte[])
				content = (byte[]) v;
			else if (v != null)
				content = v.toString().getBytes(Charset.forName(f.getCharsetName()));
		}
		try {
			Files.write(Paths.get(path), content);
		} catch (IOException e) {
			throw new SQLException(Messages.getString("FileDriverPreparedStatement.2") + path, e); //$NON-NLS-1$
		}
		return 1;
	}
}
