package com.torrimex.jdbc.driver.file.fileManagment;

import com.torrimex.jdbc.driver.file.fileMetadata.MetadataEnreg;
import com.torrimex.jdbc.driver.file.fileMetadata.MetadataFile;
import com.torrimex.jdbc.driver.file.fileMetadata.MetadataFilter;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Sorts the lines of one reader into the records of a file. The file is the root record; the
 * records nested in it are tried in document order, a child only while its parent is open (its
 * parent's line is on the path of the last line). A line no nested record takes belongs to the
 * file when the file's filters pass, else to no record.
 */
public class FilterSet {

	final MetadataFile file;

	/** Last line context of each open record: the records on the path of the last line. */
	private Map<MetadataEnreg, TorrimexBufferedReaderI.LineContext> last = new IdentityHashMap<>();

	/** Lines of each record since the last line of its parent. */
	private final Map<MetadataEnreg, Integer> count = new IdentityHashMap<>();

	/** A set for the file read by the given reader (its record state is that reader's). */
	public FilterSet(final MetadataFile file, final TorrimexBufferedReaderI reader) {
		this.file = file;
	}

	/**
	 * Finds the record of the line, records the line as that record's last context, closes the
	 * records off its path and sets the line's local position.
	 *
	 * @return the record, or null when no record takes the line
	 */
	MetadataEnreg classify(final TorrimexBufferedReaderI.LineContext line) {
		MetadataEnreg rec = find(file, line);
		if (rec == null) {
			if (!accepts(file, line)) {
				return null;
			}
			rec = file;
		}
		final Map<MetadataEnreg, TorrimexBufferedReaderI.LineContext> open = new IdentityHashMap<>();
		for (MetadataEnreg e = rec.getParent(); e != null; e = e.getParent()) {
			if (last.containsKey(e)) {
				open.put(e, last.get(e));
			}
		}
		open.put(rec, line);
		last = open;
		final int n = count.getOrDefault(rec, 0);
		count.put(rec, n + 1);
		line.localPosition = n;
		resetCounts(rec);
		return rec;
	}

	/** Last context of the level-th ancestor of the record (0 = the record), null when none. */
	TorrimexBufferedReaderI.LineContext ancestor(final MetadataEnreg rec, final int level) {
		MetadataEnreg e = rec;
		for (int i = 0; i < level && e != null; i++) {
			e = e.getParent();
		}
		return e == null ? null : last.get(e);
	}

	private MetadataEnreg find(final MetadataEnreg parent, final TorrimexBufferedReaderI.LineContext line) {
		for (final MetadataEnreg child : parent.getLstEnreg()) {
			if (accepts(child, line)) {
				return child;
			}
			if (last.containsKey(child)) {
				final MetadataEnreg found = find(child, line);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** All filters of the record pass, each on the line of its ancestor level. */
	private boolean accepts(final MetadataEnreg rec, final TorrimexBufferedReaderI.LineContext line) {
		for (final MetadataFilter f : rec.getFilters()) {
			final TorrimexBufferedReaderI.LineContext t = f.getAncestorLevel() > 0 ? ancestor(rec, f.getAncestorLevel())
					: line;
			if (t == null || !f.test(t.line.value, t.linePosition, t.endPosition)) {
				return false;
			}
		}
		return true;
	}

	private void resetCounts(final MetadataEnreg rec) {
		for (final MetadataEnreg child : rec.getLstEnreg()) {
			count.remove(child);
			resetCounts(child);
		}
	}
}
